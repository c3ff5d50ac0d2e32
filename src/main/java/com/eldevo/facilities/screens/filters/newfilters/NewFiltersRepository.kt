/*
 * Builds the default choices for a tab's filter sheet (types, statuses and priorities) from local
 * DAOs, turns stored ids back into display text, and saves the chosen filters as local preferences
 * keyed by the logged-in user and the current tab. preferenceForTab must be assigned before any
 * other call, because every query and preference key reads it. applyFilters handles each filter
 * section separately: it writes a key when the criteria carry a value and deletes that key when
 * they don't, so a cleared section leaves no old value behind. fetchFilterData then resets the
 * property loader and starts a differential load for the chosen properties.
 */
package com.eldevo.facilities.screens.filters.newfilters

import com.eldevo.facilities.adapters.PriorityFilterAdapter
import com.eldevo.facilities.adapters.WorkOrderInspectionStatusFilterAdapter
import com.eldevo.facilities.adapters.WorkOrderInspectionTypeFilterAdapter
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.models.AssignedToUsersDao
import com.eldevo.facilities.models.FiltersCriteria
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.PreferenceForTab.INSPECTIONS
import com.eldevo.facilities.models.PreferenceForTab.MY_TASKS
import com.eldevo.facilities.models.PreferenceForTab.NONE
import com.eldevo.facilities.models.PreferenceForTab.WORK_ORDERS
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.UserLocalPreferencesDao
import com.eldevo.facilities.models.unit.UnitDao
import com.eldevo.facilities.models.workorder.picklist.Building
import com.eldevo.facilities.models.workorder.picklist.BuildingDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderPriorityDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderStatusDao
import com.eldevo.facilities.network.SyncType
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet
import com.eldevo.facilities.utils.getLoggedInUserId
import com.eldevo.facilities.utils.isHavingInspectionModulePermission
import com.google.gson.Gson

import java.sql.SQLException
import java.util.Locale

import javax.inject.Inject

/**
 * Holds no state of its own apart from preferenceForTab, so one instance serves one tab at a time,
 * and changing that field switches every later read and write to the other tab's preferences.
 */
class NewFiltersRepository @Inject constructor() {

    /**
     * Declared lateinit, so any method called before this is set throws
     * UninitializedPropertyAccessException instead of falling back to a default tab.
     */
    lateinit var preferenceForTab: PreferenceForTab

    /**
     * Returns every stored preference row for the logged-in user in the current tab, which the
     * filter screen can use to restore its previous selections.
     */
    fun getAllPreferencesForTab() =
        UserLocalPreferencesDao.fetchAllUserPreferencesFor(getLoggedInUserId(), preferenceForTab)

    /**
     * Builds the type rows for a work-order tab in a fixed order: make-ready, service request,
     * then recurring. Inspections and NONE get an empty list, so the caller must cope with no type
     * rows at all.
     */
    fun getDefaultTypesForTab(): ArrayList<WorkOrderInspectionTypeFilterAdapter.WorkOrderInspectionFilterRow> {
        val defaultTypesCollection = arrayListOf<WorkOrderInspectionTypeFilterAdapter.WorkOrderInspectionFilterRow>()
        when (preferenceForTab) {
            WORK_ORDERS, MY_TASKS -> {
                defaultTypesCollection.add(WorkOrderInspectionTypeFilterAdapter.WorkOrderInspectionFilterType.MAKE_READY.toWorkOrderInspectionFilterRow(isForWorkOrder = true))
                defaultTypesCollection.add(WorkOrderInspectionTypeFilterAdapter.WorkOrderInspectionFilterType.SERVICE_REQUEST.toWorkOrderInspectionFilterRow(isForWorkOrder = true))
                defaultTypesCollection.add(WorkOrderInspectionTypeFilterAdapter.WorkOrderInspectionFilterType.RECURRING.toWorkOrderInspectionFilterRow(isForWorkOrder = true))
                // The inspections type is offered only on MY_TASKS when the user has the
                // inspection permission, and it is not flagged as a work-order type like the other three.
                if (preferenceForTab == MY_TASKS && hasInspectionManagerContract()) {
                    defaultTypesCollection.add(WorkOrderInspectionTypeFilterAdapter.WorkOrderInspectionFilterType.INSPECTIONS.toWorkOrderInspectionFilterRow())
                }
            }
            INSPECTIONS, NONE -> {}
        }
        return defaultTypesCollection
    }


    /**
     * For work-order tabs, gathers the published statuses of every currently selected property in
     * property-name order. For the other tabs it uses the enum statuses that are not flagged for
     * work orders, because isForWorkOrder is always false in that branch.
     */
    fun getDefaultStatusForTab(): ArrayList<WorkOrderInspectionStatusFilterAdapter.WorkOrderInspectionStatusFilterRow> {
        var defaultStatusCollection =
            arrayListOf<WorkOrderInspectionStatusFilterAdapter.WorkOrderInspectionStatusFilterRow>()
        val isForWorkOrder: Boolean =
            when (preferenceForTab) {
                WORK_ORDERS, MY_TASKS -> true
                INSPECTIONS, NONE -> false
            }
        if (isForWorkOrder) {
            PropertyDao.fetchCurrentSelectedProperties(propertyNameAscending = true)
                .forEach { modelProperty ->
                    WorkOrderStatusDao.fetchAllSortedAndPublishedStatuses(modelProperty.propertyId)
                        .asSequence()
                        .forEach { modelWorkOrderStatus ->
                            val newStatus =
                                WorkOrderInspectionStatusFilterAdapter.WorkOrderInspectionStatusFilterRow(
                                    modelWorkOrderStatus.statusName,
                                    modelWorkOrderStatus.companyStatusId,
                                    false,
                                    modelWorkOrderStatus.statusTypeId
                                )
                            defaultStatusCollection.add(newStatus)
                        }
                }
            // Removes duplicates by value before sorting, so the row from the first property in
            // name order wins. For example, two properties that both publish company status id 5
            // produce one row. The upper-cased title makes the sort ignore case.
            val sortedStatuses = defaultStatusCollection.distinctBy { it.value }
                .sortedBy { it.statusTitle!!.uppercase(Locale.getDefault()) }
            // Both branches yield an ArrayList, so an empty list comes back when no selected
            // property has a published status.
            defaultStatusCollection = if (sortedStatuses.isNotEmpty()) sortedStatuses.toCollection(
                ArrayList()
            )
            else arrayListOf()
        } else WorkOrderInspectionStatusFilterAdapter.WorkOrderInspectionStatusFilterType.values()
            .forEach { status ->
                if (isForWorkOrder == status.isForWorkOrder) {
                    defaultStatusCollection.add(status.toWorkOrderInspectionStatusFilterRow())
                }
            }
        return defaultStatusCollection
    }

    /**
     * An empty selectedPropertyIdList falls back to the currently selected properties in ascending
     * name order. A non-empty list is used as given, in the caller's order, and only on work-order
     * tabs.
     */
    fun getDefaultPrioritiesForTab(selectedPropertyIdList: ArrayList<Int>): ArrayList<PriorityFilterAdapter.PriorityFilterTypeRow> {
        val defaultPriorityCollection = arrayListOf<PriorityFilterAdapter.PriorityFilterTypeRow>()
        when (preferenceForTab) {
            WORK_ORDERS, MY_TASKS -> {
                if (selectedPropertyIdList.size > 0) {
                    selectedPropertyIdList.forEach { id ->
                        WorkOrderPriorityDao.fetchAllSortedAndPublishedPriority(id)
                            .asSequence()
                            .forEach { modelWorkOrderPriority ->
                                val newPriority =
                                    PriorityFilterAdapter.PriorityFilterTypeRow(
                                        modelWorkOrderPriority.priorityName,
                                        modelWorkOrderPriority.companyPriorityId,
                                        false,
                                        modelWorkOrderPriority.priorityTypeId
                                    )
                                defaultPriorityCollection.add(newPriority)
                            }
                    }
                } else {
                    PropertyDao.fetchCurrentSelectedProperties(propertyNameAscending = true)
                        .forEach { modelProperty ->
                            WorkOrderPriorityDao.fetchAllSortedAndPublishedPriority(modelProperty.propertyId)
                                .asSequence()
                                .forEach { modelWorkOrderPriority ->
                                    val newPriority =
                                        PriorityFilterAdapter.PriorityFilterTypeRow(
                                            modelWorkOrderPriority.priorityName,
                                            modelWorkOrderPriority.companyPriorityId,
                                            false,
                                            modelWorkOrderPriority.priorityTypeId
                                        )
                                    defaultPriorityCollection.add(newPriority)
                                }
                        }
                }
            }
            INSPECTIONS, NONE -> {
            }
        }
        // Unlike statuses, priorities are de-duplicated by title after sorting, and sortedBy is
        // stable. So property A's "High" (id 10) and property B's "High" (id 22) collapse into one
        // row carrying id 10. The title match is case-sensitive, so "High" and "high" both stay.
        val sortedPriorities = defaultPriorityCollection.sortedBy { it.priorityTitle!!.uppercase(Locale.getDefault()) }
            .distinctBy { it.priorityTitle }
        return if (sortedPriorities.isNotEmpty()) sortedPriorities.toCollection(ArrayList())
        else arrayListOf()
    }

    /**
     * Returns an empty string rather than null when no property matches the id.
     */
    fun getPropertyNameFor(propertyId: Int): String =
        PropertyDao.fetchPropertyFor(propertyId)?.propertyName ?: ""

    /**
     * Despite the name, returns the full property models for the ids, not just their names.
     */
    fun getPropertyNameFor(propertyIds: ArrayList<Int>): List<ModelProperty> =
        PropertyDao.fetchPropertyFor(propertyIds)

    /**
     * Passes the DAO's SQLException on to the caller instead of catching it.
     */
    @Throws(SQLException::class)
    fun getPropertyBuildingNameFor(propertyIds: IntArray): List<Building> =
        BuildingDao.fetchAllPropertyBuildingsFor(propertyIds)


    /**
     * Returns an empty string when no assignable user matches the id.
     */
    fun getUserNameFor(userId: Int): String =
        AssignedToUsersDao.fetchAssignedToUserByOnlyId(userId)?.nameFull ?: ""

    /**
     * Saves the criteria section by section. Each section either overwrites its key or deletes it,
     * so calling this twice with the same criteria leaves the same stored state.
     */
    fun applyFilters(filtersCriteria: FiltersCriteria, isForUnit: Boolean) {
        // delete all preferences for this tab when no filters are applied
        if (filtersCriteria.getTotalAppliedFilters() == 0 && !hasInspectionManagerContract()) {
            UserLocalPreferencesDao.deleteAllUserLocalPreferenceFor(getLoggedInUserId(), preferenceForTab)
            return
        }

        // Update unit and reference id in preferences
        if (isForUnit) {
            UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
                getLoggedInUserId(),
                UserLocalPreferenceKeys.REFERENCE_NUMBER,
                preferenceForTab
            )
            // -1L marks "no unit chosen", in which case the stored unit id is removed.
            if (filtersCriteria.propertyUnitUnitSpaceId != -1L) {
                // We are adding any valid property unit space id
                UserLocalPreferencesDao.updatePreferenceValueFor(
                    getLoggedInUserId(),
                    UserLocalPreferenceKeys.PROPERTY_UNIT_UNIT_SPACE_ID,
                    preferenceForTab,
                    filtersCriteria.propertyUnitUnitSpaceId.toString()
                )
            } else UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
                getLoggedInUserId(),
                UserLocalPreferenceKeys.PROPERTY_UNIT_UNIT_SPACE_ID,
                preferenceForTab
            )
        } else if (filtersCriteria.referenceId != -1L) {
            UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
                getLoggedInUserId(),
                UserLocalPreferenceKeys.PROPERTY_UNIT_UNIT_SPACE_ID,
                preferenceForTab
            )
            // We are adding any valid reference id
            UserLocalPreferencesDao.updatePreferenceValueFor(
                getLoggedInUserId(),
                UserLocalPreferenceKeys.REFERENCE_NUMBER,
                preferenceForTab,
                filtersCriteria.referenceId.toString()
            )
        }
        // Update date filter in preferences
        if (filtersCriteria.dateTypeId != -1 && filtersCriteria.timingId != -1) {
            // A custom range also needs both start and end times. If either is -1, the whole date
            // section is deleted instead of saving type and timing without bounds.
            if (filtersCriteria.timingId == EFTimeFilterBottomSheet.TimingFilterOptions.CUSTOM_RANGE.value) {
                if (filtersCriteria.startDateTimeInMills != -1L && filtersCriteria.endDateDateTimeInMills != -1L) {
                    // We are adding date type, timing, start date and end date for custom range
                    UserLocalPreferencesDao.updatePreferenceValueFor(getLoggedInUserId(), UserLocalPreferenceKeys.DATE_TYPE, preferenceForTab, filtersCriteria.dateTypeId.toString())
                    UserLocalPreferencesDao.updatePreferenceValueFor(getLoggedInUserId(), UserLocalPreferenceKeys.TIMING, preferenceForTab, filtersCriteria.timingId.toString())
                    UserLocalPreferencesDao.updatePreferenceValueFor(getLoggedInUserId(), UserLocalPreferenceKeys.START_DATE, preferenceForTab, filtersCriteria.startDateTimeInMills.toString())
                    UserLocalPreferencesDao.updatePreferenceValueFor(getLoggedInUserId(), UserLocalPreferenceKeys.END_DATE, preferenceForTab, filtersCriteria.endDateDateTimeInMills.toString())
                } else deleteDateTypeFilterSection()
            } else {
                // We are adding date type and timing
                UserLocalPreferencesDao.updatePreferenceValueFor(getLoggedInUserId(), UserLocalPreferenceKeys.DATE_TYPE, preferenceForTab, filtersCriteria.dateTypeId.toString())
                UserLocalPreferencesDao.updatePreferenceValueFor(getLoggedInUserId(), UserLocalPreferenceKeys.TIMING, preferenceForTab, filtersCriteria.timingId.toString())
                // Delete startDate and endDate preferences
                UserLocalPreferencesDao.deleteUserLocalPreferenceFor(getLoggedInUserId(), UserLocalPreferenceKeys.START_DATE, preferenceForTab)  // We are deleting start date
                UserLocalPreferencesDao.deleteUserLocalPreferenceFor(getLoggedInUserId(), UserLocalPreferenceKeys.END_DATE, preferenceForTab)  // We are deleting end date
            }
        } else deleteDateTypeFilterSection()

        // Update status in preferences

        when (preferenceForTab) {
            WORK_ORDERS, MY_TASKS -> {
                when {
                    // On MY_TASKS this runs only without the inspection permission. With the
                    // permission, no branch of this inner when matches, so the stored STATUS key
                    // is neither updated nor deleted.
                    preferenceForTab == MY_TASKS && !hasInspectionManagerContract() -> {
                        if (filtersCriteria.statusIds.isEmpty()) UserLocalPreferencesDao.deleteUserLocalPreferenceFor(getLoggedInUserId(), UserLocalPreferenceKeys.STATUS, preferenceForTab)
                        else UserLocalPreferencesDao.updatePreferenceValueFor(getLoggedInUserId(), UserLocalPreferenceKeys.STATUS, preferenceForTab, filtersCriteria.statusIds.joinToString())
                    }
                    preferenceForTab == WORK_ORDERS -> {
                        if (filtersCriteria.statusIds.isEmpty()) UserLocalPreferencesDao.deleteUserLocalPreferenceFor(getLoggedInUserId(), UserLocalPreferenceKeys.STATUS, preferenceForTab)
                        else UserLocalPreferencesDao.updatePreferenceValueFor(getLoggedInUserId(), UserLocalPreferenceKeys.STATUS, preferenceForTab, filtersCriteria.statusIds.joinToString())
                    }
                }
            }
            INSPECTIONS -> {
                if (filtersCriteria.statusIds.isEmpty()) UserLocalPreferencesDao.deleteUserLocalPreferenceFor(getLoggedInUserId(), UserLocalPreferenceKeys.STATUS, preferenceForTab)
                else UserLocalPreferencesDao.updatePreferenceValueFor(getLoggedInUserId(), UserLocalPreferenceKeys.STATUS, preferenceForTab, filtersCriteria.statusIds.joinToString())
            }
            // The NONE tab never stores or clears a status.
            NONE -> {
            }
        }

        when {
            // Priority is saved on every tab except INSPECTIONS, which includes NONE.
            preferenceForTab != INSPECTIONS -> {
                // Update priority in preferences
                if (filtersCriteria.priorityIds.isEmpty()) UserLocalPreferencesDao.deleteUserLocalPreferenceFor(getLoggedInUserId(), UserLocalPreferenceKeys.PRIORITY, preferenceForTab)
                else UserLocalPreferencesDao.updatePreferenceValueFor(getLoggedInUserId(), UserLocalPreferenceKeys.PRIORITY, preferenceForTab, filtersCriteria.priorityIds.joinToString())
            }
        }

        // Update assignTo in preferences
        if (filtersCriteria.assignedToUserIds.isEmpty()) UserLocalPreferencesDao.deleteUserLocalPreferenceFor(getLoggedInUserId(), UserLocalPreferenceKeys.ASSIGNED_TO, preferenceForTab)
        else UserLocalPreferencesDao.updatePreferenceValueFor(getLoggedInUserId(), UserLocalPreferenceKeys.ASSIGNED_TO, preferenceForTab, filtersCriteria.assignedToUserIds.joinToString())

        //Update Property in preferences
        if (filtersCriteria.propertyIds.isEmpty()) UserLocalPreferencesDao.deleteUserLocalPreferenceFor(getLoggedInUserId(), UserLocalPreferenceKeys.PROPERTY, preferenceForTab)
        else UserLocalPreferencesDao.updatePreferenceValueFor(getLoggedInUserId(), UserLocalPreferenceKeys.PROPERTY, preferenceForTab, filtersCriteria.propertyIds.joinToString())

        //Update Types in preferences
        when (preferenceForTab) {
            // Types are stored only on the work-order tabs. INSPECTIONS and NONE leave the TYPE
            // key as it is.
            WORK_ORDERS, MY_TASKS -> {
                if (filtersCriteria.typeIds.isEmpty()) UserLocalPreferencesDao.deleteUserLocalPreferenceFor(getLoggedInUserId(), UserLocalPreferenceKeys.TYPE, preferenceForTab)
                else
                    UserLocalPreferencesDao.updatePreferenceValueFor(getLoggedInUserId(), UserLocalPreferenceKeys.TYPE, preferenceForTab, filtersCriteria.typeIds.joinToString())
            }
            INSPECTIONS -> {
            }
            NONE -> {
            }
        }

        when (preferenceForTab) {
            // Templates apply only to WORK_ORDERS and are stored as Gson JSON text rather than the
            // comma-joined form used by the other sections, so whatever reads them must parse
            // JSON.
            WORK_ORDERS -> {
                // Update template in preferences
                if (filtersCriteria.templateIds.isEmpty()) UserLocalPreferencesDao.deleteUserLocalPreferenceFor(getLoggedInUserId(), UserLocalPreferenceKeys.TEMPLATE, preferenceForTab)
                else {
                    val jsonElement = Gson().toJson(filtersCriteria.templateIds)
                    UserLocalPreferencesDao.updatePreferenceValueFor(getLoggedInUserId(), UserLocalPreferenceKeys.TEMPLATE, preferenceForTab, jsonElement)
                }
            }
            else -> {
            }
        }

        // Update building in preferences
        if (filtersCriteria.buildingIds.isEmpty()) UserLocalPreferencesDao.deleteUserLocalPreferenceFor(getLoggedInUserId(), UserLocalPreferenceKeys.BUILDING, preferenceForTab)
        else {
            // Buildings are stored on every tab and, like templates, as Gson JSON text.
            val jsonElement = Gson().toJson(filtersCriteria.buildingIds)
            UserLocalPreferencesDao.updatePreferenceValueFor(getLoggedInUserId(), UserLocalPreferenceKeys.BUILDING, preferenceForTab, jsonElement)
        }
    }

    /**
     * Chosen property ids take priority. Without any, it falls back to the currently selected
     * properties, asked for with propertyNameAscending = false.
     */
    fun fetchFilterData(filtersCriteria: FiltersCriteria) {
        val listOfVacantProperty =
            if (filtersCriteria.propertyIds.isNotEmpty()) PropertyDao.fetchPropertiesFor(filtersCriteria.propertyIds)
            else
                PropertyDao.fetchCurrentSelectedProperties(propertyNameAscending = false)
        // Clears the loader's existing calls and properties first, so the differential load that
        // follows starts fresh for this tab instead of mixing with an earlier load.
        SinglePropertyLoadApi.clearOutEverythingWithCallsAndProperties()
        SinglePropertyLoadApi.loadProperties(
            listOfVacantProperty,
            SyncType.DIFFERENTIAL,
            preferenceForTab
        )
    }


    /**
     * Deletes all four date keys as one unit. applyFilters calls this whenever the date criteria
     * are incomplete, so the keys are never left half-set.
     */
    private fun deleteDateTypeFilterSection() {
        UserLocalPreferencesDao.deleteUserLocalPreferenceFor(getLoggedInUserId(), UserLocalPreferenceKeys.DATE_TYPE, preferenceForTab)  // We are deleting date type
        UserLocalPreferencesDao.deleteUserLocalPreferenceFor(getLoggedInUserId(), UserLocalPreferenceKeys.TIMING, preferenceForTab)  // We are deleting timing
        UserLocalPreferencesDao.deleteUserLocalPreferenceFor(getLoggedInUserId(), UserLocalPreferenceKeys.START_DATE, preferenceForTab)  // We are deleting start date
        UserLocalPreferencesDao.deleteUserLocalPreferenceFor(getLoggedInUserId(), UserLocalPreferenceKeys.END_DATE, preferenceForTab)  // We are deleting end date
    }

    /**
     * Builds a comma-joined label of unit, building and property, skipping empty parts. With an
     * empty cache, unit "101", space "B", building "North" and property "Oak", the result is
     * "101,B,North,Oak". If the unit number is empty and the space is "B", the label begins "B".
     * An unknown unit id returns an empty string.
     */
    fun getUnitNumberFor(propertyUnitUnitSpaceId: Long): String {
        val modelUnits = UnitDao.fetchUnitFor(propertyUnitUnitSpaceId) ?: return ""
        // A non-empty cached unit number replaces the unit and space numbers entirely. The
        // building and property names are still appended after it.
        var result: String = modelUnits.unitNumberCache ?: ""
        if (result.isEmpty()) {
            result =
                if (modelUnits.unitNumber.isNotEmpty() && modelUnits.spaceNumber.isNotEmpty()) modelUnits.unitNumber + "," + modelUnits.spaceNumber
                else modelUnits.unitNumber + modelUnits.spaceNumber
        }
        result = if (result.isNotEmpty() && modelUnits.buildingName.isNotEmpty()) result + "," + modelUnits.buildingName
        else result + modelUnits.buildingName
        // If the property is not found, the label simply ends after the unit or building part.
        PropertyDao.fetchPropertyFor(modelUnits.propertyId)?.let {
            result = if (result.isNotEmpty() && it.propertyName.isNotEmpty()) result + "," + it.propertyName
            else result + it.propertyName
        }
        return result
    }

    /**
     * Wraps the permission check that decides whether MY_TASKS offers the inspections type and how
     * applyFilters handles empty criteria and MY_TASKS status.
     */
    fun hasInspectionManagerContract(): Boolean = isHavingInspectionModulePermission()
}
