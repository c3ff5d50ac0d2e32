/*
 * Shows a bottom sheet listing a property's work order statuses, lets the user mark one, and
 * reports the marked status to a listener when a done control is tapped. Bundle arguments decide
 * which DAO query fills the list and which status starts selected. The dialog's show listener then
 * reads the size of that list to pick the layout, so it relies on onViewCreated having filled
 * statusList first. Selection state lives in the isSelected flags of the status objects, which the
 * adapter gets and onDoneClick reads back.
 */
package com.eldevo.facilities.ui.bottomsheet

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.SingleStatusSelectionAdapter
import com.eldevo.facilities.models.UserPermissionDao
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderStatus
import com.eldevo.facilities.models.workorder.picklist.WorkOrderStatusDao
import com.eldevo.facilities.utils.WrapContentLinearLayoutManager
import com.eldevo.facilities.utils.getLoggedInUserId
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.bottom_sheet_assign_to.view.*

private const val LIST_ITEM_COUNT = 10

@SuppressLint("UseGetLayoutInflater")
class EFStatusBottomSheet : BottomSheetDialogFragment() {
    /*
    NORMAL = All published statuses if the user has the close permission, otherwise without cancelled and completed.
    ONLY_OPEN = Published statuses without cancelled and completed.
    ONLY_COMPLETED = Published completed statuses.
     */
    enum class StatusShowType {
        NORMAL,
        ONLY_OPEN,
        ONLY_COMPLETED
    }

    interface OnSelectedItemListener {
        fun onItemSelected(pickerItem: ModelWorkOrderStatus)
    }

    /**
     * Set by the caller. If it is null, done still closes the sheet but reports nothing.
     */
    var onSelectedItemListener: OnSelectedItemListener? = null
    private var propertyId: Int = 0
    private var statusList: MutableList<ModelWorkOrderStatus> = arrayListOf()
    private var defaultSelectedStatus: ModelWorkOrderStatus? = null
    private lateinit var bottomSheetDialog: Dialog
    private var statusShowType: StatusShowType = StatusShowType.NORMAL
    private var isMakeReadyParentWorkOrder = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.SettingsBottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Kept in a field so setScreenSizeAccordingToItemCount can later change this dialog's dim
        // amount.
        bottomSheetDialog = super.onCreateDialog(savedInstanceState)
        bottomSheetDialog.setOnShowListener {
            val bottomSheet =
                bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from<FrameLayout>(bottomSheet as FrameLayout)
            if (behavior != null) {
                // Stops the sheet from being swiped down into the hidden state.
                behavior.isHideable = false
                setScreenSizeAccordingToItemCount(
                    statusList.size,
                    behavior
                )
            }
        }
        return bottomSheetDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return View.inflate(activity, R.layout.bottom_sheet_assign_to, null)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        initializeUi()
        getDataFromBundle()
        when (statusShowType) {
            StatusShowType.NORMAL -> {
                // The permission name depends on isMakeReadyParentWorkOrder. Only a value of
                // exactly 1 lists every published status; any other value leaves out cancelled and
                // completed ones.
                statusList = if (UserPermissionDao.fetchPermissionValueByNameForUser(if (isMakeReadyParentWorkOrder) "close_make_readies" else "close_work_orders_new", getLoggedInUserId()) == 1)
                    WorkOrderStatusDao.fetchAllSortedAndPublishedStatuses(propertyId)
                else WorkOrderStatusDao.fetchAllSortedAndPublishedStatusesWithoutCancelAndCompleted(propertyId)
            }
            StatusShowType.ONLY_OPEN -> {
                statusList = WorkOrderStatusDao.fetchAllSortedAndPublishedStatusesWithoutCancelAndCompleted(propertyId)
            }
            StatusShowType.ONLY_COMPLETED -> {
                statusList = WorkOrderStatusDao.fetchAllSortedAndPublishedCompletedStatusFor(propertyId)
            }
        }

        // Matching is by companyStatusId, because the status from the bundle is a separate object
        // from the ones fetched. Every status with that id gets marked. If no status has it,
        // nothing starts selected.
        defaultSelectedStatus?.let { defaultStatus ->
            statusList.filter { it.companyStatusId == defaultStatus.companyStatusId }
                .forEach { defaultStatusItem ->
                    defaultStatusItem.isSelected = true
                }
        }
        val adapter = SingleStatusSelectionAdapter(statusList)
        requireView().rvSingleItemCheck.adapter = adapter
        setListeners()
    }

    /**
     * Missing keys keep the defaults: propertyId 0, no preselected status, false, and NORMAL.
     */
    private fun getDataFromBundle() {
        arguments?.let { bundle ->
            propertyId = bundle.getInt("PropertyId")
            defaultSelectedStatus = bundle.getParcelable("defaultSelectedStatus")
            isMakeReadyParentWorkOrder = bundle.getBoolean("isMakeReadyParentWorkOrder", false)
            bundle.getSerializable("statusShowType")?.let {
                statusShowType = it as StatusShowType
            }
        }
    }

    private fun setScreenSizeAccordingToItemCount(
        count: Int,
        behavior: BottomSheetBehavior<FrameLayout>?
    ) {
        // For example, 11 statuses exceed the limit of 10. The dim is removed, the peek height
        // becomes the full display height, and the toolbar and Done button show. With 10 or fewer,
        // the title and the positive action text show instead.
        if (count > LIST_ITEM_COUNT) {
            bottomSheetDialog.window?.setDimAmount(0F)
            // Uses the whole device display height from the system resources, not the window's
            // height.
            behavior?.peekHeight = Resources.getSystem().displayMetrics.heightPixels
        }
        showHeaderAndDoneButton(count > LIST_ITEM_COUNT)
    }

    private fun showHeaderAndDoneButton(isVisible: Boolean) {
        requireView().toolBar.visibility = if (isVisible) View.VISIBLE else View.GONE
        requireView().btnDone.visibility = if (isVisible) View.VISIBLE else View.GONE
        requireView().tvPositiveAction.visibility = if (isVisible) View.GONE else View.VISIBLE
        requireView().tvTitle.visibility = if (isVisible) View.GONE else View.VISIBLE
    }

    private fun dismissDialog() {
        dismiss()
    }

    private fun initializeUi() {
        isCancelable = true
        requireView().rvSingleItemCheck.layoutManager = WrapContentLinearLayoutManager(activity)
        requireView().rvSingleItemCheck.setHasFixedSize(true)
    }

    private fun setListeners() {
        requireView().tvPositiveAction.setOnClickListener {
            onDoneClick()
        }
        requireView().btnDone.setOnClickListener {
            onDoneClick()
        }
        requireView().toolBar.setNavigationOnClickListener {
            dismissDialog()
        }
    }

    private fun onDoneClick() {
        // Takes the first selected status. If none is selected, the listener is skipped and the
        // sheet still closes.
        statusList.find { it.isSelected }?.let {
            onSelectedItemListener?.onItemSelected(it)
        }
        dismissDialog()
    }
}
