/*
 * Backs the filters screen for one tab (my tasks, work orders or inspections). On construction it
 * loads that tab's saved filter preferences into a FiltersCriteria, marks the matching entries in
 * the repository's type, status, priority, assigned-to and property lists as selected, and hands
 * those lists to the view. The view reports the user's edits through the set* methods, which
 * update the same criteria and, for most of them, refresh the applied-filter count and the reset
 * button. onApplyFiltersClick writes the criteria back to UserLocalPreferencesDao key by key,
 * deleting keys whose selection is empty, and then closes the screen; onResetFiltersClick clears
 * the criteria and the view without writing anything.
 */
package com.eldevo.facilities.screens.filters

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.models.FiltersCriteria
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.PropertyPreference
import com.eldevo.facilities.models.PropertyPreferenceDao
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.UserLocalPreferencesDao
import com.eldevo.facilities.ui.sort_filter.EFDateTypeFilterBottomSheet.DateTypeFilterOptions
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet.TimingFilterOptions
import com.eldevo.facilities.utils.EFConstants.MMM_DD_YYYY
import com.eldevo.facilities.utils.toWellFormattedDate
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.eldevo.facilities.utils.getLoggedInUserId
import com.eldevo.facilities.utils.toDateTypeFilterOptionsTitle
import com.eldevo.facilities.utils.toDateTypeFilterOptions
import com.eldevo.facilities.utils.toTimingTypeFilterOptionsTitle
import com.eldevo.facilities.utils.toTimingTypeFilterOptions
import com.eldevo.facilities.utils.toPreferenceValueInt
import com.eldevo.facilities.utils.toPreferenceValueLong
import com.eldevo.facilities.utils.toPreferenceValueArrayList
import java.util.ArrayList
import java.util.TimeZone

/**
 * preferenceForTab decides which filter groups are built, loaded and saved. Any other tab value
 * falls through the else branches, so only the date and timing fields are set up for it.
 */
class FiltersPresenterImpl(
    val view: FiltersContract.View,
    private val preferenceForTab: PreferenceForTab,
    private val repository: FiltersContract.Repository,
) : FiltersContract.Presenter {

    /**
     * Holds the screen's current selections. init fills it from stored preferences, the set*
     * methods overwrite its fields, and onApplyFiltersClick persists it. The id fields use -1 for
     * "not chosen", as the checks below show.
     */
    private var filtersCriteria = FiltersCriteria()
    /**
     * These flags become true when at least one property from getCurrentPropertiesFromPrefs has
     * the matching property preference equal to "1". They are assigned only in
     * initializeAllFiltersFromRepository.
     */
    private var isDuePermissionAvailable: Boolean = false
    private var isRespondPermissionAvailable: Boolean = false

    /**
     * Marks every repository property whose id is in filtersCriteria.propertyIds as selected, so
     * it must run after the criteria is loaded. An empty property list hides the whole property
     * group instead of showing an empty adapter. The flag is set on the repository's own
     * ModelProperty objects. Ids with no matching property mark nothing, and duplicate ids set the
     * same flag twice.
     */
    private fun initializeAndSetProperties() {
        val propertyList = repository.selectedPropertyList as ArrayList<ModelProperty>
        if (propertyList.isEmpty()) {
            view.showPropertyGroup(false)
        } else {
            filtersCriteria.propertyIds.forEach { propertyId ->
                propertyList.forEach { modelProperty ->
                    if (modelProperty.propertyId == propertyId) {
                        modelProperty.isSelected = true
                    }
                }
            }
            view.showPropertyGroup(true)
            view.setPropertyFilterAdapter(propertyList)
        }
    }

    /**
     * Loads the saved filter preferences of this tab
     * into the filters criteria
     * */
    private fun initializeAllFiltersFromRepository() {
        val allPreferencesForTab = repository.allPreferencesForTab
        filtersCriteria.run {
            // Date type and timing are read back as ints. A value of -1 means nothing is saved,
            // and both the check below and init rely on that.
            dateTypeId = allPreferencesForTab.toPreferenceValueInt(UserLocalPreferenceKeys.DATE_TYPE)
            timingId = allPreferencesForTab.toPreferenceValueInt(UserLocalPreferenceKeys.TIMING)

            // if there is date type filter applied
            if (dateTypeId != -1 && timingId != -1) {
                if (timingId == TimingFilterOptions.CUSTOM_RANGE.value) {
                    startDateTimeInMills = allPreferencesForTab.toPreferenceValueLong(UserLocalPreferenceKeys.START_DATE)
                    endDateDateTimeInMills = allPreferencesForTab.toPreferenceValueLong(UserLocalPreferenceKeys.END_DATE)
                }
            }
            // Only the keys that this tab shows are read, which mirrors the groups built in init
            // and the keys saved in onApplyFiltersClick. For example, INSPECTIONS never reads TYPE
            // or PRIORITY.
            when (preferenceForTab) {
                PreferenceForTab.MY_TASKS -> {
                    typeIds = allPreferencesForTab.toPreferenceValueArrayList(UserLocalPreferenceKeys.TYPE)
                    priorityIds = allPreferencesForTab.toPreferenceValueArrayList(UserLocalPreferenceKeys.PRIORITY)
                    // Status is skipped for MY_TASKS when the repository reports an
                    // inspection-manager contract. This matches init, which then builds no status
                    // group.
                    if (!hasInspectionManagerContract()) {
                        statusIds = allPreferencesForTab.toPreferenceValueArrayList(UserLocalPreferenceKeys.STATUS)
                    }
                    propertyIds = allPreferencesForTab.toPreferenceValueArrayList(UserLocalPreferenceKeys.PROPERTY)
                }
                PreferenceForTab.WORK_ORDERS -> {
                    priorityIds = allPreferencesForTab.toPreferenceValueArrayList(UserLocalPreferenceKeys.PRIORITY)
                    typeIds = allPreferencesForTab.toPreferenceValueArrayList(UserLocalPreferenceKeys.TYPE)
                    statusIds = allPreferencesForTab.toPreferenceValueArrayList(UserLocalPreferenceKeys.STATUS)
                    assignedToUserIds = allPreferencesForTab.toPreferenceValueArrayList(UserLocalPreferenceKeys.ASSIGNED_TO)
                    propertyIds = allPreferencesForTab.toPreferenceValueArrayList(UserLocalPreferenceKeys.PROPERTY)
                }
                PreferenceForTab.INSPECTIONS -> {
                    statusIds = allPreferencesForTab.toPreferenceValueArrayList(UserLocalPreferenceKeys.STATUS)
                    assignedToUserIds = allPreferencesForTab.toPreferenceValueArrayList(UserLocalPreferenceKeys.ASSIGNED_TO)
                    propertyIds = allPreferencesForTab.toPreferenceValueArrayList(UserLocalPreferenceKeys.PROPERTY)
                }
                else -> {}
            }
        }
        // Sends the loaded property ids to the view as an IntArray. The call comes after the when
        // block so that it sees the tab's saved PROPERTY value.
        view.setPropertyIdsForDateType(filtersCriteria.propertyIds.toIntArray())

        // One property with ENABLE_DUE_TIME set to "1" is enough to turn the flag on. A null
        // preference fails the comparison through ?. and leaves the flag unchanged. Nothing in
        // this loop sets the flag back to false.
        run {
            getCurrentPropertiesFromPrefs().forEach {
                if (PropertyPreferenceDao.fetchPropertyPreferenceValueFor(
                        PropertyPreference.ENABLE_DUE_TIME,
                        it
                    )?.value == "1"
                )
                    isDuePermissionAvailable = true
            }
        }
        // Applies the same rule as the block above to ENABLE_RESPONSE_TIME and
        // isRespondPermissionAvailable.
        run {
            getCurrentPropertiesFromPrefs().forEach {
                if (PropertyPreferenceDao.fetchPropertyPreferenceValueFor(
                        PropertyPreference.ENABLE_RESPONSE_TIME,
                        it
                    )?.value == "1"
                )
                    isRespondPermissionAvailable = true

            }
        }
    }

    /**
     * Asks the repository on every call. The answer decides whether MY_TASKS loads, shows, resets
     * and saves the status filter.
     */
    override fun hasInspectionManagerContract(): Boolean {
        return repository.hasInspectionManagerContract()
    }

    /**
     * Maps the stored dateTypeId, which may be -1, to its enum through toDateTypeFilterOptions
     * each time the property is read.
     */
    override val dateTypeSelectedFilterOption: DateTypeFilterOptions get() {
        return filtersCriteria.dateTypeId.toDateTypeFilterOptions()
    }

    override val timingSelectedFilterOption: TimingFilterOptions get() {
        return filtersCriteria.timingId.toTimingTypeFilterOptions()
    }

    /**
     * Returns the raw stored value. It is -1 when unset; otherwise it is what
     * setStartDateTimeInMills stored after dividing by 1000.
     */
    override fun getStartDateTimeInMills(): Long {
        return filtersCriteria.startDateTimeInMills
    }

    override fun getEndDateTimeInMills(): Long {
        return filtersCriteria.endDateDateTimeInMills
    }

    /**
     * An id of 0 in assignedToUserIds stands for the unassigned option, so it ticks the unassigned
     * checkbox rather than a user row. selectedValues counts only the user rows that matched. For
     * example, saved ids [0, 5, 9] with users 5 and 9 present give 2, shown through
     * R.string.unknown_selected. When no user matches, no count label is set.
     */
    private fun initializeAndSetAssignedTo() {
        view.initializeAndShowAssignedToGroup(true)
        val repositoryAllAssignedToUsersForTab = repository.allAssignedToUsersForTab
        if (filtersCriteria.assignedToUserIds.contains(0)) {
            view.setUnAssignedToChecked(true)
        }
        var selectedValues = 0
        filtersCriteria.assignedToUserIds.forEach { assignedToId ->
            repositoryAllAssignedToUsersForTab.forEach {
                if (it.assignedToUserId == assignedToId) {
                    selectedValues += 1
                    it.isSelected = true
                }
            }
        }

        if (selectedValues != 0)
            view.setSelectedAssignedToUserCount(
                String.format(
                    EFApplication.currentActivityContext.getString(R.string.unknown_selected),
                    selectedValues
                )
            )
        view.setAssignedToFilterAdapter(repositoryAllAssignedToUsersForTab)

    }

    /**
     * Follows the same marking pattern as status and priorities: each default type whose value is
     * in typeIds is flagged as selected before the list goes to the adapter.
     */
    private fun initializeAndSetType() {
        view.initializeAndShowTypeGroup(true)
        val repositoryGetDefaultTypesForTab = repository.defaultTypesForTab
        filtersCriteria.typeIds.forEach { typeId ->
            repositoryGetDefaultTypesForTab.forEach {
                if (typeId == it.value) {
                    it.isSelected = true
                }
            }
        }
        view.setTypeFilterAdapter(repositoryGetDefaultTypesForTab)
    }

    /**
     * Flags the default status entries found in statusIds. Saved ids with no matching entry stay
     * in the criteria but mark nothing.
     */
    private fun initializeAndSetStatus() {
        view.initializeAndShowStatusGroup(true)

        val repositoryGetDefaultStatusForTab = repository.defaultStatusForTab
        filtersCriteria.statusIds.forEach { statusId ->
            repositoryGetDefaultStatusForTab.forEach {
                if (statusId == it.value) {
                    it.isSelected = true
                }
            }
        }
        view.setStatusFilterAdapter(repositoryGetDefaultStatusForTab)
    }

    /**
     * Marks priorities the same way and must also run after the criteria is loaded.
     */
    private fun initializeAndSetPriorities() {
        view.initializeAndShowPriorityGroup(true)
        val priorityList = repository.defaultPrioritiesForTab
        filtersCriteria.priorityIds.forEach { value ->
            priorityList.forEach {
                if (value == it.value)
                    it.isSelected = true
            }
        }
        view.setPriorityFilterAdapter(priorityList)
    }

    /**
     * Recomputes the count with getTotalAppliedFilters, shows it, and shows the reset button only
     * when the count is not zero. It is called after each criteria change except the date setters
     * and the custom-range timing branch.
     */
    override fun setTotalAppliedFilters() {
        filtersCriteria.getTotalAppliedFilters().also {
            view.setTotalAppliedFilters(it)
            if (it == 0) {
                view.showResetFiltersButton(false)
            } else {
                view.showResetFiltersButton(true)
            }
        }
    }

    /**
     * Order matters here. The criteria must be loaded first because each initializeAndSet* reads
     * it to mark selections, and setTotalAppliedFilters needs the final criteria. Each tab builds
     * only its own groups, and WORK_ORDERS and INSPECTIONS also label the unassigned option.
     */
    init {
        initializeAllFiltersFromRepository()

        when (preferenceForTab) {
            PreferenceForTab.MY_TASKS -> {
                view.setHeaderTitle(EFApplication.currentActivityContext.getString((R.string.task_filters)))
                initializeAndSetType()
                initializeAndSetPriorities()
                if (!hasInspectionManagerContract()) {
                    initializeAndSetStatus()
                }
                initializeAndSetProperties()
            }

            PreferenceForTab.WORK_ORDERS -> {
                view.setHeaderTitle(EFApplication.currentActivityContext.getString(R.string.work_orders_filters))
                initializeAndSetPriorities()
                initializeAndSetStatus()
                initializeAndSetType()
                initializeAndSetAssignedTo()
                view.setUnassignedTaskTitle(EFApplication.currentActivityContext.getString(R.string.unassigned_work_orders))
                initializeAndSetProperties()
            }

            PreferenceForTab.INSPECTIONS -> {
                view.setHeaderTitle(EFApplication.currentActivityContext.getString(R.string.inspection_filters))
                initializeAndSetStatus()
                initializeAndSetAssignedTo()
                view.setUnassignedTaskTitle(EFApplication.currentActivityContext.getString(R.string.unassigned_inspections))
                initializeAndSetProperties()
            }
            else -> {}
        }
        setTotalAppliedFilters()

        // The timing field stays disabled while no date type is saved (-1). Otherwise it is
        // enabled and shows the saved timing's title.
        view.setDateType(filtersCriteria.dateTypeId.toDateTypeFilterOptionsTitle())
        if (filtersCriteria.dateTypeId == -1) {
            view.enableTimingTextView(false)
        } else {
            view.enableTimingTextView(true)
            view.setTiming(filtersCriteria.timingId.toTimingTypeFilterOptionsTitle())
        }
        // A saved custom range is displayed in the MMM_DD_YYYY format using the device's default
        // time zone.
        if (filtersCriteria.timingId == TimingFilterOptions.CUSTOM_RANGE.value) {
            view.showStartEndDateGroup(true)
            view.setStartDate(
                filtersCriteria.startDateTimeInMills.toWellFormattedDate(
                    TimeZone.getDefault().id, MMM_DD_YYYY
                )
            )
            view.setEndDate(
                filtersCriteria.endDateDateTimeInMills.toWellFormattedDate(
                    TimeZone.getDefault().id, MMM_DD_YYYY
                )
            )
        }
    }

    /**
     * Stores only the new id and shows its title. The applied-filter count and the timing field's
     * enabled state are left as they are.
     */
    override fun setDateTypeId(dateTypeValue: Int) {
        filtersCriteria.dateTypeId = dateTypeValue
        view.setDateType(dateTypeValue.toDateTypeFilterOptionsTitle())
    }

    /**
     * Choosing CUSTOM_RANGE clears both dates to -1 and blanks them, so earlier dates are
     * discarded, and the count is not refreshed here. Any other timing hides the date fields and
     * refreshes the count. In that case the stored dates are left in place, but they are persisted
     * only for a custom range.
     */
    override fun setTimeTypeId(timeTypeValue: Int) {
        filtersCriteria.timingId = timeTypeValue
        view.setTiming(timeTypeValue.toTimingTypeFilterOptionsTitle())
        // custom range needs the user to pick new start and end dates
        if (timeTypeValue == TimingFilterOptions.CUSTOM_RANGE.value) {
            view.showStartEndDateGroup(true)
            filtersCriteria.startDateTimeInMills = -1
            filtersCriteria.endDateDateTimeInMills = -1
            view.setStartDate("")
            view.setEndDate("")
        } else {
            view.showStartEndDateGroup(false)
            setTotalAppliedFilters()
        }
    }

    /**
     * Replaces the list with the reference passed in by the view and refreshes the count. setType,
     * setPriorities and setPropertyIds follow the same pattern.
     */
    override fun setStatus(statusValue: ArrayList<Int>) {
        filtersCriteria.statusIds = statusValue
        setTotalAppliedFilters()
    }

    override fun setType(typeValue: ArrayList<Int>) {
        filtersCriteria.typeIds = typeValue
        setTotalAppliedFilters()
    }

    override fun setPriorities(priorityValue: ArrayList<Int>) {
        filtersCriteria.priorityIds = priorityValue
        setTotalAppliedFilters()
    }

    /**
     * when user clicks on any filter's apply filters option we will check if
     * there are no filters applied then we will delete all the saved user preferences
     * as no filter is applied and if  any filter/criteria is applied then
     * we will update all the saved user preferences of this filter
     * and close the screen
     * */
    override fun onApplyFiltersClick() {
        // Everything is deleted at once only when there are zero applied filters and no
        // inspection-manager contract. With the contract, even zero filters take the else path,
        // where each empty section is deleted one key at a time.
        if (filtersCriteria.getTotalAppliedFilters() == 0 && !hasInspectionManagerContract()) {
            /**
             * means user has not applied any filter so we will remove all the user saved preferences
             * */
            UserLocalPreferencesDao.deleteAllUserLocalPreferenceFor(getLoggedInUserId(),preferenceForTab)

        } else {
            /**
             * otherwise we will update the saved preference of every filter criteria
             * */
            if (filtersCriteria.dateTypeId != -1 && filtersCriteria.timingId != -1) {
                // For a custom range, all four date keys are written only when both start and end
                // are set. A custom range missing either date drops the whole date section instead
                // of saving half of it.
                if (filtersCriteria.timingId == TimingFilterOptions.CUSTOM_RANGE.value) {
                    if (filtersCriteria.startDateTimeInMills != -1L && filtersCriteria.endDateDateTimeInMills != -1L) {
                        UserLocalPreferencesDao.updatePreferenceValueFor(
                            getLoggedInUserId(),
                            UserLocalPreferenceKeys.DATE_TYPE,
                            preferenceForTab,
                            filtersCriteria.dateTypeId.toString()
                        )
                        UserLocalPreferencesDao.updatePreferenceValueFor(
                            getLoggedInUserId(),
                            UserLocalPreferenceKeys.TIMING,
                            preferenceForTab,
                            filtersCriteria.timingId.toString()
                        )
                        UserLocalPreferencesDao.updatePreferenceValueFor(
                            getLoggedInUserId(),
                            UserLocalPreferenceKeys.START_DATE,
                            preferenceForTab,
                            filtersCriteria.startDateTimeInMills.toString()
                        )
                        UserLocalPreferencesDao.updatePreferenceValueFor(
                            getLoggedInUserId(),
                            UserLocalPreferenceKeys.END_DATE,
                            preferenceForTab,
                            filtersCriteria.endDateDateTimeInMills.toString()
                        )
                    } else {
                        deleteDateTypeFilterSection()
                    }
                } else {
                    // A timing other than custom range saves the date type and timing and removes
                    // any start and end dates left from an earlier custom range.
                    UserLocalPreferencesDao.updatePreferenceValueFor(
                        getLoggedInUserId(),
                        UserLocalPreferenceKeys.DATE_TYPE,
                        preferenceForTab,
                        filtersCriteria.dateTypeId.toString()
                    )
                    UserLocalPreferencesDao.updatePreferenceValueFor(
                        getLoggedInUserId(),
                        UserLocalPreferenceKeys.TIMING,
                        preferenceForTab,
                        filtersCriteria.timingId.toString()
                    )
                    UserLocalPreferencesDao.deleteUserLocalPreferenceFor(getLoggedInUserId(),UserLocalPreferenceKeys.START_DATE,preferenceForTab)
                    UserLocalPreferencesDao.deleteUserLocalPreferenceFor(getLoggedInUserId(),UserLocalPreferenceKeys.END_DATE,preferenceForTab)
                }
            } else {
                // A missing date type or timing clears all four date keys.
                deleteDateTypeFilterSection()
            }
            // && binds tighter than ||, so status is saved for MY_TASKS only without the contract,
            // and always for WORK_ORDERS and INSPECTIONS.
            if (preferenceForTab == PreferenceForTab.MY_TASKS && !hasInspectionManagerContract() || preferenceForTab == PreferenceForTab.WORK_ORDERS || preferenceForTab == PreferenceForTab.INSPECTIONS) {
                if (filtersCriteria.statusIds.isEmpty()) {
                    UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
                        getLoggedInUserId(),
                        UserLocalPreferenceKeys.STATUS,
                        preferenceForTab
                    )
                } else {
                    // Lists are stored as strings joined with ", ", so [3, 7] becomes "3, 7". An
                    // empty list deletes the key instead of saving an empty string.
                    UserLocalPreferencesDao.updatePreferenceValueFor(
                        getLoggedInUserId(),
                        UserLocalPreferenceKeys.STATUS,
                        preferenceForTab,
                        filtersCriteria.statusIds.joinToString(separator = ", "),
                    )
                }
            }
            // Priority is saved for every tab except INSPECTIONS.
            if (preferenceForTab != PreferenceForTab.INSPECTIONS) {
                if (filtersCriteria.priorityIds.isEmpty()) {
                    UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
                        getLoggedInUserId(),
                        UserLocalPreferenceKeys.PRIORITY,
                        preferenceForTab
                    )
                } else {
                    UserLocalPreferencesDao.updatePreferenceValueFor(
                        getLoggedInUserId(),
                        UserLocalPreferenceKeys.PRIORITY,
                        preferenceForTab,
                        filtersCriteria.priorityIds.joinToString(separator = ", "),
                    )
                }
            }
            // The assigned-to and property keys are written or deleted for every tab, whichever
            // groups that tab shows.
            if (filtersCriteria.assignedToUserIds.isEmpty()) {
                UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
                    getLoggedInUserId(),
                    UserLocalPreferenceKeys.ASSIGNED_TO,
                    preferenceForTab
                )
            } else {
                UserLocalPreferencesDao.updatePreferenceValueFor(
                    getLoggedInUserId(),
                    UserLocalPreferenceKeys.ASSIGNED_TO,
                    preferenceForTab,
                    filtersCriteria.assignedToUserIds.joinToString(separator = ", "),
                )
            }
            if (filtersCriteria.propertyIds.isEmpty()) {
                UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
                    getLoggedInUserId(),
                    UserLocalPreferenceKeys.PROPERTY,
                    preferenceForTab
                )
            } else {
                UserLocalPreferencesDao.updatePreferenceValueFor(
                    getLoggedInUserId(),
                    UserLocalPreferenceKeys.PROPERTY,
                    preferenceForTab,
                    filtersCriteria.propertyIds.joinToString(separator = ", "),
                )
            }
            // Type is saved only for MY_TASKS and WORK_ORDERS.
            if (preferenceForTab == PreferenceForTab.MY_TASKS || preferenceForTab == PreferenceForTab.WORK_ORDERS) {
                if (filtersCriteria.typeIds.isEmpty()) {
                    UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
                        getLoggedInUserId(),
                        UserLocalPreferenceKeys.TYPE,
                        preferenceForTab
                    )
                } else {
                    UserLocalPreferencesDao.updatePreferenceValueFor(
                        getLoggedInUserId(),
                        UserLocalPreferenceKeys.TYPE,
                        preferenceForTab,
                        filtersCriteria.typeIds.joinToString(separator = ", "),
                    )
                }
            }
        }
        // The screen closes after either branch.
        view.closeScreen()
    }

    /**
     * Deletes date type, timing, start and end together for this user and tab, so none of the four
     * date keys is left behind.
     */
    private fun deleteDateTypeFilterSection() {
        UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
            getLoggedInUserId(),
            UserLocalPreferenceKeys.DATE_TYPE,
            preferenceForTab
        )
        UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
            getLoggedInUserId(),
            UserLocalPreferenceKeys.TIMING,
            preferenceForTab
        )
        UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
            getLoggedInUserId(),
            UserLocalPreferenceKeys.START_DATE,
            preferenceForTab
        )
        UserLocalPreferencesDao.deleteUserLocalPreferenceFor(
            getLoggedInUserId(),
            UserLocalPreferenceKeys.END_DATE,
            preferenceForTab
        )
    }

    /**
     * Resets only the criteria and the view. Nothing is written to preferences here; only
     * onApplyFiltersClick writes them.
     */
    override fun onResetFiltersClick() {
        filtersCriteria.setAllFiltersToDefault()

        view.setDateType("")
        view.enableTimingTextView(false)
        view.setTiming("")
        view.showStartEndDateGroup(false)
        view.setStartDate("")
        view.setEndDate("")
        // Lists are reset per tab to match the groups init built. WORK_ORDERS passes through both
        // this block and the next one, so its status and priority lists are reset twice, and its
        // status is reset in the second block whatever the contract says.
        if (preferenceForTab == PreferenceForTab.MY_TASKS || preferenceForTab == PreferenceForTab.WORK_ORDERS) {
            view.resetTypeSelectedList()
            view.resetPrioritySelectedList()
            if (!hasInspectionManagerContract()) {
                view.resetStatusSelectedList()
            }
            view.resetAllProperties()
        }
        if (preferenceForTab == PreferenceForTab.WORK_ORDERS) {
            view.resetStatusSelectedList()
            view.resetPrioritySelectedList()
            view.resetAllAssignedToUser()
        }
        if (preferenceForTab == PreferenceForTab.INSPECTIONS) {
            view.resetStatusSelectedList()
            view.resetAllAssignedToUser()
            view.resetAllProperties()
        }
        setTotalAppliedFilters()
    }

    /**
     * The count label uses the list size before 0 is appended, so the unassigned option is not
     * counted. For example, users [5, 9] with isSelected true show 2 and store [5, 9, 0]. The 0 is
     * appended to the caller's own list, which the criteria then holds.
     */
    override fun setAssignedToUserIds(assignedToUsers: ArrayList<Int>, isSelected: Boolean) {
        if (assignedToUsers.size == 0) {
            view.setSelectedAssignedToUserCount("")
        } else {
            view.setSelectedAssignedToUserCount(
                String.format(
                    EFApplication.currentActivityContext.getString(R.string.unknown_selected),
                    assignedToUsers.size
                )
            )
        }
        if (isSelected)
            assignedToUsers.add(0)
        filtersCriteria.assignedToUserIds = assignedToUsers
        setTotalAppliedFilters()
    }

    override fun setPropertyIds(propertyIds: ArrayList<Int>) {
        filtersCriteria.propertyIds = propertyIds
        setTotalAppliedFilters()
    }

    /**
     * The incoming value is divided by 1000 before it is stored, so 1700000000000 becomes
     * 1700000000. That stored value is what toWellFormattedDate formats and what
     * onApplyFiltersClick saves. Passing -1 clears the date. The count is not refreshed here.
     */
    override fun setStartDateTimeInMills(startDateTimeInMills: Long) {
        if (startDateTimeInMills != -1L) {
            filtersCriteria.startDateTimeInMills = startDateTimeInMills / 1000
            view.setStartDate(
                filtersCriteria.startDateTimeInMills.toWellFormattedDate(
                    TimeZone.getDefault().id,
                    MMM_DD_YYYY
                )
            )
        } else {
            filtersCriteria.startDateTimeInMills = -1
            view.setStartDate("")
        }
    }

    /**
     * Works like setStartDateTimeInMills for the end date, with the same division by 1000 and -1
     * meaning cleared.
     */
    override fun setEndDateTimeInMills(endDateTimeInMills: Long) {
        if (endDateTimeInMills != -1L) {
            filtersCriteria.endDateDateTimeInMills = endDateTimeInMills / 1000
            view.setEndDate(
                filtersCriteria.endDateDateTimeInMills.toWellFormattedDate(
                    TimeZone.getDefault().id, MMM_DD_YYYY
                )
            )
        } else {
            filtersCriteria.endDateDateTimeInMills = -1
            view.setEndDate("")
        }
    }

}
