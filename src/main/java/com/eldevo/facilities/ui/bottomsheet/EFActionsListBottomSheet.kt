package com.eldevo.facilities.ui.bottomsheet

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.NewInspectionActionsAdapter
import com.eldevo.facilities.models.inspections.ModelInspectionAction
import com.eldevo.facilities.ui.EFTextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import android.widget.FrameLayout

/**
 * Bottom sheet listing inspection actions. The user edits copies of the actions and only gets them
 * back by tapping Continue.
 */
class EFActionsListBottomSheet (
    val actionList: List<ModelInspectionAction> = listOf(),
    private val actionListListener: ActionListListener? = null
) : BottomSheetDialogFragment() {

    private lateinit var newInspectionActionsAdapter:NewInspectionActionsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.SettingsBottomSheetDialog)
        // Restored by the framework without its actions and listener, so it is closed.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(
            R.layout.bottom_sheet_inspection_problem_actions, container, false
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The sheet view only exists once the dialog is shown, so it is looked up here.
        dialog.setOnShowListener {
            val bottomSheet = dialog
                .findViewById(R.id.design_bottom_sheet) as FrameLayout
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            // The sheet cannot be swiped away. Tapping outside or pressing back can still dismiss
            // it because isCancelable is true.
            bottomSheetBehavior.isHideable = false
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true

        setActionList()
        requireView().findViewById<EFTextView>(R.id.tvContinue).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Hands back the adapter's list, not actionList, then closes the sheet. Dismissing
                // any other way returns nothing to the listener.
                actionListListener?.onActionListChange(newInspectionActionsAdapter.getActions())
                dismiss()
            }
        })
    }

    private fun setActionList() {
        // Half of the screen height is the largest height the list may take.
        val screenHeightHalf = (Resources.getSystem().displayMetrics.heightPixels / 2)

        // A detached item view is inflated and measured to get the height of one row.
        val dummyView = View.inflate(activity, R.layout.new_action_item, null)
        // Referring to the top level parent layout of that layout.
        var parentLayout = dummyView.findViewById<ConstraintLayout>(R.id.parentLayoutAction)
        val nHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val nWidth = View.MeasureSpec.makeMeasureSpec(parentLayout.width, View.MeasureSpec.AT_MOST)

        // Calling measure() so that measuredHeight holds the row height.
        dummyView.measure(nWidth, nHeight)
        parentLayout = dummyView.findViewById(R.id.parentLayoutAction)

        // The check reads row height times the count, plus one. Example: 100px rows, 6 actions and
        // a 1080px screen give 601 > 540, so the list is fixed at 540px and scrolls. With no
        // actions the result is 1, so the list is never capped.
        if ((parentLayout.measuredHeight * actionList.size + 1) > screenHeightHalf) {
            // The rows would not fit, so the list height is capped at half the screen.
            val layoutParams =
                requireView().findViewById<RecyclerView>(R.id.rvAction).layoutParams
            layoutParams.height = screenHeightHalf
            requireView().findViewById<RecyclerView>(R.id.rvAction).layoutParams = layoutParams
        }
        var actionsTemp: ArrayList<ModelInspectionAction> = arrayListOf<ModelInspectionAction>()
        // The adapter gets the results of clone(), not the items of actionList.
        for (action in actionList) {
            actionsTemp.add(action.clone() as ModelInspectionAction)
        }
        // Must be set before the Continue listener can fire, because it is a lateinit read there.
        newInspectionActionsAdapter = NewInspectionActionsAdapter(actionsTemp)
        requireView().findViewById<RecyclerView>(R.id.rvAction).layoutManager =
            LinearLayoutManager(activity)
        // This call assumes the adapter's content changes do not change the RecyclerView's size.
        requireView().findViewById<RecyclerView>(R.id.rvAction).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rvAction).adapter = newInspectionActionsAdapter
        requireView().findViewById<RecyclerView>(R.id.rvAction)
            .addItemDecoration(
                DividerItemDecoration(
                    activity,
                    DividerItemDecoration.VERTICAL
                )
            )
    }


    /**
     * Receives the edited copy of the action list when the user continues.
     */
    interface ActionListListener {
        fun onActionListChange(actionList: ArrayList<ModelInspectionAction>)
    }
}
