/*
 * Shows the dashboard's inspections list as the View half of an MVP contract. It creates
 * InspectionsPresenterImpl in onViewCreated and forwards sort, filter, search, swipe-refresh and
 * assignment actions to it. The presenter calls back into the override methods to fill the list,
 * counts, empty state, filter chips and the last-sync label. Sort changes, filter-screen results
 * and filter deletions each follow the same steps: update the count or preference, clear the list
 * with shimmer, then reload. EventBus is registered from onAttach to onDetach so sync events can
 * stop the refresh spinner or trigger a reload.
 */
package com.eldevo.facilities.screens.dashboard.fragments.inspections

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
import com.eldevo.facilities.adapters.InspectionsAdapter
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
import kotlinx.android.synthetic.main.fragment_inspections.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InspectionsFragment: Fragment(), InspectionsContract.View {

    /**
     * Assigned only in onViewCreated. onEvent and getTotalItemCount test isInitialized because
     * EventBus delivery and external callers can reach them before the view exists.
     */
    lateinit var presenter: InspectionsContract.Presenter
    /**
     * Rebuilt on every setInspections call, so notifyItemChanged and notifyDataChanged act on the
     * newest list. setSortOptionToAdapter and getTotalItemCount guard against it not existing yet.
     */
    private lateinit var inspectionsAdapter: InspectionsAdapter
    /**
     * Supplied from outside through setDataChangeListener and optional: getTotalItemCount skips
     * reporting until it is set.
     */
    private lateinit var dataChangeListener: DashboardActivity.DataChangeListener
    /**
     * Horizontal strip of applied-filter chips. The first lambda opens the filter screen and the
     * second hands the tapped filter to presenter.deleteFilter.
     */
    private lateinit var filterAdapter: WorkOrdersFilterAdapter

    companion object {
        fun getInstance(): InspectionsFragment {
            return InspectionsFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering here rather than in onViewCreated means events can arrive while there is no
        // view yet, which is why onEvent checks view and presenter before acting.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_inspections, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts with an empty list; setAppliedFilters fills it once the presenter has read the
        // applied filters.
        filterAdapter = WorkOrdersFilterAdapter(activity, arrayListOf(), {
            showFilterScreen()
        }, {
            presenter.deleteFilter(it)
        })

        rvInspectionFilter.adapter = filterAdapter
        rvInspectionFilter.layoutManager = LinearLayoutManager(
            activity,
            LinearLayoutManager.HORIZONTAL, false
        )
        rvInspections.layoutManager = WrapContentLinearLayoutManager(context)
        // Tagged with the INSPECTIONS tab, the same value used when saving the sort preference and
        // when launching the filter screen.
        presenter = InspectionsPresenterImpl(this, PreferenceForTab.INSPECTIONS)

        // The filter badge is set first, then 10 shimmer placeholders are shown, then the real
        // inspections load is requested.
        presenter.setAppliedFiltersCount()
        presenter.onLoadShimmerView(10)
        presenter.onLoadInspections()

        // Both touch listeners return false so the touch is not consumed and scrolling still
        // works; they only hide the keyboard and clear search focus.
        rvInspections.setOnTouchListener { _, _ ->
            closeKeyboard()
            false
        }
        rlEmptyInspections.setOnTouchListener { _, _ ->
            closeKeyboard()
            false
        }
        context?.let {
            swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(it, R.color.red))
        }

        // A differential sync for all properties starts only when online and neither a
        // single-property load nor the background sync is running. In every other case the spinner
        // is stopped at once. When the sync does start, the spinner stays on until the
        // "swipe_refresh_work_done" string event reaches onEvent.
        swipeRefreshLayout.setOnRefreshListener {
            activity?.let {
                if (it.checkInternetConnection()) {
                    if (!SinglePropertyLoadApi.isLoadingInProgress() && WorkOrderBackgroundSync.backgroundSyncStatus != BackgroundSyncStatus.RUNNING) {
                        SinglePropertyLoadApi.callDifferentialSyncForAllItsProperties()
                    } else {
                        swipeRefreshLayout.isRefreshing = false
                    }
                } else {
                    swipeRefreshLayout.isRefreshing = false
                    showNativeAlert(it, it.getString(R.string.internet_error_message))
                }
            }
        }

        // Search focus is cleared on every tap, but the presenter is asked for the sort sheet only
        // when shouldPerformClick returns true.
        tvSort.setOnClickListener {
            (activity as DashboardActivity).clearSearchFocus()
            if (tvSort.shouldPerformClick()) presenter.onSortingClick()
        }

        tvFilter.setOnClickListener {
            (activity as DashboardActivity).clearSearchFocus()
            if (tvFilter.shouldPerformClick()) presenter.onFilterClick()
        }
    }

    override fun showInspectionsSortMenu(isShow: Boolean) {
        tvSort.isEnabled = isShow
    }

    override fun showInspectionsFilterMenu(isShow: Boolean) {
        // Filter stays enabled while any filter is applied, even when isShow is false. For
        // example, isShow false with one filter applied still enables it, so a filter that empties
        // the list can be changed.
        tvFilter.isEnabled = presenter.areAnyFiltersApplied() || isShow

    }

    override fun showLoadingOnInspectionsCount(isLoading: Boolean) {
    }

    /**
     * On selection, the option's value is saved as a string under SORTING for the logged-in user
     * and the INSPECTIONS tab. The list is then cleared to shimmer and reloaded.
     */
    override fun showSortBottomSheet(sortingFor: EFSortBottomSheet.SortingOptionsFor, sortOptions: EFSortBottomSheet.SortOptions) {
        EFSortBottomSheet(sortingFor,sortOptions).apply {
            this.sortingCompletionListener = object : EFSortBottomSheet.SortingCompletionListener{
                override fun onSelected(sortOption: EFSortBottomSheet.SortOptions) {
                    UserLocalPreferencesDao.updatePreferenceValueFor(getLoggedInUserId(),
                        UserLocalPreferenceKeys.SORTING, PreferenceForTab.INSPECTIONS, sortOption.value.toString())
                    presenter.clearListAndShowShimmerView()
                    presenter.onLoadInspections()
                }
            }
        }.show(activity?.supportFragmentManager)
    }

    /**
     * Hides the soft keyboard only when the input method is accepting text, but always clears the
     * dashboard search focus afterwards.
     */
    private fun closeKeyboard(){
        val inputMethodManager =
            activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        if (inputMethodManager.isAcceptingText) {
            inputMethodManager.hideSoftInputFromWindow(
                activity?.currentFocus?.windowToken,
                0
            )
        }
        (activity as DashboardActivity).clearSearchFocus()
    }

    /**
     * Entry point for the dashboard to pass its search text to the presenter.
     */
    fun searchMyTasks(searchString: String) {
        presenter.searchMyTasks(searchString)
    }

    /**
     * Reads the text straight from the hosting DashboardActivity's search view, so the presenter
     * gets whatever is currently typed there.
     */
    override fun getDashboardSearchString(): String {
        return (activity as DashboardActivity).findViewById<EFSearchView>(R.id.etDashboardSearch).text.toString()
    }

    /**
     * NO_ITEMS shows the "no current inspections" text plus the nice-work line. NO_RESULT shows
     * "no matching results" and hides that line with INVISIBLE, which keeps its space. Other types
     * leave the text as it was, and the icon is reset on every call.
     */
    override fun showInspectionsEmptyAndIcon(isShow: Boolean, listingMessageType: EFConstants.ListingMessageType) {
        when(listingMessageType) {
            EFConstants.ListingMessageType.NO_ITEMS -> {
                tvNoCurrentInspections.text = getString(R.string.no_current_inspections)
                tvNiceWork.visibility = View.VISIBLE
            }
            EFConstants.ListingMessageType.NO_RESULT -> {
                tvNoCurrentInspections.text = getString(R.string.no_matching_results)
                tvNiceWork.visibility = View.INVISIBLE
            }
            else -> {}
        }
        rlEmptyInspections.visibility = if (isShow) View.VISIBLE else View.GONE
        tvNoCurrentInspections.setCompoundDrawablesWithIntrinsicBounds(
            null, ContextCompat.getDrawable(EFApplication.instance, R.drawable.no_item), null, null
        )
    }

    override fun showInspectionsList(isShow: Boolean) {
        rvInspections.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Does nothing when the fragment has no activity. Otherwise the new adapter gets the
     * assignment listener and the last-sync label is refreshed.
     */
    override fun setInspections(inspectionsList: ArrayList<ModelInspection>) {
        activity?.let {
            inspectionsAdapter = InspectionsAdapter(it, inspectionsList)
            rvInspections.adapter = inspectionsAdapter
            inspectionsAdapter.onAssignmentChangedListener = onAssignmentChangedListener
            presenter.getLastSync()
        }
    }

    override fun setInspectionCount(count: Int) {
        (activity as DashboardActivity).setInspectionsCount(count)
    }

    /**
     * Position refers to the current adapter's list, which setInspections may have replaced.
     */
    override fun notifyItemChanged(position: Int) {
        inspectionsAdapter.notifyItemChanged(position)
    }

    /**
     * Unregisters first so no event reaches the fragment after the presenter has been told the
     * screen is gone.
     */
    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
        presenter.onDestroyScreen()
    }

    /**
     * Receives every event type. Only two are acted on: the refresh-done string, which stops the
     * spinner, and a ModelMyTasks carrying "Single Inspection Sync Done", which reloads the list.
     * All others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Any) {
        when (event) {
            is String -> {
                if (!TextUtils.isEmpty(event) && event == "swipe_refresh_work_done") {
                    swipeRefreshLayout?.isRefreshing = false
                }
            }
            is ModelMyTasks -> {
                if (view != null && this::presenter.isInitialized && event.eventBusMessage?.equals("Single Inspection Sync Done")!!) {
                    presenter.onLoadInspections()
                }
            }
        }
    }

    /**
     * After the full redraw, getTotalItemCount reports the new count and refreshes the last-sync
     * label.
     */
    override fun notifyDataChanged() {
        inspectionsAdapter.notifyDataSetChanged()
        getTotalItemCount()
    }

    /**
     * Pressing OK applies the assignment through the presenter only when both pickerItem and
     * inspection are non-null. The failure path passes nulls, so OK there just dismisses.
     */
    override fun showNativeAlertDialogForAssign(
        position: Int,
        hasNativeUpdate: Boolean,
        message: String,
        pickerItem: ModelAssignedToUser?,
        inspection: ModelInspection?
    ) {
        context?.let { context ->
            val dialog = CustomNativeAlertDialog(context, message = message, neutralButtonTitle = getString(R.string.ok))
            dialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener{
                override fun onNeutralButtonClick() {
                    if (pickerItem != null && inspection != null) {
                        presenter.updateInspectionAssignToUser(position, hasNativeUpdate, inspection, pickerItem)
                    }
                    dialog.dismissDialog()
                }
            }
            dialog.showDialog()
        }
    }

    /**
     * The property ids are ignored; the whole list is reloaded.
     */
    override fun refreshInspectionListFromDatabase(propertyIds: List<Int>) {
        presenter.onLoadInspections()
    }

    fun showShimmerView() {
        presenter.clearListAndShowShimmerView()
    }

    /**
     * Request code 1235 must match the check in onActivityResult. The tab is passed as its ordinal
     * under the "PreferenceForTab" extra.
     */
    override fun showFilterScreen() {
        val intent = Intent(EFApplication.currentActivityContext, NewFiltersActivity::class.java)
        intent.putExtra("PreferenceForTab", PreferenceForTab.INSPECTIONS.ordinal)
        startActivityForResult(intent, 1235)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the filter screen triggers the recount, shimmer and reload; a
        // cancelled screen leaves the list as it is.
        if (requestCode == 1235 && resultCode == Activity.RESULT_OK) {
            presenter.setAppliedFiltersCount()
            presenter.clearListAndShowShimmerView()
            presenter.onLoadInspections()
        }
    }

    /**
     * For count 2 the button reads the filter string followed by " (2)" with red styling, and the
     * clear link shows clear_filters formatted with 2. Tapping that link asks the presenter to
     * delete the user's local preferences. Zero or less restores the plain label and hides the
     * link.
     */
    override fun setAppliedFiltersCount(count: Int) {
        if (count > 0) {
            tvFilter.text = String.format(getString(R.string.filter)+" (${count})")
            activity?.let {
                tvFilter.background = ContextCompat.getDrawable(it, R.drawable.red_box_border)
                tvFilter.compoundDrawableTintList = ContextCompat.getColorStateList(it, R.color.redSort)
                tvFilter.setTextColor(ContextCompat.getColor(it, R.color.redSort))
            }

            tvInspectionFilterCount.apply {
                visibility = View.VISIBLE
                text = getString(R.string.clear_filters, count)
                setOnClickListener {
                    presenter.deleteUserLocalPreferences()
                }
            }
        } else {
            tvFilter.text = getString(R.string.filter)
            tvInspectionFilterCount.visibility = View.GONE
            activity?.let {
                tvFilter.background = ContextCompat.getDrawable(it, R.drawable.white_box_border)
                tvFilter.compoundDrawableTintList = ContextCompat.getColorStateList(it, R.color.sort_enable_disable_color)
                tvFilter.setTextColor(ContextCompat.getColorStateList(it, R.color.sort_enable_disable_color))
            }
        }
    }

    /**
     * Dismiss-only alert, used here when a swipe refresh is attempted offline.
     */
    override fun showNativeAlert(context: Context, message: String) {
        val dialog = CustomNativeAlertDialog(context, message = message)
        dialog.neutralBtnListener = object : CustomNativeAlertDialog.NeutralButtonClickListener{
            override fun onNeutralButtonClick() {
                dialog.dismissDialog()
            }
        }
        dialog.showDialog()
    }

    /**
     * Guarded because the sort option can arrive before the first list has created the adapter.
     */
    override fun setSortOptionToAdapter(sortOptions: EFSortBottomSheet.SortOptions) {
        if (this::inspectionsAdapter.isInitialized) {
            inspectionsAdapter.setSortingOption(sortOptions)
        }
    }

    override fun getStringById(id: Int): String {
        return getString(id)
    }

    override fun setAppliedFilters(filterList: ArrayList<WorkOrdersFilterAdapter.FilterModel>) {
        filterAdapter.addFilterData(filterList)
    }

    /**
     * Same recount, shimmer and reload sequence as after a successful filter-screen result.
     */
    override fun onFilterDeleted() {
        presenter.setAppliedFiltersCount()
        presenter.clearListAndShowShimmerView()
        presenter.onLoadInspections()
    }

    /**
     * The second part of the pair is a string resource id and the first is a number to format into
     * it, or -1 when the string takes no argument. A second part of 0 hides the label. For
     * example, (5, id) gives a bold last-refresh prefix, a space, then the resource text formatted
     * with 5.
     */
    override fun setLastSync(duration: Pair<Long, Int>) {
        val isLastRefresh = duration.second != 0
        tvLastRefresh.visibility = if(isLastRefresh) View.VISIBLE else View.GONE
        if (isLastRefresh) {
            val firstText = SpannableString(getResources().getString(R.string.last_refresh))
            firstText.setSpan(StyleSpan(Typeface.BOLD), 0, firstText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            val secondParam = if(duration.first == -1L) getString(duration.second) else String.format(getString(duration.second), duration.first)
            val secondText = SpannableString(secondParam)

            val builder = SpannableStringBuilder()
            builder.append(firstText)
            builder.append(SpannableString(" "))
            builder.append(secondText)
            tvLastRefresh.text = builder
        }
    }

    fun setDataChangeListener(dataChangeListener: DashboardActivity.DataChangeListener) {
        this.dataChangeListener = dataChangeListener
    }

    /**
     * Returns nothing. It reports the adapter's item count to the dashboard listener for the
     * INSPECTION bottom-menu item when both exist, then refreshes the last-sync label.
     */
    fun getTotalItemCount() {
        if (this::inspectionsAdapter.isInitialized  && this::dataChangeListener.isInitialized) {
            dataChangeListener.onDataChange(
                totalCount = inspectionsAdapter.itemCount,
                dataChangeFrom = BottomNavigationWithIndicator.BottomNavigationMenu.INSPECTION.menu
            )
        }

        if (this::presenter.isInitialized) {
            presenter.getLastSync()
        }
    }

    /**
     * Implemented by onAssignmentChangedListener and handed to each new InspectionsAdapter in
     * setInspections.
     */
    interface OnAssignmentChangedListener {
        fun onAssignmentChange(position: Int, pickerItem: ModelAssignedToUser?, inspection: ModelInspection? = null)
    }

    override fun hideEmptyWorkOrderView() {
        rlEmptyInspections.visibility = View.GONE
    }

    /**
     * Online: shows the activity's progress dialog and asks the presenter to assign with true as
     * the second argument. On success it logs an analytics event and shows "assigned to updated"
     * with false and the picked user, so OK calls updateInspectionAssignToUser with false. On
     * failure it shows "failed" with nulls. Both result dialogs appear only if the progress dialog
     * is still showing. Offline: skips the presenter and shows "assigned to updated" with true, so
     * OK applies the change with true.
     */
    private val onAssignmentChangedListener =
        object : OnAssignmentChangedListener {
            override fun onAssignmentChange(position: Int, pickerItem: ModelAssignedToUser?,inspection: ModelInspection?) {
                // Starts as the connectivity result, then is reused as the hasNativeUpdate flag
                // passed to showNativeAlertDialogForAssign.
                var isAssigned = context?.let { it.checkInternetConnection() }!!
                if (isAssigned) {
                    (activity as DashboardActivity).apply {
                        val progressDialog = circularProgressDialog
                        if(!progressDialog.isShowing) progressDialog.show()
                        presenter.assignInspectionsToThisUser(position, true, pickerItem, inspection,
                            object : DashboardActivity.OnAssignResult{
                                override fun onSuccess(resultMessage: String) {
                                    val event = AnalyticsUtils.getWOAssignToDetails(modelWorkOrder = null, PreferenceForTab.INSPECTIONS)
                                    AnalyticsUtils.addAnalyticsEvent(event.first.event,
                                        AnalyticsUtils.logEventParams(event.second.category, EFEventActions.Assign_To_Updated.action))
                                    (activity as? DashboardActivity)?.apply {
                                        val progressDialog = circularProgressDialog
                                        if(progressDialog.isShowing) {
                                            progressDialog.dismiss()
                                            isAssigned = false
                                            showNativeAlertDialogForAssign(position, isAssigned, getString(R.string.assigned_to_updated), pickerItem, inspection)
                                        }
                                    }
                                }

                                override fun onFailed(resultMessage: String) {
                                    (activity as? DashboardActivity)?.apply {
                                        val progressDialog = circularProgressDialog
                                        if(progressDialog.isShowing) {
                                            progressDialog.dismiss()
                                            isAssigned = true
                                            showNativeAlertDialogForAssign(position, isAssigned, getString(R.string.failed), null, null)
                                        }
                                    }
                                }
                            })

                    }
                }
                else {
                    isAssigned = true
                    showNativeAlertDialogForAssign(position, isAssigned, getString(R.string.assigned_to_updated), pickerItem, inspection)
                }
            }
        }

    override fun onResume() {
        super.onResume()
        // Refreshes the last-sync label each time the fragment returns to the foreground.
        presenter.getLastSync()
    }
}
