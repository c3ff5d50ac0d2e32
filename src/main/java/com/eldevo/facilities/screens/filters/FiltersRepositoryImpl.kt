/*
 * Supplies filter data for a single tab fixed at construction. It draws on stored preferences,
 * DAOs and a permission check. Every member is a getter that does its work on each access: each
 * read builds a new list or queries the store again, so results follow the current login,
 * properties and permissions. Work order and my tasks tabs get type and priority rows. Inspections
 * and NONE get none of either. Status rows are split by each status type's isForWorkOrder flag.
 */
package com.eldevo.facilities.screens.filters

import com.eldevo.facilities.adapters.PriorityFilterAdapter.PriorityFilterTypeRow
import com.eldevo.facilities.adapters.WorkOrderInspectionStatusFilterAdapter.WorkOrderInspectionStatusFilterRow
import com.eldevo.facilities.adapters.WorkOrderInspectionStatusFilterAdapter.WorkOrderInspectionStatusFilterType
import com.eldevo.facilities.adapters.WorkOrderInspectionTypeFilterAdapter.WorkOrderInspectionFilterRow
import com.eldevo.facilities.adapters.WorkOrderInspectionTypeFilterAdapter.WorkOrderInspectionFilterType.INSPECTIONS
import com.eldevo.facilities.adapters.WorkOrderInspectionTypeFilterAdapter.WorkOrderInspectionFilterType.MAKE_READY
import com.eldevo.facilities.adapters.WorkOrderInspectionTypeFilterAdapter.WorkOrderInspectionFilterType.RECURRING
import com.eldevo.facilities.adapters.WorkOrderInspectionTypeFilterAdapter.WorkOrderInspectionFilterType.SERVICE_REQUEST
import com.eldevo.facilities.models.AssignedToUsersDao
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.PreferenceForTab.MY_TASKS
import com.eldevo.facilities.models.PreferenceForTab.WORK_ORDERS
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.UserLocalPreferencesDao
import com.eldevo.facilities.models.workorder.picklist.PriorityType
import com.eldevo.facilities.network.SyncType
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.eldevo.facilities.utils.getLoggedInUserId
import com.eldevo.facilities.utils.isHavingInspectionModulePermission

/**
 * preferenceForTab is the only state and decides which options each getter returns.
 */
class FiltersRepositoryImpl(private val preferenceForTab: PreferenceForTab) :
    FiltersContract.Repository {

    /**
     * Evaluated on every call; defaultTypesForTab relies on it for the MY_TASKS inspections row.
     */
    override fun hasInspectionManagerContract(): Boolean = isHavingInspectionModulePermission()

    /**
     * Queried again on every access, for the current logged-in user and this tab.
     */
    override val allPreferencesForTab: MutableMap<UserLocalPreferenceKeys, String>
        get() = UserLocalPreferencesDao.fetchAllUserPreferencesFor(
            userId = getLoggedInUserId(),
            preferenceForTab = preferenceForTab
        )

    /**
     * Order is fixed: make ready, service request, recurring, then inspections. For example,
     * WORK_ORDERS yields three rows, and MY_TASKS yields four when the inspection permission is
     * held.
     */
    override val defaultTypesForTab: ArrayList<WorkOrderInspectionFilterRow>
        get() = ArrayList<WorkOrderInspectionFilterRow>().apply {
            when (preferenceForTab) {
                PreferenceForTab.WORK_ORDERS, PreferenceForTab.MY_TASKS -> {
                    add(MAKE_READY.toWorkOrderInspectionFilterRow())
                    add(SERVICE_REQUEST.toWorkOrderInspectionFilterRow())
                    add(RECURRING.toWorkOrderInspectionFilterRow())
                    // WORK_ORDERS never gets the inspections type, even when the permission is
                    // held.
                    if (preferenceForTab == MY_TASKS) {
                        if (hasInspectionManagerContract()) {
                            add(INSPECTIONS.toWorkOrderInspectionFilterRow())
                        }
                    }
                }
                PreferenceForTab.INSPECTIONS -> {
                    // Inspections tab not supported this filters
                }
                PreferenceForTab.NONE -> {
                    // No tab Selected
                }
            }
        }

    /**
     * Work order and my tasks tabs take the status types flagged isForWorkOrder. INSPECTIONS and
     * NONE take those that are not. Rows follow the enum's declaration order.
     */
    override val defaultStatusForTab: ArrayList<WorkOrderInspectionStatusFilterRow>
        get() = ArrayList<WorkOrderInspectionStatusFilterRow>().apply {
            val isForWorkOrder =
                preferenceForTab == WORK_ORDERS || preferenceForTab == PreferenceForTab.MY_TASKS

            WorkOrderInspectionStatusFilterType.values().forEach {
                if (isForWorkOrder == it.isForWorkOrder) {
                    add(it.toWorkOrderInspectionStatusFilterRow())
                }
            }
        }

    /**
     * Five rows in fixed order for work order tabs; INSPECTIONS and NONE get an empty list.
     */
    override val defaultPrioritiesForTab: ArrayList<PriorityFilterTypeRow>
        get() = ArrayList<PriorityFilterTypeRow>().apply {
            when (preferenceForTab) {
                PreferenceForTab.WORK_ORDERS,
                PreferenceForTab.MY_TASKS,
                -> {
                    add(PriorityType.HIGH.toPriorityFilterTypeRow())
                    add(PriorityType.MEDIUM.toPriorityFilterTypeRow())
                    add(PriorityType.LOW.toPriorityFilterTypeRow())
                    add(PriorityType.PREVENTATIVE.toPriorityFilterTypeRow())
                    add(PriorityType.EMERGENCY.toPriorityFilterTypeRow())
                }
                PreferenceForTab.INSPECTIONS, PreferenceForTab.NONE -> {
                    // No priority filters for these tabs
                }
            }
        }

    override val allAssignedToUsersForTab: ArrayList<ModelAssignedToUser>
        get() {
            // Only WORK_ORDERS counts here, unlike the type and status getters where MY_TASKS
            // counts too. So MY_TASKS queries with false, the same as INSPECTIONS. The query is
            // also scoped to the current properties from preferences.
            val isForWorkOrder: Boolean = preferenceForTab == WORK_ORDERS
            return AssignedToUsersDao.fetchAllAssignedToUsersFor(
                isForWorkOrder, getCurrentPropertiesFromPrefs()
            )
        }

    /**
     * Independent of the tab: always queries PropertyDao with SyncType.DIFFERENTIAL.
     */
    override val selectedPropertyList: List<ModelProperty>
        get() = PropertyDao.fetchCurrentSelectedPropertiesWithSyncTypeAs(
            syncType = SyncType.DIFFERENTIAL,
        )
}
