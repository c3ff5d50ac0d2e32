/*
 * Shows a bottom sheet of users to pick from, in one of two modes. In filter mode it lists all
 * users for the current properties and preselects the ids in alreadySelectedUsers. In property
 * mode it lists the unassigned users, puts the logged-in employee first when eligible, and
 * preselects alreadyAssignedUser. onViewCreated builds assignedToUserList and the adapter from the
 * fields the secondary constructor stored. The dialog's show listener then reads that list's size
 * to choose between a compact title with a positive action and a full-height toolbar with a Done
 * button. Either action runs onDoneClick, which reports to onAssignmentSelectionListener and
 * dismisses the sheet.
 */
package com.eldevo.facilities.ui.bottomsheet

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.SingleAssignToSelectionAdapter
import com.eldevo.facilities.models.AssignedToUsersDao
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.ui.EFBorderLessButton
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.eldevo.facilities.utils.getLoggedInCompanyEmployeeId
import com.eldevo.facilities.utils.WrapContentLinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

// Above this many users the sheet opens full height with a header and a Done button.
private const val LIST_ITEM_COUNT = 10

/**
 * The empty primary constructor leaves every field at its default; only the secondary constructor
 * supplies the inputs that onViewCreated reads.
 */
class EFNewAssignToBottomSheet() : BottomSheetDialogFragment() {

    /**
     * Matched by assignedToUserId to preselect a row in property mode, and when title is empty it
     * selects the reassign text instead of the assign text.
     */
    private var alreadyAssignedUser: ModelAssignedToUser? = null
    /**
     * Outside filter mode, a null property means no list is loaded, no adapter is created and no
     * click listeners are set.
     */
    private var modelProperty: ModelProperty? = null
    /**
     * Passed to the unassigned-user query, and chooses which inclusion flag admits the logged-in
     * employee to the list.
     */
    private var isForWorkOrder: Boolean = false
    /**
     * Selects the filter path in onViewCreated, the adapter's multi-selection flag, and
     * onAssignmentsSelected as the result callback.
     */
    private var isFromFilter: Boolean = false
    /**
     * Read only in filter mode, where it becomes a boolean that is true just for WORK_ORDERS.
     */
    private var preferenceForTab: PreferenceForTab = PreferenceForTab.WORK_ORDERS
    /**
     * User ids to mark selected in filter mode; ids with no matching user are ignored.
     */
    private var alreadySelectedUsers: ArrayList<Int> = arrayListOf()
    /**
     * A non-empty value replaces the assign or reassign text in both title views.
     */
    private var title: String = ""

    constructor(
        alreadyAssignedUser: ModelAssignedToUser?,
        modelProperty: ModelProperty?,
        isForWorkOrder: Boolean,
        isFromFilter: Boolean = false,
        preferenceForTab: PreferenceForTab = PreferenceForTab.WORK_ORDERS,
        alreadySelectedUsers: ArrayList<Int> = arrayListOf(),
        title: String = ""
    ) : this() {
        this.alreadyAssignedUser = alreadyAssignedUser
        this.modelProperty = modelProperty
        this.isForWorkOrder = isForWorkOrder
        this.isFromFilter = isFromFilter
        this.preferenceForTab = preferenceForTab
        this.alreadySelectedUsers = alreadySelectedUsers
        this.title = title
    }

    /**
     * Replaced in onViewCreated and sized by the show listener; in single mode onDoneClick
     * searches it for the selected user.
     */
    private var assignedToUserList: MutableList<ModelAssignedToUser> = mutableListOf()

    /**
     * Assigned only after a list is loaded; filter-mode onDoneClick reads the selected ids from
     * it.
     */
    private lateinit var assignedToUserAdapter: SingleAssignToSelectionAdapter

    /**
     * Kept so setScreenSizeAccordingToItemCount can clear the window dim after the dialog is
     * shown.
     */
    private lateinit var bottomSheetDialog: Dialog

    /**
     * Set by the caller after construction; when it is null, the actions only dismiss the sheet.
     */
    var onAssignmentSelectionListener: OnAssignmentSelectionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.SettingsBottomSheetDialog)
        // Restored by the framework without its property, mode and listener, so it is closed.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent; the dialog fragment attaches the returned view to the dialog
        // itself.
        return View.inflate(activity, R.layout.assign_to_bottom_sheet, null)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        bottomSheetDialog = super.onCreateDialog(savedInstanceState)

        // Runs when the dialog is shown, after onViewCreated has filled the list, so the item
        // count used for sizing is final.
        bottomSheetDialog.setOnShowListener {

            // The Material container that hosts the content; its behavior controls peek height and
            // hiding.
            val bottomSheet: FrameLayout =
                bottomSheetDialog.findViewById(R.id.design_bottom_sheet)
            val behavior: BottomSheetBehavior<FrameLayout>? =
                bottomSheet.let { BottomSheetBehavior.from(it) }


            behavior?.apply {
                // Dragging down cannot hide the sheet; it closes only through the actions or by
                // cancelling.
                isHideable = false
                setScreenSizeAccordingToItemCount(assignedToUserList.size, behavior)
            }
        }
        return bottomSheetDialog
    }

    private fun initializeUi() {
        isCancelable = true
        with(requireView().findViewById<RecyclerView>(R.id.rvSingleItemCheck)) {
            layoutManager = WrapContentLinearLayoutManager(activity)
        }
        requireView().findViewById<RecyclerView>(R.id.rvSingleItemCheck).setHasFixedSize(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeUi()

        if(isFromFilter) {
            // Filter mode takes users across all current properties rather than the single
            // modelProperty.
            assignedToUserList = AssignedToUsersDao.fetchAllAssignedToUsersFor(PreferenceForTab.WORK_ORDERS == preferenceForTab, getCurrentPropertiesFromPrefs())
            // Checks each preselected id against each user, marking every match.
            alreadySelectedUsers.forEach { selectedUserId ->
                assignedToUserList.forEach { user ->
                    if (selectedUserId == user.assignedToUserId) {
                        user.isSelected = true
                    }
                }
            }
            assignedToUserAdapter = SingleAssignToSelectionAdapter(assignedToUserList, isFromFilter)
            with(requireView().findViewById<RecyclerView>(R.id.rvSingleItemCheck)) {
                adapter = assignedToUserAdapter
            }
            setListeners()

        } else {
            modelProperty?.let {
                // Starts from the users not yet assigned for the logged-in employee and this
                // property.
                assignedToUserList = AssignedToUsersDao.fetchAllUnAssignedUsers(
                    getLoggedInCompanyEmployeeId(),
                    isForWorkOrder,
                    it.propertyId
                ).toMutableList()

                // The employee's own record is placed at index 0 only when it is not disabled and
                // is included for the current mode. For example, in work-order mode with
                // includeInMaintenanceRequest true, the employee becomes the first row.
                AssignedToUsersDao.fetchAssignedToUserById(
                    getLoggedInCompanyEmployeeId(), it.propertyId
                )?.let { user ->
                    if (!user.isDisable) {
                        if (isForWorkOrder) {
                            if (user.includeInMaintenanceRequest) {
                                assignedToUserList.add(0, user)
                            }
                        } else {
                            if (user.includeInInspection) {
                                assignedToUserList.add(0, user)
                            }
                        }
                    }
                }

                // Every entry with the matching id is marked, so duplicate ids would all appear
                // selected.
                alreadyAssignedUser?.let { assignedUser ->
                    with(assignedToUserList.filter { it.assignedToUserId == assignedUser.assignedToUserId }) {
                        forEach {
                            it.isSelected = true
                        }
                    }
                }

                assignedToUserAdapter = SingleAssignToSelectionAdapter(assignedToUserList)
                with(requireView().findViewById<RecyclerView>(R.id.rvSingleItemCheck)) {
                    adapter = assignedToUserAdapter
                }
                setListeners()
            }
        }
    }

    private fun setHeaderTitle() {
        // A custom title is shown as given in both title views; otherwise the text depends on
        // whether a user was already assigned.
        if (title.isNotEmpty() == true) {
            requireView().findViewById<EFTextView>(R.id.tvHeaderTitle).isAllCaps = false
            requireView().findViewById<EFTextView>(R.id.tvTitle).isAllCaps = false
            requireView().findViewById<EFTextView>(R.id.tvTitle).text = title
            requireView().findViewById<EFTextView>(R.id.tvHeaderTitle).text = title
        } else {
            requireView().findViewById<EFTextView>(R.id.tvTitle).text =
                if (alreadyAssignedUser != null) resources.getText(R.string.reassign)
                else resources.getText(R.string.assign)
            requireView().findViewById<EFTextView>(R.id.tvHeaderTitle).text =
                if (alreadyAssignedUser != null) resources.getText(R.string.reassign)
                else resources.getText(R.string.assign)
        }
    }

    private fun setScreenSizeAccordingToItemCount(
        itemCount: Int,
        behavior: BottomSheetBehavior<FrameLayout>?
    ) {
        // With 11 users the sheet removes the dim, shows the toolbar and Done button, and peeks at
        // full screen height; with 10 or fewer it stays compact.
        if (itemCount > LIST_ITEM_COUNT) {
            bottomSheetDialog.window?.setDimAmount(0.0f)
            showHeaderAndDoneButton(true)
            // Resources.getSystem() reports the whole display height, so the sheet opens fully
            // expanded.
            behavior?.peekHeight = Resources.getSystem().displayMetrics.heightPixels
        } else {
            showHeaderAndDoneButton(false)
        }
        // Both title views are filled in either case, whichever of them is currently visible.
        setHeaderTitle()
    }

    /**
     * Shows exactly one pair: the toolbar and Done button, or the positive action and compact
     * title.
     */
    private fun showHeaderAndDoneButton(isVisible: Boolean) {
        requireView().findViewById<Toolbar>(R.id.toolBar).visibility =
            if (isVisible) View.VISIBLE else View.GONE
        requireView().findViewById<EFBorderLessButton>(R.id.btnDone).visibility =
            if (isVisible) View.VISIBLE else View.GONE
        requireView().findViewById<EFTextView>(R.id.tvPositiveAction).visibility =
            if (isVisible) View.GONE else View.VISIBLE
        requireView().findViewById<EFTextView>(R.id.tvTitle).visibility =
            if (isVisible) View.GONE else View.VISIBLE
    }

    /**
     * In single mode this reports the first selected user, or null if none is selected. In filter
     * mode it reports the adapter's selected ids. The sheet is dismissed in both cases.
     */
    private fun onDoneClick() {
        if (!isFromFilter) {
            onAssignmentSelectionListener?.onAssignmentSelected(assignedToUserList.find {
                it.isSelected
            })
        } else {
            onAssignmentSelectionListener?.onAssignmentsSelected(assignedToUserAdapter.getSelectedAssignableUserId())
        }
        dismissDialog()
    }

    private fun dismissDialog() {
        dismiss()
    }

    /**
     * Both confirm views lead to the same result, while toolbar navigation dismisses without
     * notifying the listener.
     */
    private fun setListeners() {
        requireView().findViewById<EFTextView>(R.id.tvPositiveAction)
            .setOnClickListener {
                onDoneClick()
            }
        requireView().findViewById<EFBorderLessButton>(R.id.btnDone)
            .setOnClickListener {
                onDoneClick()
            }
        requireView().findViewById<Toolbar>(R.id.toolBar)
            .setNavigationOnClickListener {
                dismissDialog()
            }
    }

    /**
     * The empty default bodies let each caller implement only the callback for its mode.
     */
    interface OnAssignmentSelectionListener {
        fun onAssignmentSelected(modelAssignedToUser: ModelAssignedToUser?) {}
        fun onAssignmentsSelected(selectedUserIdList: ArrayList<Int>) {}
    }
}
