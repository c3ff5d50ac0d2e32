/*
 * Shows the dashboard's work-order list and acts as the view half of a view–presenter pair.
 * onViewCreated builds a WorkOrdersPresenterImpl for the WORK_ORDERS tab and routes sort, filter,
 * swipe-refresh, search and assignment actions to it. The presenter calls back through the
 * WorkOrdersContract.View overrides to fill the list, empty state, filter chips, counts and
 * last-refresh label. Between onAttach and onDetach the fragment is an EventBus subscriber, so
 * sync messages can end a refresh or reload the list. After each adapter notify, the item count
 * goes to DashboardActivity through dataChangeListener.
 */
package com.eldevo.facilities.screens.dashboard.fragments.workorders

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.WorkOrdersAdapter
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
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.filters.newfilters.NewFiltersActivity
import com.eldevo.facilities.ui.EFSearchView
import com.eldevo.facilities.ui.bottomnavigation.BottomNavigationWithIndicator
import com.eldevo.facilities.ui.sort_filter.EFSortBottomSheet
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.EFEventActions
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.getLoggedInUserId
import com.eldevo.facilities.utils.shouldPerformClick
import kotlinx.android.synthetic.main.fragment_work_orders.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WorkOrdersFragment : Fragment(), WorkOrdersContract.View {

    /**
     * Set only through setDataChangeListener; because it is lateinit, getTotalItemCount checks
     * isInitialized before reporting counts through it.
     */
    private lateinit var dataChangeListener: DashboardActivity.DataChangeListener
    /**
     * Holds the applied-filter chips shown in the horizontal row; it is created in onViewCreated,
     * and setAppliedFilters pushes the presenter's list into it.
     */
    private lateinit var filterAdapter: WorkOrdersFilterAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_work_orders, container, false)
        return view
    }

    companion object {
        /**
         * Takes no arguments, because the fragment reads no arguments bundle; all setup happens in
         * onViewCreated.
         */
        fun getInstance(): WorkOrdersFragment {
            return WorkOrdersFragment()
        }
    }

    /**
     * Replaced by a new adapter on every setWorkOrders call, and the notify overrides assume
     * setWorkOrders has already run at least once.
     */
    private lateinit var workOrdersAdapter: WorkOrdersAdapter
    /**
     * Created in onViewCreated, so any code that runs before that point must check isInitialized,
     * as onEvent and getTotalItemCount do.
     */
    lateinit var presenter: WorkOrdersContract.Presenter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The guard stops a second onAttach from registering the same subscriber twice; onDetach
        // removes the registration again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The first callback opens the filter screen and the second passes the removed chip to
        // presenter.deleteFilter.
        filterAdapter =
            WorkOrdersFilterAdapter(activity, arrayListOf(), {
                showFilterScreen()
            }, {
                presenter.deleteFilter(it)
            })
        rvWorkOrdersFilter.adapter = filterAdapter
        rvWorkOrdersFilter.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);


        rvWorkOrders.layoutManager = LinearLayoutManager(context)
        // The presenter must exist before the listeners below can fire. The calls that follow
        // refresh the filter label, show 10 shimmer placeholder rows, then start the load.
        presenter = WorkOrdersPresenterImpl(this, PreferenceForTab.WORK_ORDERS)
        presenter.setAppliedFiltersCount()
        presenter.onLoadShimmerView(10)
        presenter.onLoadWorkOrders()


        // Returning false leaves the touch unconsumed, so scrolling and item taps still work while
        // the keyboard closes.
        rvWorkOrders.setOnTouchListener { _, _ ->

            closeKeyboard()
            false
        }
        rlEmptyWorkOrders.setOnTouchListener { _, _ ->

            closeKeyboard()
            false
        }
        context?.let { context ->

            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.red))
        }

        // A differential sync starts only when the device is online and neither a single-property
        // load nor a background sync is running. Once a sync starts, this file clears the spinner
        // only when the "swipe_refresh_work_done" event arrives in onEvent. In every other case
        // the spinner is cleared at once.
        swipeRefreshLayout.setOnRefreshListener {
            activity?.let { context ->
                if (context.checkInternetConnection()) {
                    if (!SinglePropertyLoadApi.isLoadingInProgress() && WorkOrderBackgroundSync.backgroundSyncStatus != BackgroundSyncStatus.RUNNING) {
                        SinglePropertyLoadApi.callDifferentialSyncForAllItsProperties()
                    } else {

                        swipeRefreshLayout.isRefreshing = false

                    }
                } else {
                    swipeRefreshLayout.isRefreshing = false
                    showNativeAlert(
                        context,
                        context.getString(R.string.internet_error_message)
                    )
                }
            }


        }
        tvSort.setOnClickListener {
            //Clear focus from search string
            (activity as DashboardActivity).clearSearchFocus()
            // The presenter is called only when shouldPerformClick allows it; search focus is
            // cleared either way.
            if (tvSort.shouldPerformClick()) {
                presenter.onSortingClick()
            }
        }
        tvFilter.setOnClickListener {
            //Clear focus from search string
            (activity as DashboardActivity).clearSearchFocus()
            if (tvFilter.shouldPerformClick()) {
                presenter.onFilterClick()
            }
        }


    }

    override fun showWorkOrderSortMenu(isShow: Boolean) {
        // The enabled state follows the presenter directly, unlike the filter button below.
        tvSort.isEnabled = isShow

    }

    override fun showWorkOrderFilterMenu(isShow: Boolean) {
        // While any filter is applied the button stays enabled even if the presenter asks to
        // disable it, so the applied filters remain reachable.
        tvFilter.isEnabled = if (presenter.areAnyFiltersApplied()) true else isShow

    }

    /**
     * Attached to each new WorkOrdersAdapter in setWorkOrders; runs when a user picks an assignee
     * for a row.
     */
    private val onAssignmentChangeListener =
        object : WorkOrdersFragment.OnAssignmentChangedListener {

            override fun onAssignmentChange(
                position: Int,
                pickerItem: ModelAssignedToUser?,
                workOrder: ModelWorkOrder?
            ) {

                // Online path: show the activity's progress dialog and ask the presenter to
                // assign. Offline path (the else branch): show an alert with hasNativeUpdate true
                // plus the picker item and work order, so pressing OK saves the assignment locally
                // through updateWorkOrderAssignToUserInDatabase.
                if (context?.let { it.checkInternetConnection() }!!) {
                    (activity as DashboardActivity).circularProgressDialog.let { dialog ->
                        if (dialog.isShowing.not()) {
                            dialog.show()
                        }
                    }
                    presenter.assignWorkOrderToThisUser(
                        position,
                        pickerItem,
                        workOrder,
                        object : DashboardActivity.OnAssignResult {
                            override fun onFailed(resultMessage: String) {
                                (activity as? DashboardActivity)?.circularProgressDialog?.let { dialog ->
                                    if (dialog.isShowing) {
                                        dialog.dismiss()
                                        showNativeAlertDialogForAssign(
                                            position,
                                            true,
                                            getString(R.string.failed),
                                            null,
                                            null
                                        )
                                    }
                                }
                            }

                            override fun onSuccess(resultMessage: String) {
                                // The pair's first element supplies the analytics event and its
                                // second the category; the action is always Assign_To_Updated.
                                val analyticsWoPair = AnalyticsUtils.getWOAssignToDetails(
                                    workOrder,
                                    PreferenceForTab.WORK_ORDERS
                                )
                                analyticsWoPair.let { data ->
                                    AnalyticsUtils.addAnalyticsEvent(
                                        data.first.event,
                                        AnalyticsUtils.logEventParams(
                                            data.second.category,
                                            EFEventActions.Assign_To_Updated.action
                                        )
                                    )
                                }
                                (activity as? DashboardActivity)?.circularProgressDialog?.let { dialog ->
                                    if (dialog.isShowing) {
                                        dialog.dismiss()
                                        // hasNativeUpdate is false here, so OK on this
                                        // confirmation only dismisses it and writes nothing to the
                                        // database.
                                        showNativeAlertDialogForAssign(
                                            position,
                                            false,
                                            getString(R.string.assigned_to_updated),
                                            pickerItem,
                                            workOrder
                                        )
                                    }
                                }
                            }
                        })

                } else {
                    showNativeAlertDialogForAssign(
                        position,
                        true,
                        getString(R.string.assigned_to_updated),
                        pickerItem,
                        workOrder
                    )
                }
            }


        }

    interface OnAssignmentChangedListener {
        /**
         * workOrder defaults to null, so callers may pass only the position and picker item.
         */
        fun onAssignmentChange(
            position: Int,
            pickerItem: ModelAssignedToUser?,
            workOrder: ModelWorkOrder? = null
        )

    }

    override fun showDataCleanAlert() {
        // The alert is delegated only when the host really is a DashboardActivity; otherwise
        // nothing is shown.
        if (activity is DashboardActivity) {
            (activity as DashboardActivity).showDataCleanAlert()
        }
    }


    override fun showSortBottomSheet(
        sortingFor: EFSortBottomSheet.SortingOptionsFor,
        sortOptions: EFSortBottomSheet.SortOptions
    ) {
        // On selection, the option's value is saved as a string under the user's SORTING
        // preference for WORK_ORDERS. The list is cleared and reloaded only after the save, so any
        // read of that preference during loading sees the new choice.
        EFSortBottomSheet(sortingFor, sortOptions).also { bottomSheet ->
            bottomSheet.sortingCompletionListener = object :
                EFSortBottomSheet.SortingCompletionListener {
                override fun onSelected(sortOption: EFSortBottomSheet.SortOptions) {
                    UserLocalPreferencesDao.updatePreferenceValueFor(
                        getLoggedInUserId(),
                        UserLocalPreferenceKeys.SORTING,
                        PreferenceForTab.WORK_ORDERS,
                        sortOption.value.toString()
                    )
                    presenter.clearListAndShowShimmerView()
                    presenter.onLoadWorkOrders()
                }
            }

            bottomSheet.show(activity?.supportFragmentManager)
        }
    }


    ///------------to close keyboard from whole screen -------------///
    private fun closeKeyboard() {

        // The keyboard is hidden only when the input method is accepting text, using the focused
        // view's window token. Search focus on the dashboard is cleared every time.
        val inputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?

        if (inputMethodManager!!.isAcceptingText) {
            inputMethodManager.hideSoftInputFromWindow(
                activity?.currentFocus?.windowToken,
                0
            )
        }

        (activity as DashboardActivity).clearSearchFocus()

    }

    ///-------------------close keyboard ends----------------------------///


    fun searchMyTasks(searchString: String) {

        // Passes the query to the presenter, which performs the search.
        presenter.searchMyTasks(query = searchString)

    }

    override fun getDashboardSearchString(): String {
        // Reads the live text of the dashboard's search field by view id, so the presenter can
        // apply the current query when it loads.
        return (activity as DashboardActivity).findViewById<EFSearchView>(R.id.etDashboardSearch).text.toString()
    }

    override fun showWorkOrdersEmptyAndIcon(
        isShow: Boolean,
        listingMessageType: EFConstants.ListingMessageType,
    ) {
        // NO_ITEMS shows "no current work orders" with the nice-work line visible. NO_RESULT shows
        // "no matching results" and makes that line INVISIBLE, so it keeps its space. Any other
        // type leaves the text unchanged, but the icon and container visibility are still applied.
        when (listingMessageType) {
            EFConstants.ListingMessageType.NO_ITEMS -> {
                tvNoCurrentWorkOrders.text = getString(R.string.no_current_work_orders)
                tvNiceWork.visibility = View.VISIBLE
            }

            EFConstants.ListingMessageType.NO_RESULT -> {
                tvNoCurrentWorkOrders.text = getString(R.string.no_matching_results)
                tvNiceWork.visibility = View.INVISIBLE
            }

            else -> {
            }
        }

        tvNoCurrentWorkOrders.setCompoundDrawablesWithIntrinsicBounds(
            null, ContextCompat.getDrawable(
                EFApplication.instance, R.drawable.no_item
            ), null, null
        )
        rlEmptyWorkOrders.visibility = if (isShow) View.VISIBLE else View.GONE

    }

    override fun showWorkOrdersList(isShow: Boolean) {
        rvWorkOrders.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun setWorkOrders(workOrdersList: ArrayList<ModelWorkOrder>) {
        // Nothing happens when the fragment has no activity. Otherwise a fresh adapter replaces
        // the old one, the assignment listener is reattached, and the last-sync label is
        // refreshed.
        activity?.let { activityCtx ->
            workOrdersAdapter = WorkOrdersAdapter(activityCtx, workOrdersList)
            rvWorkOrders.adapter = workOrdersAdapter

            workOrdersAdapter.onAssignmentChangeListener = onAssignmentChangeListener
            presenter.getLastSync()
        }
    }

    override fun setWorkOrdersCount(count: Int) {
        (activity as DashboardActivity).setWorkOrdersCount(count)
    }

    override fun notifyDataSetChanged() {
        // Each notify is followed by getTotalItemCount, so the dashboard's count and the
        // last-refresh label stay in step with the list.
        workOrdersAdapter.notifyDataSetChanged()
        getTotalItemCount()
    }

    override fun notifyItemChanged(position: Int) {
        workOrdersAdapter.notifyItemChanged(position)
        getTotalItemCount()
    }

    override fun onDetach() {
        super.onDetach()
        // This pairs with the registration in onAttach; the presenter is torn down after the
        // subscriber is removed.
        EventBus.getDefault().unregister(this)
        presenter.onDestroyScreen()
    }

    // Called when an event is posted on the EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Any) {
        // Only String and ModelMyTasks events are handled; other types and empty strings are
        // ignored.
        when (event) {
            is String -> {
                if (!TextUtils.isEmpty(event)) {
                    if (event == "swipe_refresh_work_done") {

                        // The safe call lets this event arrive while the fragment has no view.
                        swipeRefreshLayout?.isRefreshing = false
                    }
                }
            }
            is ModelMyTasks -> {

                val isSingleSyncDone = event.eventBusMessage?.equals("Single Work Order Sync Done")
                // The reload runs only when a view exists, the presenter is built, and the message
                // equals the single-sync-done text.
                if (view != null && this::presenter.isInitialized && isSingleSyncDone!!) {
                    presenter.onLoadWorkOrders()
                }
            }
        }
    }

    override fun showNativeAlertDialogForAssign(
        position: Int,
        hasNativeUpdate: Boolean,
        message: String,
        pickerItem: ModelAssignedToUser?,
        modelWorkOrder: ModelWorkOrder?
    ) {

        context?.let { context ->

            val dialog = CustomNativeAlertDialog(
                context = context,
                message = message,
                neutralButtonTitle = getString(R.string.ok)
            )
            dialog.neutralBtnListener = object :
                CustomNativeAlertDialog.NeutralButtonClickListener {
                override fun onNeutralButtonClick() {
                    // The database write happens only when the alert was built with
                    // hasNativeUpdate true and both the picker item and work order are present;
                    // the dialog is dismissed in every case.
                    if (pickerItem != null && modelWorkOrder != null && hasNativeUpdate) {
                        presenter.updateWorkOrderAssignToUserInDatabase(
                            position,
                            hasNativeUpdate,
                            modelWorkOrder,
                            pickerItem
                        )
                    }
                    dialog.dismissDialog()
                }
            }
            dialog.showDialog()
        }
    }

    override fun showLoadingOnWorkOrdersCount(isLoading: Boolean) {
    }

    fun showShimmerView() {
        // Used to put the list back into its shimmer placeholder state.
        presenter.clearListAndShowShimmerView()
    }

    override fun refreshWorkOrderListFromDatabase(propertyIds: List<Int>) {
        presenter.onLoadWorkOrders()
    }


    override fun showFilterScreen() {

        // The tab's ordinal travels under the "PreferenceForTab" key; request code 1235 is matched
        // again in onActivityResult.
        val intent = Intent(EFApplication.currentActivityContext, NewFiltersActivity::class.java)
        intent.putExtra("PreferenceForTab", PreferenceForTab.WORK_ORDERS.ordinal)
        startActivityForResult(intent, 1235)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result for request 1235 triggers the refresh sequence, so a cancelled filter
        // screen leaves the list as it was.
        if(requestCode == 1235 && resultCode == Activity.RESULT_OK) {
            presenter.setAppliedFiltersCount()
            presenter.clearListAndShowShimmerView()
            presenter.onLoadWorkOrders()

        }
    }

    override fun setAppliedFiltersCount(count: Int) {
        // With a count of 2, the label becomes the filter string plus " (2)", with a red border,
        // red icon tint and red text. The clear-filters link also appears, showing the count, and
        // tapping it asks the presenter to delete the user's local preferences.
        if (count > 0) {
            tvFilter.text =
                String.format(getString(R.string.filter) + " (" + count + ")")
            activity?.let { ctx ->
                tvFilter.background = ContextCompat.getDrawable(
                    ctx,
                    R.drawable.red_box_border
                )
                tvFilter.compoundDrawableTintList =
                    ContextCompat.getColorStateList(
                        ctx, R.color.redSort
                    )
                tvFilter.setTextColor(
                    ContextCompat.getColor(
                        ctx,
                        R.color.redSort
                    )
                )
            }

            tvFilterCount.visibility = View.VISIBLE
            tvFilterCount.text = getString(R.string.clear_filters, count)
            tvFilterCount.setOnClickListener {
                presenter.deleteUserLocalPreferences()
            }

        } else {
            // With no filters, the default label and white border return, and the text and tint
            // use a color state list instead of a fixed color, so they can follow the button's
            // enabled state.
            tvFilter.text =
                getString(R.string.filter)
            tvFilterCount.visibility = View.GONE
            activity?.let { ctx ->
                tvFilter.background =
                    ContextCompat.getDrawable(
                        ctx,
                        R.drawable.white_box_border
                    )

                tvFilter.compoundDrawableTintList =
                    ContextCompat.getColorStateList(
                        ctx, R.color.sort_enable_disable_color
                    )

                tvFilter.setTextColor(
                    ContextCompat.getColorStateList(
                        ctx,
                        R.color.sort_enable_disable_color
                    )
                )
            }
        }
    }

    override fun getStringById(id: Int): String {
        // Lets the presenter resolve string resources without holding a Context.
        return getString(id)
    }

    override fun setAppliedFilters(filterList: java.util.ArrayList<WorkOrdersFilterAdapter.FilterModel>) {
        filterAdapter.addFilterData(filterList)
    }

    override fun onFilterDeleted() {
        // Same three-step refresh as after the filter screen returns OK: filter label, shimmer,
        // reload.
        presenter.setAppliedFiltersCount()
        presenter.clearListAndShowShimmerView()
        presenter.onLoadWorkOrders()
    }

    override fun setLastSync(duration: Pair<Long, Int>) {
        // duration.second is a string resource id, and 0 means no sync time, which hides the
        // label. When first is -1 the resource is used as is; otherwise first fills its format,
        // e.g. (5, id) becomes that string formatted with 5.
        val isDurationAvailable = duration.second != 0

        tvLastRefresh.visibility = if (isDurationAvailable) View.VISIBLE else View.GONE
        if (isDurationAvailable) {

            val lastRefreshAppended = SpannableString(
                (resources.getString(R.string.last_refresh))
            )
            // The bold span covers only the "last refresh" prefix; the appended space and duration
            // stay regular.
            lastRefreshAppended.setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                lastRefreshAppended.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            if (duration.first == -1L) {
                getString(duration.second)
            } else {
                String.format(getString(duration.second), duration.first)
            }.let { formattedStr ->
                val formattedSpanned = SpannableString(formattedStr)
                val combinedBuilder = SpannableStringBuilder()
                combinedBuilder.append(lastRefreshAppended).append(SpannableString(" "))
                    .append(formattedSpanned)
                tvLastRefresh.text = combinedBuilder
            }
        }
    }

    override fun hideEmptyWorkOrderView() {
        rlEmptyWorkOrders.visibility = View.GONE
    }

    override fun showNativeAlert(context: Context, message: String) {

        val dialog =
            CustomNativeAlertDialog(context = context, message = message)
        dialog.neutralBtnListener = object :
            CustomNativeAlertDialog.NeutralButtonClickListener {
            override fun onNeutralButtonClick() {
                dialog.dismissDialog()
            }
        }
        dialog.showDialog()
    }

    override fun setSortingOptionToAdapter(sortingOption: EFSortBottomSheet.SortOptions) {
        // Sort changes that arrive before the first setWorkOrders are ignored.
        if (this::workOrdersAdapter.isInitialized) {
            workOrdersAdapter.setSortingOption(sortingOption)
        }
    }

    fun setDataChangeListener(dataChangeListener: DashboardActivity.DataChangeListener) {
        this.dataChangeListener = dataChangeListener
    }

    fun getTotalItemCount() {
        // Reports the adapter's row count to the dashboard under the work-order bottom-navigation
        // menu, but only after both the adapter and the listener exist.
        if (this::workOrdersAdapter.isInitialized && this::dataChangeListener.isInitialized) {
            dataChangeListener.onDataChange(
                workOrdersAdapter.itemCount,
                dataChangeFrom = BottomNavigationWithIndicator.BottomNavigationMenu.WORK_ORDER.menu
            )
        }

        // Update the last refresh duration
        if (this::presenter.isInitialized) {
            presenter.getLastSync()
        }
    }

    override fun onResume() {
        super.onResume()
        // This relies on onViewCreated having already built the presenter, which the fragment
        // lifecycle runs before onResume.
        presenter.getLastSync()
    }
}
