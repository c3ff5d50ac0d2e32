/*
 * Keeps one mutable FiltersCriteria for the filter screen. Each setter writes one field and then
 * recomputes isFilterValid, and name and default-list lookups go to NewFiltersRepository.
 * setPreferenceForTabValue must run before initializeAllFiltersFromRepository, which reads the
 * lateinit tab and fills the criteria from that tab's saved preferences. applyFilters publishes
 * progress through filterAPICall and either finishes offline at once or hands off to the
 * repository's fetchFilterData.
 */
package com.eldevo.facilities.screens.filters.newfilters

import androidx.lifecycle.MutableLiveData
import com.eldevo.facilities.adapters.PriorityFilterAdapter
import com.eldevo.facilities.adapters.WorkOrderInspectionStatusFilterAdapter
import com.eldevo.facilities.adapters.WorkOrderInspectionTypeFilterAdapter
import com.eldevo.facilities.models.FiltersCriteria
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.workorder.picklist.Building
import com.eldevo.facilities.models.workorder.picklist.BuildingDao
import com.eldevo.facilities.screens.base.BaseViewModel
import com.eldevo.facilities.ui.KeyValueModel
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.eldevo.facilities.utils.toDateTypeFilterOptions
import com.eldevo.facilities.utils.toPreferenceValueArrayList
import com.eldevo.facilities.utils.toPreferenceValueArrayListKeyValueModelType
import com.eldevo.facilities.utils.toPreferenceValueArrayListPairType
import com.eldevo.facilities.utils.toPreferenceValueInt
import com.eldevo.facilities.utils.toPreferenceValueLong
import com.eldevo.facilities.utils.toTimingTypeFilterOptions
import java.sql.SQLException

class NewFiltersViewModel(private val newFiltersRepository: NewFiltersRepository) : BaseViewModel() {
    /**
     * The getters return this object's own lists rather than copies, so changing a returned list
     * changes the criteria without re-running the validity check.
     */
    var filtersCriteria: FiltersCriteria = FiltersCriteria()
    /**
     * This is lateinit, so calling initializeAllFiltersFromRepository before
     * setPreferenceForTabValue throws UninitializedPropertyAccessException.
     */
    lateinit var preferenceForTab: PreferenceForTab
    /**
     * This is true when getTotalAppliedFilters counts at least one filter and false when it counts
     * zero.
     */
    val isFilterValid = MutableLiveData<Boolean>()
    val filterAPICall = MutableLiveData<FilterApiState>()
    /**
     * The list stays empty until getDefaultStatuses caches the repository rows, and until then
     * isFilterDataTypeCompletedOrCancelled returns false.
     */
    var statusList: ArrayList<WorkOrderInspectionStatusFilterAdapter.WorkOrderInspectionStatusFilterRow> = ArrayList()

    /**
     * The tab is set on both this view model and the repository, so their lookups and preference
     * reads refer to the same tab.
     */
    fun setPreferenceForTabValue(preferenceForTab: PreferenceForTab) {
        this.preferenceForTab = preferenceForTab
        newFiltersRepository.preferenceForTab = preferenceForTab
    }

    fun setReferenceId(referenceId: Long) {
        filtersCriteria.referenceId = referenceId
        checkIsFilterValid()
    }

    fun setUnit(propertyUnitUnitSpaceId: Long) {
        filtersCriteria.propertyUnitUnitSpaceId = propertyUnitUnitSpaceId
        checkIsFilterValid()
    }

    fun setTypes(typeList: ArrayList<Int>) {
        filtersCriteria.typeIds = typeList
        checkIsFilterValid()
    }

    fun getDefaultTypes(): ArrayList<WorkOrderInspectionTypeFilterAdapter.WorkOrderInspectionFilterRow> {
        return newFiltersRepository.getDefaultTypesForTab()
    }

    fun setStatuses(statusList: ArrayList<Int>, statusListName: ArrayList<String>) {
        filtersCriteria.statusIds = statusList
        checkIsFilterValid()
    }

    fun getDefaultStatuses(): ArrayList<WorkOrderInspectionStatusFilterAdapter.WorkOrderInspectionStatusFilterRow> {
        statusList = newFiltersRepository.getDefaultStatusForTab()
        return statusList
    }

    fun setPriorities(priorityList: ArrayList<Int>) {
        filtersCriteria.priorityIds = priorityList
        checkIsFilterValid()
    }

    fun getDefaultPriorities(selectedPropertyIdList: ArrayList<Int>): ArrayList<PriorityFilterAdapter.PriorityFilterTypeRow> {
        return newFiltersRepository.getDefaultPrioritiesForTab(selectedPropertyIdList)
    }

    fun getDateTypeSelectedFilterOption(): EFDateTypeFilterBottomSheet.DateTypeFilterOptions? {
        // A stored value of -1 means no date type is chosen and gives null. Any other value goes
        // through toDateTypeFilterOptions.
        return filtersCriteria.dateTypeId.takeIf { it != -1 }?.toDateTypeFilterOptions()
    }

    fun setDateTypeId(dateTypeValue: Int) {
        filtersCriteria.dateTypeId = dateTypeValue
        checkIsFilterValid()
    }

    fun getTimingSelectedFilterOption(): EFTimeFilterBottomSheet.TimingFilterOptions {
        return filtersCriteria.timingId.toTimingTypeFilterOptions()
    }

    fun setTimeTypeId(timeTypeValue: Int) {
        filtersCriteria.timingId = timeTypeValue
        // Choosing the custom range resets start and end to -1, so a range from an earlier choice
        // is not kept and the user has to pick new bounds.
        if (timeTypeValue == EFTimeFilterBottomSheet.TimingFilterOptions.CUSTOM_RANGE.value) {
            filtersCriteria.startDateTimeInMills = -1
            filtersCriteria.endDateDateTimeInMills = -1
        }
        checkIsFilterValid()
    }

    fun isTimeTypeCustomRange(): Boolean {
        return filtersCriteria.timingId == EFTimeFilterBottomSheet.TimingFilterOptions.CUSTOM_RANGE.value
    }

    /**
     * After setStartDateTimeInMills this holds seconds, not milliseconds, so a value read back is
     * the input divided by 1000.
     */
    fun getStartDateTimeInMills(): Long {
        return filtersCriteria.startDateTimeInMills
    }

    fun getEndDateTimeInMills(): Long {
        return filtersCriteria.endDateDateTimeInMills
    }

    /**
     * The incoming millisecond value is stored divided by 1000, for example 1700000000123 becomes
     * 1700000000. The -1 check keeps the "unset" marker, because -1 divided by 1000 with integer
     * division would give 0.
     */
    fun setStartDateTimeInMills(startDateTimeInMills: Long) {
        if (startDateTimeInMills != -1L) {
            filtersCriteria.startDateTimeInMills = startDateTimeInMills.div(1000)
        } else {
            filtersCriteria.startDateTimeInMills = -1
        }
        checkIsFilterValid()
    }

    /**
     * This follows the same millisecond-to-second conversion and -1 handling as the start value.
     */
    fun setEndDateTimeInMills(endDateTimeInMills: Long) {
        if (endDateTimeInMills != -1L) {
            filtersCriteria.endDateDateTimeInMills = endDateTimeInMills.div(1000)
        } else {
            filtersCriteria.endDateDateTimeInMills = -1
        }
        checkIsFilterValid()
    }

    fun getSelectedPropertiesFromFilter(): ArrayList<Int> {
        return filtersCriteria.propertyIds
    }

    fun setSelectedProperties(selectedPropertiesIdList: ArrayList<Int>) {
        filtersCriteria.propertyIds = selectedPropertiesIdList
        checkIsFilterValid()
    }

    fun setAssignedToUserIds(assignedToUserIds: ArrayList<Int>) {
        filtersCriteria.assignedToUserIds = assignedToUserIds
        checkIsFilterValid()
    }

    fun getAssignedToUserIds(): ArrayList<Int> {
        return filtersCriteria.assignedToUserIds
    }

    fun setTemplatesId(template: ArrayList<Pair<Int, String>>) {
        filtersCriteria.templateIds = template
        checkIsFilterValid()
    }

    fun getSelectedTemplates(): ArrayList<Pair<Int, String>> {
        return filtersCriteria.templateIds
    }

    fun setBuildingIds(buildings: ArrayList<KeyValueModel>) {
        filtersCriteria.buildingIds = buildings
        checkIsFilterValid()
    }

    fun getSelectedBuildingsFromFilter(): ArrayList<KeyValueModel> {
        return filtersCriteria.buildingIds
    }

    fun getPropertyNameFor(propertyId: Int): String {
        return newFiltersRepository.getPropertyNameFor(propertyId)
    }

    fun getPropertyNameFor(propertyIds: ArrayList<Int>): List<ModelProperty> {
        return newFiltersRepository.getPropertyNameFor(propertyIds)
    }

    /**
     * This passes on the SQLException declared for the repository lookup and does not catch it.
     */
    @Throws(SQLException::class)
    fun getPropertyBuildingNameFor(propertyIds: IntArray): List<Building> {
        return newFiltersRepository.getPropertyBuildingNameFor(propertyIds)
    }

    fun getUserNameFor(userId: Int): String {
        return newFiltersRepository.getUserNameFor(userId)
    }

    fun getUnitNumberFor(propertyUnitUnitSpaceId: Long): String {
        return newFiltersRepository.getUnitNumberFor(propertyUnitUnitSpaceId)
    }

    /**
     * This works on the criteria passed in, not on the filtersCriteria field. When offline it
     * posts Success right away. When online it posts nothing further here, so any later state must
     * come from the repository fetch. LiveData.setValue requires the main thread, so this must be
     * called from the main thread.
     */
    fun applyFilters(filtersCriteria: FiltersCriteria, isOnline: Boolean, isForUnit: Boolean) {
        filterAPICall.value = FilterApiState.InProgress
        newFiltersRepository.applyFilters(filtersCriteria, isForUnit)
        if (isOnline) {
            newFiltersRepository.fetchFilterData(filtersCriteria)
        } else {
            filterAPICall.value = FilterApiState.Success
        }
    }

    /**
     * Unlike the other lookups, this calls BuildingDao directly instead of going through the
     * repository.
     */
    fun fetchAllPropertyBuildingsWithPropartyName(propertyIds: IntArray): List<Building> {
        return BuildingDao.fetchAllPropertyBuildingsWithPropartyName(propertyIds)
    }

    /**
     * The fields shared by all tabs are read first: date type, timing and buildings. The rest are
     * loaded per tab, so a tab not listed in the when keeps only those shared fields. The validity
     * check runs once at the end instead of once per field.
     */
    fun initializeAllFiltersFromRepository() {
        val preferences = newFiltersRepository.getAllPreferencesForTab()
        filtersCriteria.dateTypeId = preferences.toPreferenceValueInt(UserLocalPreferenceKeys.DATE_TYPE)
        filtersCriteria.timingId = preferences.toPreferenceValueInt(UserLocalPreferenceKeys.TIMING)
        filtersCriteria.buildingIds = preferences.toPreferenceValueArrayListKeyValueModelType(UserLocalPreferenceKeys.BUILDING)
        // Start and end are read only for a date type combined with the custom-range timing. With
        // any other timing they keep whatever value the criteria already had.
        if (filtersCriteria.dateTypeId != -1 && filtersCriteria.timingId != -1 &&
            filtersCriteria.timingId == EFTimeFilterBottomSheet.TimingFilterOptions.CUSTOM_RANGE.value
        ) {
            filtersCriteria.startDateTimeInMills = preferences.toPreferenceValueLong(UserLocalPreferenceKeys.START_DATE)
            filtersCriteria.endDateDateTimeInMills = preferences.toPreferenceValueLong(UserLocalPreferenceKeys.END_DATE)
        }
        // The work-orders tab loads every field. My tasks skips reference number and templates,
        // and inspections skips priority, type and templates.
        when (preferenceForTab) {
            PreferenceForTab.WORK_ORDERS -> {
                filtersCriteria.priorityIds = preferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.PRIORITY)
                filtersCriteria.typeIds = preferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.TYPE)
                filtersCriteria.statusIds = preferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.STATUS)
                filtersCriteria.assignedToUserIds = preferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.ASSIGNED_TO)
                filtersCriteria.propertyIds = preferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.PROPERTY)
                // The unit id is assigned only when that key exists, so a missing key leaves the
                // earlier value in place instead of resetting it.
                preferences[UserLocalPreferenceKeys.PROPERTY_UNIT_UNIT_SPACE_ID]?.let { filtersCriteria.propertyUnitUnitSpaceId = it.toLong() }
                filtersCriteria.referenceId = preferences.toPreferenceValueLong(UserLocalPreferenceKeys.REFERENCE_NUMBER)
                filtersCriteria.templateIds = preferences.toPreferenceValueArrayListPairType(UserLocalPreferenceKeys.TEMPLATE)
            }
            PreferenceForTab.MY_TASKS -> {
                filtersCriteria.priorityIds = preferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.PRIORITY)
                filtersCriteria.typeIds = preferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.TYPE)
                filtersCriteria.statusIds = preferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.STATUS)
                filtersCriteria.assignedToUserIds = preferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.ASSIGNED_TO)
                filtersCriteria.propertyIds = preferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.PROPERTY)
                preferences[UserLocalPreferenceKeys.PROPERTY_UNIT_UNIT_SPACE_ID]?.let { filtersCriteria.propertyUnitUnitSpaceId = it.toLong() }
            }

            PreferenceForTab.INSPECTIONS -> {
                filtersCriteria.statusIds = preferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.STATUS)
                filtersCriteria.assignedToUserIds = preferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.ASSIGNED_TO)
                filtersCriteria.propertyIds = preferences.toPreferenceValueArrayList(UserLocalPreferenceKeys.PROPERTY)
                preferences[UserLocalPreferenceKeys.PROPERTY_UNIT_UNIT_SPACE_ID]?.let { filtersCriteria.propertyUnitUnitSpaceId = it.toLong() }
                filtersCriteria.referenceId = preferences.toPreferenceValueLong(UserLocalPreferenceKeys.REFERENCE_NUMBER)
            }
            else -> {
                // No need to perform any operation for rest of the Section
            }
        }
        checkIsFilterValid()
    }

    /**
     * Every setter and the preference loader call this, so isFilterValid tracks the current
     * criteria after each change made through this class.
     */
    private fun checkIsFilterValid() {
        isFilterValid.value = filtersCriteria.getTotalAppliedFilters() != 0
    }

    fun hasInspectionManagerContract(): Boolean {
        return newFiltersRepository.hasInspectionManagerContract()
    }

    /**
     * Only the statuses cached by getDefaultStatuses are checked. The result is true when any
     * selected row has the cancelled or completed status type.
     */
    fun isFilterDataTypeCompletedOrCancelled() = statusList.filter { it.isSelected }.firstOrNull {
        it.statusTypeId == WorkOrderInspectionStatusFilterAdapter.WorkOrderInspectionStatusFilterType.CANCELLED.value ||
            it.statusTypeId == WorkOrderInspectionStatusFilterAdapter.WorkOrderInspectionStatusFilterType.COMPLETED.value
    } != null

    /**
     * When no property is selected, this falls back to the current properties saved in
     * preferences. Otherwise it converts the selected ids, for example [3, 7] becomes an IntArray
     * of 3 and 7.
     */
    fun getBaseProparty(): IntArray {
        return if (filtersCriteria.propertyIds.isNotEmpty()) filtersCriteria.propertyIds.toIntArray() else getCurrentPropertiesFromPrefs()
    }
}
