/*
 * Shows one property's work-order priorities as a single-choice list in a bottom sheet.
 * onViewCreated loads them from WorkOrderPriorityDao, sorts them and gives them to the adapter;
 * tapping a row passes that priority to onPropertySelectionListener and closes the sheet. When the
 * dialog appears, its show listener stops the sheet being swiped away and switches the layout to
 * title-plus-cancel mode. The cancel controls close the sheet without calling the listener.
 */
package com.eldevo.facilities.ui.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.PriorityListBottomSheetAdapter
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderPriority
import com.eldevo.facilities.models.workorder.picklist.WorkOrderPriorityDao
import com.eldevo.facilities.ui.EFBorderLessButton
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.WrapContentLinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.assign_to_bottom_sheet.*

class EFPriorityListBottomSheet(
    private val propertyId: Int = 0,
    private val selectedPriorityId: Int = 0,
    val onPropertySelectionListener: (ModelWorkOrderPriority) -> Unit = {}
) : BottomSheetDialogFragment() {

    // Kept so the show listener can find the Material bottom-sheet frame inside this same dialog.
    private lateinit var bottomSheetDialog: Dialog
    private lateinit var priorityAdapter: PriorityListBottomSheetAdapter
    private val priorityList by lazy { arrayListOf<ModelWorkOrderPriority>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SettingsBottomSheetDialog)
        // Restored by the framework without its property and listener, so it is closed.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return View.inflate(activity, R.layout.assign_to_bottom_sheet, null)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        bottomSheetDialog = super.onCreateDialog(savedInstanceState)
        // Runs only once the dialog is displayed, when both design_bottom_sheet and the synthetic
        // views exist. With isHideable false, dragging down no longer hides the sheet, but back or
        // an outside tap still closes it because isCancelable is true.
        bottomSheetDialog.setOnShowListener {
            val bottomSheet =
                bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheetBehavior.isHideable = false
            setScreenSizeAccordingToItemCount(priorityList.size, bottomSheetBehavior)
        }
        return bottomSheetDialog
    }

    // Synthetic views such as rvSingleItemCheck resolve through the fragment's view, so this is
    // called from onViewCreated rather than earlier.
    private fun initializeUi() {
        isCancelable = true
        rvSingleItemCheck.layoutManager = WrapContentLinearLayoutManager(activity)
        rvSingleItemCheck.setHasFixedSize(true)
        setListeners()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()
        priorityAdapter = PriorityListBottomSheetAdapter(
            priorityList = WorkOrderPriorityDao.fetchPriorityList(propertyId).sortedBy {
                it.priorityName.capitalize()
            },
            {
                // The chosen priority is reported before dismiss(), so the listener runs while the
                // sheet is still open.
                onPropertySelectionListener.invoke(it)
                dismissDialog()
            }
        )
        rvSingleItemCheck.adapter = priorityAdapter
    }

    private fun setHeaderTitle() {
        tvTitle.text = getString(R.string.select_priority)
    }

    // Called from the show listener. It puts the header into title mode and sets the "select
    // priority" title.
    private fun setScreenSizeAccordingToItemCount(
        propertyCount: Int,
        bottomSheetBehavior: BottomSheetBehavior<FrameLayout>
    ) {
        showHeaderAndDoneButton(false)
        setHeaderTitle()
    }

    interface OnPropertySelectionListener {
        fun onPropertySelected(selectedPropertyIdList: ArrayList<Int>)
    }

    // If show is true, the toolbar and btnDone are visible. If false, tvTitle and tvPositiveAction
    // are visible. In either mode the visible button says cancel.
    private fun showHeaderAndDoneButton(show: Boolean) {
        toolBar.visibility = if (show) View.VISIBLE else View.GONE
        btnDone.visibility = if (show) View.VISIBLE else View.GONE
        tvPositiveAction.visibility = if (show) View.GONE else View.VISIBLE
        tvTitle.visibility = if (show) View.GONE else View.VISIBLE
        btnDone.text = getString(R.string.cancel)
        tvPositiveAction.text = getString(R.string.cancel)
    }

    private fun onDoneClick() {
        dismissDialog()
    }

    private fun dismissDialog() {
        dismiss()
    }


    // Every path here only dismisses, so backing out sends nothing to onPropertySelectionListener.
    private fun setListeners() {
        tvPositiveAction.setOnClickListener { onDoneClick() }
        btnDone.setOnClickListener { onDoneClick() }
        toolBar.setNavigationOnClickListener { dismissDialog() }
    }

}
