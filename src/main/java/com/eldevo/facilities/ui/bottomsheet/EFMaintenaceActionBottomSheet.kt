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
import com.eldevo.facilities.adapters.MaintenanceActionAdapter
import com.eldevo.facilities.models.workorder.picklist.MaintenanceAction
import com.eldevo.facilities.ui.EFTextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import android.widget.FrameLayout

/**
 * Single-choice sheet of maintenance actions. Tapping a row reports that action and closes the
 * sheet.
 */
class EFMaintenaceActionBottomSheet (
    val actionList: List<MaintenanceAction> = listOf(),
    private val actionListListener: ActionListListener? = null
) : BottomSheetDialogFragment() {

    private lateinit var maintenanceActionAdapter:MaintenanceActionAdapter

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
        dialog.setOnShowListener {
            val bottomSheet = dialog
                .findViewById(R.id.design_bottom_sheet) as FrameLayout
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            // The sheet cannot be swiped away. Tapping outside or pressing back still dismisses it
            // because isCancelable is true, and then no action is reported.
            bottomSheetBehavior.isHideable = false
        }
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true

        val tvContinue = requireView().findViewById<EFTextView>(R.id.tvContinue)
        // Hidden because a row tap completes the choice. This sheet shares its layout with the
        // inspection actions sheet, which uses this button.
        tvContinue.visibility = View.GONE
        setActionList()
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

        // Same cap as the inspection sheet: row height times count, plus one, above half the
        // screen fixes the list at half the screen. Example: 100px rows, 6 actions and 1080px give
        // 601 > 540.
        if ((parentLayout.measuredHeight * actionList.size + 1) > screenHeightHalf) {
            // The rows would not fit, so the list height is capped at half the screen.
            val layoutParams =
                requireView().findViewById<RecyclerView>(R.id.rvAction).layoutParams
            layoutParams.height = screenHeightHalf
            requireView().findViewById<RecyclerView>(R.id.rvAction).layoutParams = layoutParams
        }
        var actionsTemp: ArrayList<MaintenanceAction> = arrayListOf<MaintenanceAction>()
        // The adapter is built from clone() results, so the selected action passed to the listener
        // comes from these, not from actionList.
        for (action in actionList) {
            actionsTemp.add(action.clone() as MaintenanceAction)
        }
        maintenanceActionAdapter = MaintenanceActionAdapter(actionsTemp, { action ->
            actionListListener?.onActionSelected(action)
            dismiss()
        })
        requireView().findViewById<RecyclerView>(R.id.rvAction).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvAction).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rvAction).adapter = maintenanceActionAdapter
        requireView().findViewById<RecyclerView>(R.id.rvAction)
            .addItemDecoration(
                DividerItemDecoration(
                    activity,
                    DividerItemDecoration.VERTICAL
                )
            )
    }


    /**
     * Receives the maintenance action the user picked from the list.
     */
    interface ActionListListener {
        fun onActionSelected(action: MaintenanceAction)
    }
}
