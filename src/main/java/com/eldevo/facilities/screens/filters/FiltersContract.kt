/*
 * Defines the view-presenter-repository contract for the work order and task filter screen. The
 * View receives titles, the applied-filter count, and, for each filter group, reset, show and
 * adapter calls, along with date and timing text fields. The Presenter takes selections as Int id
 * lists per group, date and timing choices as Int ids, and start and end times as Long
 * milliseconds, and handles the reset and apply actions. The Repository supplies stored
 * preferences and the default option rows for one tab, as FiltersRepositoryImpl shows.
 */
package com.eldevo.facilities.screens.filters

import com.eldevo.facilities.adapters.PriorityFilterAdapter.PriorityFilterTypeRow
import com.eldevo.facilities.adapters.WorkOrderInspectionStatusFilterAdapter.WorkOrderInspectionStatusFilterRow
import com.eldevo.facilities.adapters.WorkOrderInspectionTypeFilterAdapter.WorkOrderInspectionFilterRow
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet

interface FiltersContract {

    /**
     * Type, status, priority and assigned-to each have a reset call, an initializeAndShow call and
     * an adapter setter. The property group has only a show call and an adapter setter.
     */
    interface View {
        fun setHeaderTitle(title: String)
        fun setUnassignedTaskTitle(title: String)
        fun setTotalAppliedFilters(count: Int)
        fun resetAllProperties()
        fun resetTypeSelectedList()
        fun initializeAndShowTypeGroup(isShow: Boolean)
        fun setTypeFilterAdapter(typeList: ArrayList<WorkOrderInspectionFilterRow>)
        fun resetStatusSelectedList()
        fun initializeAndShowStatusGroup(isShow: Boolean)
        fun setStatusFilterAdapter(statusList: ArrayList<WorkOrderInspectionStatusFilterRow>)
        fun resetPrioritySelectedList()
        fun initializeAndShowPriorityGroup(isShow: Boolean)
        fun setPriorityFilterAdapter(priorityList: ArrayList<PriorityFilterTypeRow>)
        fun setAssignedToFilterAdapter(assignedToUsers: ArrayList<com.eldevo.facilities.models.ModelAssignedToUser>)
        fun resetAllAssignedToUser()
        fun setUnAssignedToChecked(isSelected: Boolean)
        fun initializeAndShowAssignedToGroup(isShow: Boolean)
        fun setSelectedAssignedToUserCount(text: String)
        fun showPropertyGroup(isShow: Boolean)
        fun setPropertyFilterAdapter(propertyList: ArrayList<com.eldevo.facilities.models.ModelProperty>)
        fun setPropertyIdsForDateType(propertyIds: IntArray)
        fun setDateType(value: String)
        fun setTiming(value: String)
        fun setStartDate(startDate: String)
        fun setEndDate(endDate: String)
        fun showResetFiltersButton(isShow: Boolean)
        fun enableTimingTextView(isEnable: Boolean)
        fun showStartEndDateGroup(isShow: Boolean)
        fun closeScreen()
    }

    /**
     * Start and end times are exposed as getter and setter pairs in milliseconds. The selected
     * date-type and timing options are nullable properties.
     */
    interface Presenter {
        fun setTotalAppliedFilters()
        fun setType(typeValue: ArrayList<Int>)
        fun setStatus(statusValue: ArrayList<Int>)
        fun setPriorities(priorityValue: ArrayList<Int>)
        fun setAssignedToUserIds(assignedToUsers: ArrayList<Int>, isSelected: Boolean)
        fun setPropertyIds(propertyIds: ArrayList<Int>)
        fun setDateTypeId(dateTypeValue: Int)
        fun setTimeTypeId(timeTypeValue: Int)
        fun getStartDateTimeInMills(): Long
        fun setStartDateTimeInMills(startDateTimeInMills: Long)
        fun getEndDateTimeInMills(): Long
        fun setEndDateTimeInMills(endDateTimeInMills: Long)
        fun onResetFiltersClick()
        fun onApplyFiltersClick()
        val dateTypeSelectedFilterOption: EFDateTypeFilterBottomSheet.DateTypeFilterOptions?
        val timingSelectedFilterOption: EFTimeFilterBottomSheet.TimingFilterOptions?
        fun hasInspectionManagerContract(): Boolean
    }

    /**
     * Read-only data for one tab: saved preferences, the permission check, and the default type,
     * status, priority, assignee and property lists.
     */
    interface Repository {
        /**
         * Every value comes back as a String, keyed by UserLocalPreferenceKeys.
         */
        val allPreferencesForTab: MutableMap<UserLocalPreferenceKeys, String>
        fun hasInspectionManagerContract(): Boolean
        val defaultTypesForTab: ArrayList<WorkOrderInspectionFilterRow>
        val defaultStatusForTab: ArrayList<WorkOrderInspectionStatusFilterRow>
        val defaultPrioritiesForTab: ArrayList<PriorityFilterTypeRow>
        val allAssignedToUsersForTab: ArrayList<ModelAssignedToUser>
        val selectedPropertyList: List<ModelProperty>
    }
}
