/*
 * Holds a user's list filter selections as mutable fields, where -1 or an empty list means "not
 * set", and turns them into three views: a count of applied filters, a FilterData request with
 * comma-joined id strings, and display chips for WorkOrdersFilterAdapter. A set reference id
 * overrides the rest when counting and building chips, but getFilterData still sends the other set
 * fields next to it. The PreferenceForTab argument decides how the unit and status selections are
 * sent or labelled. Unit, status, priority, property and assignee names for chips are read through
 * the DAOs each time prepareFilterData runs, so they reflect current stored data.
 */
package com.eldevo.facilities.models

import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.WorkOrderInspectionStatusFilterAdapter
import com.eldevo.facilities.adapters.WorkOrderInspectionTypeFilterAdapter
import com.eldevo.facilities.adapters.WorkOrdersFilterAdapter
import com.eldevo.facilities.models.unit.UnitDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderPriorityDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderStatusDao
import com.eldevo.facilities.network.request.FilterData
import com.eldevo.facilities.ui.KeyValueModel
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.getTextFromResourceId
import com.eldevo.facilities.utils.toWellFormattedDate
import java.util.TimeZone
import kotlin.collections.ArrayList

/**
 * Id and timing fields use -1 as the unset marker, and each list is unset when empty; buildingIds
 * and templateIds carry their display names so chips need no lookup, while the other lists hold
 * bare ids.
 */
data class FiltersCriteria(
    var referenceId: Long = -1,
    var propertyUnitUnitSpaceId: Long = -1,
    var dateTypeId: Int = -1,
    var timingId: Int = -1,
    var startDateTimeInMills: Long = -1,
    var endDateDateTimeInMills: Long = -1,
    var statusIds: ArrayList<Int> = arrayListOf(),
    var priorityIds: ArrayList<Int> = arrayListOf(),
    var typeIds: ArrayList<Int> = arrayListOf(),
    var assignedToUserIds: ArrayList<Int> = arrayListOf(),
    var propertyIds: ArrayList<Int> = arrayListOf(),
    var buildingIds: ArrayList<KeyValueModel> = arrayListOf(),
    var templateIds: ArrayList<Pair<Int, String>> = arrayListOf(),
) {

    /**
     * Each list counts once however many ids it holds, and a set reference id makes the result
     * exactly 1; for example referenceId 5 with statusIds [1, 2] gives 1, while no reference id,
     * statusIds [1, 2] and priorityIds [3] gives 2.
     */
    fun getTotalAppliedFilters(): Int {
        var count = 0
        if (referenceId != -1L) {
            count++
        } else {
            if (propertyUnitUnitSpaceId != -1L) count++
            if (dateTypeId != -1 && timingId != -1 && (timingId != EFTimeFilterBottomSheet.TimingFilterOptions.CUSTOM_RANGE.value || (startDateTimeInMills != -1L && endDateDateTimeInMills != -1L)))
                count++
            if (priorityIds.isNotEmpty()) count++
            if (statusIds.isNotEmpty()) count++
            if (typeIds.isNotEmpty()) count++
            if (assignedToUserIds.isNotEmpty()) count++
            if (propertyIds.isNotEmpty()) count++
            if (templateIds.isNotEmpty()) count++
            if (buildingIds.isNotEmpty()) count++
        }

        return count
    }

    /**
     * Fresh lists are assigned instead of clearing the old ones, so any list previously read from
     * this object keeps its contents.
     */
    fun setAllFiltersToDefault() {
        this.referenceId = -1
        this.propertyUnitUnitSpaceId = -1
        this.dateTypeId = -1
        this.timingId = -1
        this.startDateTimeInMills = -1
        this.endDateDateTimeInMills = -1
        this.statusIds = arrayListOf()
        this.priorityIds = arrayListOf()
        this.typeIds = arrayListOf()
        this.assignedToUserIds = arrayListOf()
        this.propertyIds = arrayListOf()
        this.buildingIds = arrayListOf()
        this.templateIds = arrayListOf()
    }

    /**
     * Fields of FilterData are only assigned when the matching selection is set, so unset filters
     * keep whatever FilterData defaults to; with a null tab the unit selection is not sent at all.
     */
    fun getFilterData(
        isCurrentPropertyHasInspectionPermission: Boolean = false,
        preferenceForTab: PreferenceForTab? = null
    ): FilterData {
        val filterData = FilterData()
        if (referenceId != -1L) filterData.referenceNumber = "$referenceId"
        if (preferenceForTab == PreferenceForTab.WORK_ORDERS) {
            if (propertyUnitUnitSpaceId != -1L) {
                // On the work orders tab the unit is sent as a search keyword by its unit number,
                // and nothing is sent if the unit is not found or has an empty number.
                UnitDao.fetchUnitFor(propertyUnitUnitSpaceId)?.apply {
                    if (unitNumber.isNotEmpty()) filterData.searchKeyword = unitNumber
                }
            }
        } else if (preferenceForTab == PreferenceForTab.INSPECTIONS) {
            if (propertyUnitUnitSpaceId != -1L)
                // On the inspections tab the unit is sent by its property unit id, plus its unit
                // space id only when that id is positive.
                UnitDao.fetchUnitFor(propertyUnitUnitSpaceId).also { unit ->
                    if (unit != null) filterData.propertyUnitIds = "${unit.propertyUnitId}"
                    if (unit != null && unit.unitSpaceId > 0) filterData.unitSpaceIds =
                        "${unit.unitSpaceId}"
                }
        }

        // An empty list joins to an empty string, which the check skips; [3, 7] becomes "3,7".
        propertyIds.joinToString(",").also {
            if (it.isNotEmpty()) filterData.propertyIds = it
        }
        typeIds.joinToString(",").also {
            if (it.isNotEmpty()) filterData.maintenanceRequestTypes = it
        }
        assignedToUserIds.joinToString(",").also {
            if (it.isNotEmpty()) filterData.assignedEmployees = it
        }
        priorityIds.joinToString(",").also {
            if (it.isNotEmpty()) filterData.maintenancePriorities = it
        }
        statusIds.joinToString(",").also {
            // Status ids go to the inspection status field only on the inspections tab; every
            // other tab, including null, sends them as maintenance statuses.
            if (it.isNotEmpty()) if (preferenceForTab == PreferenceForTab.INSPECTIONS)
                filterData.inspectionStatusIds = it
            else
                filterData.maintenanceStatuses = it
        }
        // The date type is sent as its option text, the timing as its raw id.
        if (dateTypeId != -1) filterData.dateType =
            EFDateTypeFilterBottomSheet.DateTypeFilterOptions.fromInt(dateTypeId).dateTypeFilterOptionsText
        if (timingId != -1) filterData.interval = timingId
        // Start and end dates are sent only as a pair, formatted as MM_DD_YY in the device's
        // default time zone, whatever timing is selected.
        if (startDateTimeInMills != -1L && endDateDateTimeInMills != -1L) {
            filterData.startDate = startDateTimeInMills.toWellFormattedDate(
                TimeZone.getDefault().id,
                EFConstants.MM_DD_YY
            )
            filterData.endDate = endDateDateTimeInMills.toWellFormattedDate(
                TimeZone.getDefault().id,
                EFConstants.MM_DD_YY
            )
        }
        // Inspections are included only when the caller reports permission and the inspections
        // type value is among the selected type ids.
        if (isCurrentPropertyHasInspectionPermission && isInspectionTypeInList()) {
            filterData.isIncludeInspection = true
        }
        // Only the template ids are sent; the names in the pairs are used for chips.
        val templateIds = this.templateIds.map { it.first }
        templateIds.joinToString(",").also {
            if (it.isNotEmpty()) filterData.maintenanceTemplateIds = it
        }
        return filterData
    }

    /**
     * Linear scan of typeIds that returns on the first match with the inspections type value.
     */
    private fun isInspectionTypeInList(): Boolean {
        typeIds.forEach {
            if (it == WorkOrderInspectionTypeFilterAdapter.WorkOrderInspectionFilterType.INSPECTIONS.value)
                return true
        }
        return false
    }

    /**
     * Chips come out in a fixed order: unit, type, status, date, priority, property, assignee,
     * template, building. A list with more than one id shows the "multiple" string, and a single
     * id shows its looked-up name, or empty text when the lookup returns null.
     */
    fun prepareFilterData(preferenceForTab: PreferenceForTab): ArrayList<WorkOrdersFilterAdapter.FilterModel> {

        val filterKeyValues = arrayListOf<WorkOrdersFilterAdapter.FilterModel>()
        // If reference ID is  not -1 then only one filter will be applied for that
        if (referenceId != -1L) return filterKeyValues

        if (propertyUnitUnitSpaceId != -1L) {
            UnitDao.fetchUnitFor(propertyUnitUnitSpaceId)?.apply {
                // A unit with a space number is labelled as unit and space, for example "101" and
                // "B" give "101 - B".
                var value = (if (spaceNumber.isEmpty()) unitNumber else "$unitNumber - $spaceNumber")
                filterKeyValues.add(
                    WorkOrdersFilterAdapter.FilterModel(
                        UserLocalPreferenceKeys.PROPERTY_UNIT_UNIT_SPACE_ID,
                        UserLocalPreferenceKeys.PROPERTY_UNIT_UNIT_SPACE_ID.value,
                        value
                    )
                )
            }
        }
        if (typeIds.isNotEmpty()) {
            val value = if (typeIds.count() > 1) getTextFromResourceId(R.string.multiple)
            else WorkOrderInspectionTypeFilterAdapter.WorkOrderInspectionFilterType.fromInt(typeIds[0]).workOrderInspectionFilterTypeText
            filterKeyValues.add(
                WorkOrdersFilterAdapter.FilterModel(
                    UserLocalPreferenceKeys.TYPE,
                    UserLocalPreferenceKeys.TYPE.value,
                    value
                )
            )
        }
        if (statusIds.isNotEmpty()) {
            val statusValue = if (statusIds.count() > 1) getTextFromResourceId(R.string.multiple)
            else {
                when (preferenceForTab) {
                    PreferenceForTab.WORK_ORDERS -> {
                        // Any IndexOutOfBoundsException raised while fetching the status name
                        // leaves the chip with empty text.
                        try {
                            WorkOrderStatusDao.fetchStatusName(statusIds[0])
                        } catch (ex: IndexOutOfBoundsException) {
                            ""
                        }
                    }
                    PreferenceForTab.INSPECTIONS -> {
                        // Inspection status text comes from the adapter's status enum; tabs other
                        // than these two get empty text.
                        WorkOrderInspectionStatusFilterAdapter.WorkOrderInspectionStatusFilterType.fromInt(
                            statusIds[0],
                            false
                        ).getWorkOrderInspectionStatusFilterTypeText()
                    }
                    else -> {
                        ""
                    }
                }
            }
            filterKeyValues.add(
                WorkOrdersFilterAdapter.FilterModel(
                    UserLocalPreferenceKeys.STATUS,
                    UserLocalPreferenceKeys.STATUS.value,
                    statusValue
                )
            )
        }
        // Unlike the count, this chip is added whenever a date type is set, even if timing or
        // custom range bounds are not; its second argument is the date type text rather than a
        // preference key value.
        if (dateTypeId != -1) {
            val dateTypeText =
                EFDateTypeFilterBottomSheet.DateTypeFilterOptions.fromInt(dateTypeId).dateTypeFilterOptionsText
            val timingText =
                EFTimeFilterBottomSheet.TimingFilterOptions.fromInt(timingId).getTimingFilterOptionText()
            filterKeyValues.add(
                WorkOrdersFilterAdapter.FilterModel(
                    UserLocalPreferenceKeys.DATE_TYPE,
                    dateTypeText,
                    timingText
                )
            )
        }
        if (priorityIds.isNotEmpty()) {
            val value = if (priorityIds.count() > 1) getTextFromResourceId(R.string.multiple)
            else {
                (WorkOrderPriorityDao.fetchPriorityName(priorityIds[0])?.priorityName ?: "")
            }

            filterKeyValues.add(
                WorkOrdersFilterAdapter.FilterModel(
                    UserLocalPreferenceKeys.PRIORITY,
                    UserLocalPreferenceKeys.PRIORITY.value,
                    value
                )
            )
        }

        if (propertyIds.isNotEmpty()) {
            val value = if (propertyIds.count() > 1) getTextFromResourceId(R.string.multiple)
            else {
                // A property missing from local storage gives an empty label.
                PropertyDao.fetchPropertyFor(propertyIds[0])?.propertyName ?: ""
            }

            filterKeyValues.add(
                WorkOrdersFilterAdapter.FilterModel(
                    UserLocalPreferenceKeys.PROPERTY,
                    UserLocalPreferenceKeys.PROPERTY.value,
                    value
                )
            )
        }

        if (assignedToUserIds.isNotEmpty()) {
            val value = if (assignedToUserIds.count() > 1) getTextFromResourceId(R.string.multiple)
            else {
                // The assignee is looked up by id alone, and a missing user gives an empty label.
                AssignedToUsersDao.fetchAssignedToUserByOnlyId(assignedToUserIds[0])?.nameFull
                    ?: ""
            }

            filterKeyValues.add(
                WorkOrdersFilterAdapter.FilterModel(
                    UserLocalPreferenceKeys.ASSIGNED_TO,
                    UserLocalPreferenceKeys.ASSIGNED_TO.value,
                    value
                )
            )
        }

        if (templateIds.isNotEmpty()) {
            val value = if (templateIds.count() > 1) getTextFromResourceId(R.string.multiple)
            else {
                // The template label is the name stored alongside the id, so no lookup is made.
                templateIds[0].second
            }

            filterKeyValues.add(
                WorkOrdersFilterAdapter.FilterModel(
                    UserLocalPreferenceKeys.TEMPLATE,
                    UserLocalPreferenceKeys.TEMPLATE.value,
                    value
                )
            )
        }
        if (buildingIds.isNotEmpty()) {
            val value = if (buildingIds.count() > 1) getTextFromResourceId(R.string.multiple)
            else {
                // The building label is the stored model's name.
                buildingIds[0].name
            }
            filterKeyValues.add(
                WorkOrdersFilterAdapter.FilterModel(
                    UserLocalPreferenceKeys.BUILDING,
                    UserLocalPreferenceKeys.BUILDING.value,
                    value
                )
            )
        }
        return filterKeyValues
    }
}
