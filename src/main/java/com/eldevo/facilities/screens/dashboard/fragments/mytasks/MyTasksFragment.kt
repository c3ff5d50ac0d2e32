package com.eldevo.facilities.screens.dashboard.fragments.mytasks

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.MyTasksAdapter
import com.eldevo.facilities.adapters.WorkOrdersFilterAdapter
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.commonapis.backgroundsync.BackgroundSyncStatus
import com.eldevo.facilities.commonapis.backgroundsync.WorkOrderBackgroundSync
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelMyTasks
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.UserLocalPreferencesDao
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.filters.newfilters.NewFiltersActivity
import com.eldevo.facilities.ui.EFSearchView
import com.eldevo.facilities.ui.bottomnavigation.BottomNavigationWithIndicator
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.EFEventActions
import com.eldevo.facilities.utils.WrapContentLinearLayoutManager
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.getLoggedInUserId
import com.eldevo.facilities.utils.shouldPerformClick
import kotlin.Pair
import kotlinx.android.synthetic.main.fragment_my_tasks.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Display My Tasks
 */
class MyTasksFragment : Fragment(), MyTasksContract.View {

    /**
     * Replaced with a new instance on every setMyTasks call; notifyDataSetChanged and
     * notifyItemChanged use it without an isInitialized check, so they rely on setMyTasks having
     * run first.
     */
    private lateinit var myTasksAdapter: MyTasksAdapter
    /**
     * Assigned in onViewCreated, which runs after onAttach has already registered for events, so
     * onEvent and getTotalItemCount check isInitialized before using it.
     */
    lateinit var presenter: MyTasksContract.Presenter
    /**
     * Chip adapter for the currently applied filters; it starts with an empty list and is filled
     * through setAppliedFilters.
     */
    private lateinit var filterAdapter: WorkOrdersFilterAdapter

    /**
     * Set only through setDataChangeListener; until then getTotalItemCount skips reporting item
     * counts.
     */
    private lateinit var dataChangeListener: DashboardActivity.DataChangeListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The isRegistered guard keeps a repeated attach from registering the same subscriber
        // twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_tasks, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The first lambda opens the filter screen and the second deletes one chip's filter; the
        // presenter is only read when a lambda runs, so it may still be unassigned at this point.
        filterAdapter = WorkOrdersFilterAdapter(activity, arrayListOf(), { showFilterScreen() }, { presenter.deleteFilter(it) })
        rvMyTaskFilter.adapter = filterAdapter
        rvMyTaskFilter.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)

        rvTasks.layoutManager = WrapContentLinearLayoutManager(context)
        // Order matters: the presenter must exist before the filter count is set, 10 shimmer
        // placeholder rows are requested, and then the real load starts.
        presenter = MyTasksPresenterImpl(this@MyTasksFragment, PreferenceForTab.MY_TASKS)
        presenter.setAppliedFiltersCount()
        presenter.onLoadShimmerView(10)
        presenter.onLoadMyTasks()


        //hide keyboard on rv scroll
        rvTasks.setOnTouchListener { _, _ -> closeKeyboard(); false }

        //hide keyboard on empty view click
        rlEmptyTasks.setOnTouchListener { _, _ -> closeKeyboard(); false }

        //Set the colour for swipe refresh
        context?.let {
            swipeRefreshLayout.setColorSchemeColors(
                ContextCompat.getColor(
                    it,
                    R.color.red
                )
            )
        }

        // A pull starts a differential sync only when online and neither a single-property load
        // nor a background sync is running; in every other case the spinner is cleared at once.
        // After a started sync, the spinner is stopped by the "swipe_refresh_work_done" event in
        // onEvent.
        swipeRefreshLayout.setOnRefreshListener {
            activity?.let {
                if (it.checkInternetConnection()) {
                    if (!SinglePropertyLoadApi.isLoadingInProgress() && WorkOrderBackgroundSync.backgroundSyncStatus != BackgroundSyncStatus.RUNNING) {
                        SinglePropertyLoadApi.callDifferentialSyncForAllItsProperties()
                    } else swipeRefreshLayout.isRefreshing = false
                } else {
                    swipeRefreshLayout.isRefreshing = false
                    // Offline pulls show the internet error alert using the host activity as
                    // context.
                    showNativeAlert(it, it.getString(R.string.internet_error_message))
                }
            }
            (activity as DashboardActivity).clearSearchFocus()
        }


        tvSort.setOnClickListener {
            (activity as DashboardActivity).clearSearchFocus()
            // The sort request reaches the presenter only when shouldPerformClick returns true;
            // search focus is cleared either way.
            if(tvSort.shouldPerformClick())
            presenter.onSortingClick()
        }

        tvFilter.setOnClickListener {
            (activity as DashboardActivity).clearSearchFocus()
            if(tvFilter.shouldPerformClick())
            presenter.onFilterClick()
        }
    }

    override fun showMyTasksSortMenu(isShow: Boolean) {
        tvSort.isEnabled = isShow
    }

    /**
     * For example, with filters applied and isShow false the button stays enabled, so the user can
     * still change or clear the filters.
     */
    override fun showMyTasksFilterMenu(isShow: Boolean) {
        // enable the filter if filter is applied.
        tvFilter.isEnabled = presenter.areAnyFiltersApplied() || isShow
    }

    override fun showSortBottomSheet(
        sortingFor: EFSortBottomSheet.SortingOptionsFor,
        sortOptions: EFSortBottomSheet.SortOptions
    ) {
        // On selection the chosen value is stored as a string in the user's local preferences for
        // the MY_TASKS tab, then the list is cleared and reloaded so the new order is applied.
        val sheet = EFSortBottomSheet(sortingFor, sortOptions)
        sheet.sortingCompletionListener = object : EFSortBottomSheet.SortingCompletionListener {
            override fun onSelected(sortOption: EFSortBottomSheet.SortOptions) {
                UserLocalPreferencesDao.updatePreferenceValueFor(
                    getLoggedInUserId(),
                    UserLocalPreferenceKeys.SORTING,
                    PreferenceForTab.MY_TASKS,
                    sortOption.value.toString()
                )
                presenter.clearListAndShowShimmerView()
                presenter.onLoadMyTasks()
            }
        }
        sheet.show(activity?.supportFragmentManager)
    }

    /**
     * The soft keyboard is hidden only while the input method is accepting text, but dashboard
     * search focus is cleared on every call.
     */
    private fun closeKeyboard() {
        val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (inputManager.isAcceptingText) {
            inputManager.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
        }
        (activity as DashboardActivity).clearSearchFocus()
    }

    /**
     * Entry point for the dashboard search box; the text is passed unchanged to the presenter.
     */
    fun searchMyTasks(searchString: String) {
        presenter.searchMyTasks(searchString)
    }

    /**
     * NO_ITEMS shows the "no current tasks" text with the nice-work line, and NO_RESULT shows "no
     * matching results" with that line made INVISIBLE so its space is kept. Any other type leaves
     * the text as it was but still applies visibility and the icon.
     */
    override fun showMyTasksEmptyTextAndIcon(isShow: Boolean, listingMessageType: EFConstants.ListingMessageType) {
        when (listingMessageType) {
            EFConstants.ListingMessageType.NO_ITEMS -> {
                tvNoCurrentTasks.text = getString(R.string.no_current_tasks)
                tvNiceWork.visibility = View.VISIBLE
            }
            EFConstants.ListingMessageType.NO_RESULT -> {
                tvNoCurrentTasks.text = getString(R.string.no_matching_results)
                tvNiceWork.visibility = View.INVISIBLE
            }
            else -> {
            }
        }
        rlEmptyTasks.visibility = if (isShow) View.VISIBLE else View.GONE
        // The top icon is set again on every call, loaded through the application instance rather
        // than the fragment's context.
        tvNoCurrentTasks.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null, ContextCompat.getDrawable(
                EFApplication.instance,
                R.drawable.no_item
            ), null, null
        )
    }

    override fun showMyTasksList(isShow: Boolean) {
        rvTasks.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * A fresh adapter is built for each result list instead of updating the old one, so the
     * assignment listener must be attached again each time; nothing happens if the fragment has no
     * activity.
     */
    override fun setMyTasks(myTasksList: ArrayList<ModelMyTasks>) {
        activity?.let {
            myTasksAdapter = MyTasksAdapter(it, myTasksList)
            rvTasks.adapter = myTasksAdapter
            myTasksAdapter.onAssignmentChangeListener = onAssignmentChangeListener
            presenter.getLastSync()
        }
    }

    /**
     * The count is forwarded to the host, which must be a DashboardActivity.
     */
    override fun setMyTasksCount(count: Int) {

        (activity as DashboardActivity).setMyTasksCount(count)

    }

    /**
     * After redrawing, getTotalItemCount reports the new size to the dashboard and also refreshes
     * the last-sync text.
     */
    override fun notifyDataSetChanged() {
        myTasksAdapter.notifyDataSetChanged()
        getTotalItemCount()
    }

    /**
     * Unregistering here pairs with the registration in onAttach, and the presenter is told the
     * screen is gone.
     */
    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
        presenter.onDestroyScreen()
    }

    /**
     * Reads the search text straight from the dashboard's view hierarchy, so the host must be a
     * DashboardActivity that contains etDashboardSearch.
     */
    override fun getDashboardSearchString(): String {
        return (activity as DashboardActivity).findViewById<EFSearchView>(R.id.etDashboardSearch).text.toString()
    }

    /**
     * Receives every posted event of any type on the main thread and dispatches on its runtime
     * type; events of other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: Any) {
        if (data is String) {
            if (data.isNotEmpty()) {
                if (data == "swipe_refresh_work_done") {
                    // The safe call covers events that arrive after the view has been destroyed.
                    swipeRefreshLayout?.isRefreshing = false
                }
            }
        } else if (data is ModelMyTasks) {
            // A reload happens only for the two sync-done messages, and only once a view exists
            // and the presenter has been created.
            if (view != null && this::presenter.isInitialized && (data.eventBusMessage?.equals("Single Work Order Sync Done")!! || data.eventBusMessage?.equals("Single Inspection Sync Done")!!)) {
                presenter.onLoadMyTasks()
            }
        }
    }

    /**
     * Redraws one row, then reports counts and last sync the same way notifyDataSetChanged does.
     */
    override fun notifyItemChanged(position: Int) {
        myTasksAdapter.notifyItemChanged(position)
        getTotalItemCount()
    }

    /**
     * Shows a single-OK dialog. When OK is pressed and pickerItem is set, the assignment is
     * written to the local database through the presenter (as an inspection if one is given,
     * otherwise as a work order). A sync-done event is then posted, which returns through onEvent
     * and reloads the list. Failure paths pass a null pickerItem, so OK only dismisses.
     */
    override fun showNativeAlertDialogForAssign(
        position: Int,
        hasNativeUpdate: Boolean,
        message: String, pickerItem: ModelAssignedToUser?,
        inspection: ModelInspection?,
        workOrder: ModelWorkOrder?
    ) {
        // With no context the dialog is null, and the listener assignment and show below are
        // skipped.
        val dialog = context?.let {
            CustomNativeAlertDialog(
                it, neutralButtonTitle = getString(
                    R.string.ok
                ), message = message
            )
        }
        dialog?.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {

            override fun onNeutralButtonClick() {
                if(pickerItem!=null){
                if (inspection != null) {
                    presenter.updateInspectionAssignToUserInDatabase(
                        position,
                        hasNativeUpdate,
                        inspection,
                        pickerItem
                    )
                    EventBus.getDefault().post(ModelMyTasks(eventBusMessage = "Single Inspection Sync Done"))
                } else {
                    presenter.updateWorkOrderAssignToUserInDatabase(
                        position,
                        hasNativeUpdate,
                        workOrder,
                        pickerItem
                    )
                    EventBus.getDefault().post(ModelMyTasks(eventBusMessage = "Single Work Order Sync Done"))
                }
                }
                dialog?.dismissDialog()
            }
        }
        dialog?.showDialog()
    }

    /**
     * Refresh MyTasks list, from database and update them accordingly.
     */
    override fun refreshMyTaskListFromDatabase(propertyIds: List<Int>) {
        presenter.onLoadMyTasks()
    }

    /**
     * Public hook for the host to blank the list and show placeholders before a reload.
     */
    fun showShimmerView() {
        presenter.clearListAndShowShimmerView()
    }

    /**
     * Handles assignment changes made from the tasks list
     */
    private val onAssignmentChangeListener: OnAssignmentChangeListener =
        object : OnAssignmentChangeListener {
            // When online, a progress dialog is shown and the presenter sends the assignment,
            // choosing the inspection or work-order call. Each result closes the progress dialog
            // and opens the confirmation dialog. When offline, the confirmation dialog opens
            // straight away with the picker item, so pressing OK stores the change locally without
            // a server call.
            override fun onAssignmentChange(
                position: Int,
                pickerItem: ModelAssignedToUser?,
                workOrder: ModelWorkOrder?,
                inspection: ModelInspection?
            ) {
                val isInternetConnected = context?.checkInternetConnection()!!
                if (isInternetConnected) {
                    val dashboardActivity = activity as DashboardActivity
                    val circularProgressDialog = dashboardActivity.circularProgressDialog
                    if (!circularProgressDialog.isShowing)
                        circularProgressDialog.show()
                    if (inspection != null) {
                        presenter.assignInspectionsToThisUser(position, pickerItem, inspection,
                            object : DashboardActivity.OnAssignResult {
                                override fun onFailed(resultMessage: String) {
                                    // The safe cast with an early return lets a late callback exit
                                    // quietly when the fragment is no longer attached to a
                                    // DashboardActivity.
                                    val progressDialog = (activity as? DashboardActivity)?.circularProgressDialog ?: return
                                    if (progressDialog.isShowing)
                                        progressDialog.dismiss()
                                    // Passing null for pickerItem, inspection and workOrder makes
                                    // the dialog's OK only dismiss, so nothing is written locally
                                    // after a failure.
                                    showNativeAlertDialogForAssign(
                                        position,
                                        true,
                                        getString(R.string.failed),
                                        pickerItem = null,
                                        inspection = null,
                                        workOrder = null
                                    )
                                }

                                override fun onSuccess(resultMessage: String) {
                                    // Analytics are logged before the attachment check, so the
                                    // event is recorded even if the dialog is not shown; the
                                    // inspection path passes null where the work-order path passes
                                    // the work order.
                                    val assignToDetails = AnalyticsUtils.getWOAssignToDetails(null, PreferenceForTab.MY_TASKS)
                                    AnalyticsUtils.addAnalyticsEvent(assignToDetails.first.event, AnalyticsUtils.logEventParams(assignToDetails.second.category, EFEventActions.Assign_To_Updated.action))
                                    val progressDialog = (activity as? DashboardActivity)?.circularProgressDialog ?: return
                                    if (progressDialog.isShowing)
                                        progressDialog.dismiss()
                                    // hasNativeUpdate is false here because the server accepted
                                    // the change; OK then writes the new assignee to the local
                                    // database.
                                    showNativeAlertDialogForAssign(
                                        position,
                                        false,
                                        getString(R.string.assigned_to_updated),
                                        pickerItem,
                                        inspection = inspection,
                                        workOrder = null
                                    )
                                }
                            }
                        )
                    } else {
                        presenter.assignWorkOrderToThisUser(position, pickerItem, workOrder,
                            object : DashboardActivity.OnAssignResult {
                                override fun onFailed(resultMessage: String) {
                                    val progressDialog = (activity as? DashboardActivity)?.circularProgressDialog ?: return
                                    if (progressDialog.isShowing)
                                        progressDialog.dismiss()
                                    showNativeAlertDialogForAssign(
                                        position,
                                        true,
                                        getString(R.string.failed),
                                        pickerItem = null,
                                        inspection = null,
                                        workOrder = null
                                    )
                                }

                                override fun onSuccess(resultMessage: String) {
                                    // The Pair's first element supplies the event name and its
                                    // second the category, logged with the Assign_To_Updated
                                    // action.
                                    val assignToDetails = AnalyticsUtils.getWOAssignToDetails(workOrder, PreferenceForTab.MY_TASKS)
                                    AnalyticsUtils.addAnalyticsEvent(assignToDetails.first.event, AnalyticsUtils.logEventParams(assignToDetails.second.category, EFEventActions.Assign_To_Updated.action))
                                    val progressDialog = (activity as? DashboardActivity)?.circularProgressDialog ?: return
                                    if (progressDialog.isShowing)
                                        progressDialog.dismiss()
                                    showNativeAlertDialogForAssign(
                                        position,
                                        false,
                                        getString(R.string.assigned_to_updated),
                                        pickerItem,
                                        inspection = null,
                                        workOrder = workOrder
                                    )
                                }
                            })
                    }
                } else {
                    // hasNativeUpdate is true on this offline path, and the success message is
                    // shown even though no server call was made.
                    if (inspection != null) {
                        showNativeAlertDialogForAssign(
                            position,
                            true,
                            getString(R.string.assigned_to_updated),
                            pickerItem,
                            inspection = inspection,
                            workOrder = null
                        )
                    } else {
                        showNativeAlertDialogForAssign(
                            position,
                            true,
                            getString(R.string.assigned_to_updated),
                            pickerItem,
                            inspection = null,
                            workOrder = workOrder
                        )
                    }
                    // Runs right after the dialog is shown, not after OK is pressed, so the
                    // empty-state check sees the list as it was before the local update.
                    presenter.checkListEmpty(EFConstants.ListingMessageType.NO_ITEMS)
                }
            }
        }

    /**
     * Callback the adapter uses for a row's assignee change; the null defaults let a caller pass
     * only the work order or only the inspection.
     */
    interface OnAssignmentChangeListener {
        fun onAssignmentChange(
            position: Int,
            pickerItem: ModelAssignedToUser?,
            workOrder: ModelWorkOrder? = null,
            inspection: ModelInspection? = null
        )
    }

    /**
     * Required by the contract; the count loading state is not shown on this screen.
     */
    override fun showLoadingOnMyTasksCount(isLoading: Boolean) {
        // no impl here.
    }

    /**
     * The tab is passed as the enum ordinal, and 1235 is the request code that onActivityResult
     * matches.
     */
    override fun showFilterScreen() {
        val intent = Intent(EFApplication.currentActivityContext, NewFiltersActivity::class.java)
        intent.putExtra("PreferenceForTab", PreferenceForTab.MY_TASKS.ordinal)
        startActivityForResult(intent, 1235)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the filter screen recounts, clears and reloads; a cancelled
        // screen leaves the list untouched.
        if (requestCode == 1235 && resultCode == Activity.RESULT_OK) {
            presenter.setAppliedFiltersCount()
            presenter.clearListAndShowShimmerView()
            presenter.onLoadMyTasks()
        }
    }

    /**
     * For example, a count of 3 makes the button read the filter label followed by " (3)" in red,
     * and shows a clear-filters link that deletes the stored preferences through the presenter. A
     * count of 0 or less restores the plain label and hides the link.
     */
    override fun setAppliedFiltersCount(count: Int) {
        // change on count / on clear count
        if (count > 0) {
            tvFilter.text = String.format(getString(R.string.filter) + " (" + count + ")")
            activity?.let {
                tvFilter.background = ContextCompat.getDrawable(it, R.drawable.red_box_border)
                tvFilter.compoundDrawableTintList = ContextCompat.getColorStateList(it, R.color.redSort)
                tvFilter.setTextColor(ContextCompat.getColor(it, R.color.redSort))
            }
            tvMyTaskFilterCount.visibility = View.VISIBLE
            tvMyTaskFilterCount.text = getString(R.string.clear_filters, count)
            // The listener is set again on every call with a positive count; assigning a new one
            // simply replaces the previous listener.
            tvMyTaskFilterCount.setOnClickListener {
                presenter.deleteUserLocalPreferences()
            }
        } else {
            tvFilter.text = String.format(getString(R.string.filter))
            tvMyTaskFilterCount.visibility = View.GONE
            activity?.let {
                tvFilter.background = ContextCompat.getDrawable(it, R.drawable.white_box_border)
                tvFilter.compoundDrawableTintList =
                    ContextCompat.getColorStateList(it, R.color.sort_enable_disable_color)
                tvFilter.setTextColor(ContextCompat.getColorStateList(it, R.color.sort_enable_disable_color))
            }
        }
    }

    /**
     * Lets the presenter resolve string resources without holding a Context.
     */
    override fun getStringById(resId: Int): String {
        return getString(resId)
    }

    /**
     * Hands the applied filters to the chip list created in onViewCreated.
     */
    override fun setAppliedFilters(filterList: ArrayList<WorkOrdersFilterAdapter.FilterModel>) {
        filterAdapter.addFilterData(filterList)
    }

    /**
     * Follows the same recount, clear and reload sequence as a successful return from the filter
     * screen.
     */
    override fun onFilterDeleted() {
        presenter.setAppliedFiltersCount()
        presenter.clearListAndShowShimmerView()
        presenter.onLoadMyTasks()
    }

    /**
     * duration.second is a string resource id, and 0 hides the line. A first value of -1 uses the
     * resource text as it is; otherwise the text is formatted with first, e.g. Pair(5, id) formats
     * getString(id) with 5. The result is a bold label, a space and the result text.
     */
    override fun setLastSync(duration: Pair<Long, Int>) {
        val showLastRefresh = duration.second != 0
        tvLastRefresh.visibility = if (showLastRefresh) View.VISIBLE else View.GONE
        if (showLastRefresh) {
            val lastRefreshSpan = SpannableString(resources.getString(R.string.last_refresh)).apply { setSpan(StyleSpan(
                Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
            val lastRefreshResultStr = if (duration.first == -1L) getString(duration.second) else String.format(getString(duration.second), duration.first)
            val lastRefreshResultSpan = SpannableString(lastRefreshResultStr)

            tvLastRefresh.text = SpannableStringBuilder().append(lastRefreshSpan).append(SpannableString(" ")).append(lastRefreshResultSpan)
        }
    }

    /**
     * Plain message dialog whose neutral button only dismisses it.
     */
    override fun showNativeAlert(context: Context, message: String) {
        val dialog = CustomNativeAlertDialog(context, message = message)
        dialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener {
            override fun onNeutralButtonClick() {
                dialog.dismissDialog()
            }
        }
        dialog.showDialog()
    }

    override fun showDataCleanAlert() {
        // Delegates only when the host is a DashboardActivity; otherwise nothing is shown.
        if (activity is DashboardActivity) (activity as DashboardActivity).showDataCleanAlert()
    }

    override fun setSortOptionToAdapter(sortOptions: EFSortBottomSheet.SortOptions) {
        // Ignored when no list has been loaded yet, because no adapter exists to receive the
        // option.
        if (::myTasksAdapter.isInitialized) myTasksAdapter.setSortingOption(sortOptions)
    }

    fun setDataChangeListener(dataChangeListener: DashboardActivity.DataChangeListener) {
        this.dataChangeListener = dataChangeListener
    }

    /**
     * Returns nothing. It reports the adapter's item count, the list's height and the MY_TASK menu
     * to the dashboard listener, but only when the adapter, the listener and the list view are all
     * present. It then requests the last-sync text if the presenter exists.
     */
    fun getTotalItemCount() {
        // The synthetic rvTasks view is null when no view is present, which this check covers.
        if (::myTasksAdapter.isInitialized && ::dataChangeListener.isInitialized && rvTasks != null)
            dataChangeListener.onDataChange(
                myTasksAdapter.itemCount,
                rvTasks.height,
                BottomNavigationWithIndicator.BottomNavigationMenu.MY_TASK.menu
            )

        if ( ::presenter.isInitialized ) presenter.getLastSync()
    }

    override fun hideEmptyWorkOrderView() {
        rlEmptyTasks.visibility = View.GONE
    }

    companion object {
        /**
         * Each call returns a new fragment with no arguments; all setup happens in the lifecycle
         * methods.
         */
        fun getInstance(): MyTasksFragment {
            return MyTasksFragment()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the last-refresh text on every resume; onViewCreated runs before onResume, so
        // the presenter already exists here.
        presenter.getLastSync()
    }
}
