/*
 * Runs a filter screen as the View half of a presenter pair, set up in onCreate from the
 * PreferenceForTab read from the launching intent. Once the UI is styled, onCreate builds a
 * FiltersRepositoryImpl and FiltersPresenterImpl for that tab, and from then on the presenter
 * drives the screen through the View callbacks: creating list adapters, showing or hiding groups
 * and setting texts. User actions flow back to the presenter, whether from chip lists, bottom
 * sheets, the unassigned checkbox or the calendar screen's result. Apply and reset are left to the
 * presenter, which ends the screen through closeScreen with RESULT_OK.
 */
package com.eldevo.facilities.screens.filters

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.AssignedToUsersAdapter
import com.eldevo.facilities.adapters.PriorityFilterAdapter
import com.eldevo.facilities.adapters.PriorityFilterAdapter.PriorityFilterTypeRow
import com.eldevo.facilities.adapters.PropertyFilterAdapter
import com.eldevo.facilities.adapters.WorkOrderInspectionStatusFilterAdapter
import com.eldevo.facilities.adapters.WorkOrderInspectionStatusFilterAdapter.WorkOrderInspectionStatusFilterRow
import com.eldevo.facilities.adapters.WorkOrderInspectionTypeFilterAdapter
import com.eldevo.facilities.adapters.WorkOrderInspectionTypeFilterAdapter.WorkOrderInspectionFilterRow
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.screens.filters.customcalendar.CustomCalendarActivity
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet.DateTypeFilterOptions
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.eldevo.facilities.utils.headerTitleToSmallCase
import com.eldevo.facilities.utils.toPreferenceTab
import com.eldevo.facilities.utils.WrapContentLinearLayoutManager

import kotlinx.android.synthetic.main.activity_filters.*

/**
 * Activity for the filters screen.
 */
class FiltersActivity : BaseActivity(), FiltersContract.View,
    WorkOrderInspectionTypeFilterAdapter.OnWorkOrderInspectionTypeClickedListener,
    WorkOrderInspectionStatusFilterAdapter.OnWorkOrderInspectionStatusClickedListener,
    PriorityFilterAdapter.OnPriorityTypeClickedListener,
    AssignedToUsersAdapter.AssignedToSelectedListener,
    PropertyFilterAdapter.PropertySelectedListener {

    // Created only by the matching set*FilterAdapter callback; the reset and click methods below
    // touch these without checking, so they rely on that callback having run first.
    private lateinit var priorityFilterAdapter: PriorityFilterAdapter
    private lateinit var typeFilterAdapter: WorkOrderInspectionTypeFilterAdapter
    private lateinit var statusFilterAdapter: WorkOrderInspectionStatusFilterAdapter

    private lateinit var assignedToUserAdapter: AssignedToUsersAdapter
    // The only adapter whose initialization is checked before use, in resetAllProperties through
    // isPropertyFilterAdapterInitialized.
    internal lateinit var propertyFilterAdapter: PropertyFilterAdapter

    lateinit var presenter: FiltersContract.Presenter
    // Assigned only in initializePreferenceFromIntent; if the intent carries no valid tab, it
    // stays unset and building the repository in onCreate throws.
    lateinit var preferenceForTab: PreferenceForTab
    // Assigned only through setPropertyIdsForDateType and read when the date type sheet opens, so
    // that call must come before the first date type tap.
    lateinit var propertyIds: IntArray

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filters)
        // Must run before the presenter and repository are built, because both take
        // preferenceForTab.
        initializePreferenceFromIntent()
        initializeUi()

        val view: FiltersContract.View = this@FiltersActivity
        val repository: FiltersContract.Repository = FiltersRepositoryImpl(preferenceForTab)
        presenter = FiltersPresenterImpl(view, preferenceForTab, repository)
        tvDateType.setOnBorderedTextViewClickListener {
            val dateTypeFragment = EFDateTypeFilterBottomSheet(preferenceForTab, presenter.dateTypeSelectedFilterOption, propertyIds)
            // Picking the option that is already selected does nothing; a new option stores its
            // id, enables the timing field and resets timing to ANYTIME, so a stale timing never
            // stays paired with a different date type.
            dateTypeFragment.dateTypeCompletionListener = object : EFDateTypeFilterBottomSheet.DateTypeCompletionListener { override fun onSelected(dateTypeFilterOptions: EFDateTypeFilterBottomSheet.DateTypeFilterOptions) {
                if (dateTypeFilterOptions != presenter.dateTypeSelectedFilterOption) {
                    presenter.setDateTypeId(dateTypeFilterOptions.value)
                    enableTimingTextView(true)
                    presenter.setTimeTypeId(EFTimeFilterBottomSheet.TimingFilterOptions.ANYTIME.value)
                }
            }}
            dateTypeFragment.show(supportFragmentManager)
        }

        tvTiming.setOnBorderedTextViewClickListener {
            // Timing can only be chosen after a date type exists; with no date type the tap is
            // ignored.
            if (presenter.dateTypeSelectedFilterOption != null) {
                val tfragment = EFTimeFilterBottomSheet(preferenceForTab, presenter.timingSelectedFilterOption)
                tfragment.timingCompletionListener = object : EFTimeFilterBottomSheet.TimingCompletionListener { override fun onSelected(timingFilterOptions: EFTimeFilterBottomSheet.TimingFilterOptions) {
                    presenter.setTimeTypeId(timingFilterOptions.value)
                }}
                tfragment.show(supportFragmentManager)
            }
        }

        // Leaves without calling setResult, so the caller gets the default cancelled result,
        // unlike closeScreen.
        toolBar.setNavigationOnClickListener {
            finish()
        }

        btnApply.setOnClickListener {
            presenter.onApplyFiltersClick()
        }

        tvResetFilters.setOnClickListener {
            presenter.onResetFiltersClick()
        }

        ivArrow.setOnClickListener {
            showHideAssignedToUsersList()
        }

        tvShowAssignableUsers.setOnClickListener {
            showHideAssignedToUsersList()
        }

        // Sends the adapter's full current user selection along with the new checkbox state, the
        // same pair onClick sends. Programmatic changes in resetAllAssignedToUser and
        // setUnAssignedToChecked also fire this listener when they change the state.
        cbUnassignedTasks.setOnCheckedChangeListener { _, isChecked ->
            presenter.setAssignedToUserIds(assignedToUserAdapter.getSelectedAssignableUserId(), isChecked)
        }

        // The start and end fields launch the same calendar with the same extras and request code
        // 1235, so onActivityResult cannot tell which field was tapped; the calendar returns both
        // bounds together.
        tvStartDate.setOnBorderedTextViewClickListener {
            val intent = Intent(EFApplication.currentActivityContext, CustomCalendarActivity::class.java)
            intent.putExtra("PreferenceForTab", preferenceForTab.ordinal)
            intent.putExtra("START_DATE_TIME_IN_MILLS", presenter.getStartDateTimeInMills())
            intent.putExtra("END_DATE_TIME_IN_MILLS", presenter.getEndDateTimeInMills())
            intent.putExtra("DATE_TYPE_VALUE", presenter.dateTypeSelectedFilterOption?.value)
            startActivityForResult(intent, 1235)
        }

        tvEndDate.setOnBorderedTextViewClickListener {
            val intent = Intent(EFApplication.currentActivityContext, CustomCalendarActivity::class.java)
            intent.putExtra("PreferenceForTab", preferenceForTab.ordinal)
            intent.putExtra("START_DATE_TIME_IN_MILLS", presenter.getStartDateTimeInMills())
            intent.putExtra("END_DATE_TIME_IN_MILLS", presenter.getEndDateTimeInMills())
            intent.putExtra("DATE_TYPE_VALUE", presenter.dateTypeSelectedFilterOption?.value)
            startActivityForResult(intent, 1235)
        }
    }

    // An empty array falls back to the properties stored in preferences, so [] becomes the saved
    // list, while [3, 7] is kept as given.
    override fun setPropertyIdsForDateType(propertyIds: IntArray) {
        if (propertyIds.isEmpty()) {
            this.propertyIds = getCurrentPropertiesFromPrefs()
        } else {
            this.propertyIds = propertyIds
        }
    }

    private fun initializePreferenceFromIntent() {
        // Missing extras give -1; when toPreferenceTab yields null for the value, the field is
        // left unassigned.
        intent.getIntExtra("PreferenceForTab", -1).toPreferenceTab()?.let {
            preferenceForTab = it
        }
    }

    private fun showHideAssignedToUsersList() {
        // Visibility is the toggle state: collapsing hides the list and turns the arrow to -90
        // degrees, while expanding turns it to 360, which looks the same as 0, and scrolls the
        // page to a fixed offset so the list comes into view.
        if (rvAssignedTo.visibility == View.VISIBLE) {
            rvAssignedTo.visibility = View.GONE
            ivArrow.rotation = -90F
            tvShowAssignableUsers.text = getString(R.string.show_assignable_users)
        } else {
            ivArrow.rotation = 360F
            rvAssignedTo.visibility = View.VISIBLE
            tvShowAssignableUsers.text = getString(R.string.hide_assignable_users)
            scrollView.scrollTo(0, 1050)
        }
    }

    override fun onResume() {
        super.onResume()
        // Set again on resume because the calendar intents are built from
        // EFApplication.currentActivityContext, which another screen may have replaced while this
        // one was in the background.
        EFApplication.currentActivityContext = this
    }

    /**
     * Initialize the ui
     */
    private fun initializeUi() {
        EFApplication.currentActivityContext = this
        tvDateType.removeMandatoryFieldIcon()
        tvTiming.removeMandatoryFieldIcon()
        tvStartDate.removeMandatoryFieldIcon()
        tvEndDate.removeMandatoryFieldIcon()

        // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        tvDateType.findViewById<EFTextView>(R.id.tvBorderedViewText).setTextSize(COMPLEX_UNIT_PX, resources.getDimension(R.dimen.s14sp))
        tvTiming.findViewById<EFTextView>(R.id.tvBorderedViewText).setTextSize(COMPLEX_UNIT_PX, resources.getDimension(R.dimen.s14sp))
        tvStartDate.findViewById<EFTextView>(R.id.tvBorderedViewText).setTextSize(COMPLEX_UNIT_PX, resources.getDimension(R.dimen.s14sp))
        tvEndDate.findViewById<EFTextView>(R.id.tvBorderedViewText).setTextSize(COMPLEX_UNIT_PX, resources.getDimension(R.dimen.s14sp))

        tvDateType.headerTitleToSmallCase()
        tvTiming.headerTitleToSmallCase()
        tvStartDate.headerTitleToSmallCase()
        tvEndDate.headerTitleToSmallCase()
    }

    override fun setHeaderTitle(title: String) {
        tvHeaderTitle.text = title
    }

    override fun setPriorityFilterAdapter(priorityList: ArrayList<PriorityFilterTypeRow>) {
        priorityFilterAdapter = PriorityFilterAdapter(priorityList, this)
        rvPriority.adapter = priorityFilterAdapter
    }

    override fun setStatusFilterAdapter(statusList: ArrayList<WorkOrderInspectionStatusFilterRow>) {
        statusFilterAdapter = WorkOrderInspectionStatusFilterAdapter(statusList, this)
        rvStatus.adapter = statusFilterAdapter
    }

    override fun setTypeFilterAdapter(typeList: ArrayList<WorkOrderInspectionFilterRow>) {
        typeFilterAdapter = WorkOrderInspectionTypeFilterAdapter(typeList, this)
        rvType.adapter = typeFilterAdapter
    }

    override fun setAssignedToFilterAdapter(assignedToUsers: ArrayList<ModelAssignedToUser>) {
        assignedToUserAdapter = AssignedToUsersAdapter(assignedToUsers, this)
        rvAssignedTo.adapter = assignedToUserAdapter
    }

    override fun setPropertyFilterAdapter(propertyList: ArrayList<ModelProperty>) {
        propertyFilterAdapter = PropertyFilterAdapter(propertyList, this)
        rvProperties.adapter = propertyFilterAdapter
    }

    override fun resetTypeSelectedList() {
        typeFilterAdapter.resetAllSelections()
    }

    override fun resetStatusSelectedList() {
        statusFilterAdapter.resetAllSelections()
    }

    override fun resetPrioritySelectedList() {
        priorityFilterAdapter.resetPrioritySelectedList()
    }

    override fun resetAllAssignedToUser() {
        // Clearing the checkbox here also triggers its change listener when it was checked, which
        // reports the just-reset selection to the presenter.
        assignedToUserAdapter.resetAllAssignedToUser()
        cbUnassignedTasks.isChecked = false
        setSelectedAssignedToUserCount("")
    }

    override fun resetAllProperties() {
        // Unlike the other reset methods, this tolerates the property adapter never having been
        // created.
        if (isPropertyFilterAdapterInitialized()) {
            propertyFilterAdapter.resetAllProperties()
        }
    }

    override fun setTotalAppliedFilters(count: Int) {
        // The count both picks the plural form and fills the number into the string.
        tvFiltersAppliedCount.text = resources.getQuantityString(R.plurals.filter, count, count)
    }

    override fun setDateType(value: String) {
        tvDateType.setTextToView(value)
    }

    override fun setTiming(value: String) {
        tvTiming.setTextToView(value)
    }

    override fun initializeAndShowPriorityGroup(isShow: Boolean) {
        // The layout manager is attached only when the group is shown and set to null when hidden,
        // so a hidden list has no layout.
        rvPriority.layoutManager = if (isShow) LinearLayoutManager(this, RecyclerView.HORIZONTAL, false) else null
        groupPriority.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun initializeAndShowStatusGroup(isShow: Boolean) {
        rvStatus.layoutManager = if (isShow) LinearLayoutManager(this, RecyclerView.HORIZONTAL, false) else null
        groupStatus.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun initializeAndShowTypeGroup(isShow: Boolean) {
        rvType.layoutManager = if (isShow) LinearLayoutManager(this, RecyclerView.HORIZONTAL, false) else null
        groupType.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun initializeAndShowAssignedToGroup(isShow: Boolean) {
        // Uses the wrap-content manager rather than a horizontal one, so the user list lays out
        // vertically inside the scroll view.
        rvAssignedTo.layoutManager = if (isShow) WrapContentLinearLayoutManager(this) else null
        groupAssignedTo.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun showStartEndDateGroup(isShow: Boolean) {
        groupStartEndDate.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun showPropertyGroup(isShow: Boolean) {
        groupProperty.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun closeScreen() {
        // Setting RESULT_OK before finishing separates an applied filter from leaving by the
        // toolbar, which sets no result.
        setResult(RESULT_OK)
        finish()
    }

    override fun setStartDate(startDate: String) {
        tvStartDate.setTextToView(startDate)
    }

    override fun setEndDate(endDate: String) {
        tvEndDate.setTextToView(endDate)
    }

    override fun enableTimingTextView(isEnable: Boolean) {
        // Only changes the field's click colour; whether the timing sheet opens is decided by the
        // null check in its click listener.
        if (isEnable) {
            tvTiming.enableClickColor()
        } else {
            tvTiming.disableClickColor()
        }
    }

    override fun onTypeClick(typeList: java.util.ArrayList<WorkOrderInspectionFilterRow>) {
        // Rebuilds the whole selection from the full row list on every click; for rows A
        // (selected), B and C (selected) the presenter receives [A.value, C.value]. It is wrapped
        // in ArrayList because filter and map return a read-only List.
        presenter.setType(ArrayList(typeList.filter { it.isSelected }.map { it.value }))
    }

    override fun onStatusClick(statusList: java.util.ArrayList<WorkOrderInspectionStatusFilterRow>) {
        presenter.setStatus(ArrayList(statusList.filter { it.isSelected }.map { it.value }))
    }

    override fun onPriorityClick(priorityList: java.util.ArrayList<PriorityFilterTypeRow>) {
        presenter.setPriorities(ArrayList(priorityList.filter { it.isSelected }.map { it.value }))
    }

    // The count argument is ignored; the presenter receives the adapter's full selected id list
    // together with the checkbox state.
    override fun onClick(selectedCount: Int) {
        presenter.setAssignedToUserIds(assignedToUserAdapter.getSelectedAssignableUserId(), cbUnassignedTasks.isChecked)
    }

    override fun onPropertyClick() {
        // Reads the complete selected id list from the adapter rather than tracking the single
        // changed row.
        presenter.setPropertyIds(propertyFilterAdapter.getSelectedPropertyIdList())
    }

    override fun setUnAssignedToChecked(isSelected: Boolean) {
        cbUnassignedTasks.isChecked = isSelected
    }

    override fun setUnassignedTaskTitle(title: String) {
        tvUnAssignedTask.text = title
    }

    override fun setSelectedAssignedToUserCount(text: String) {
        tvSelectedCount.text = text
    }

    override fun showResetFiltersButton(isShow: Boolean) {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // filters are cleared.
        tvResetFilters.visibility = if (isShow) View.VISIBLE else View.INVISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK with data from the calendar is used. Missing extras fall back to
        // CREATED for the date type and -1 for either bound. A cancelled calendar leaves every
        // stored value as it was.
        if (requestCode == 1235) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                presenter.setDateTypeId(data.getIntExtra("DATE_TYPE_VALUE", DateTypeFilterOptions.CREATED.value))
                presenter.setStartDateTimeInMills(data.getLongExtra("START_DATE_TIME_IN_MILLS", -1))
                presenter.setEndDateTimeInMills(data.getLongExtra("END_DATE_TIME_IN_MILLS", -1))
                // The applied filter count is recalculated after both bounds are stored, so it
                // reflects the new dates together.
                presenter.setTotalAppliedFilters()
            }
        }
    }

    // Checks the lateinit backing field through its property reference, avoiding the exception
    // that reading an unset lateinit would throw.
    private fun isPropertyFilterAdapterInitialized() = this::propertyFilterAdapter.isInitialized
}
