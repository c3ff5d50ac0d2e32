/*
 * Saves the pick-list response: assigned properties, user permissions, and the lookup tables for
 * work orders, inspections and buildings. From it, the code decides whether the property being
 * loaded may use inspections. That decision is written to three places together: the INSPECTIONS
 * api status in PropertySyncDao, the INSPECTIONS parsing status in SinglePropertyLoadApi, and the
 * "CurrentPropertyHavingInspectionPermission" preference. The stored response is read with
 * getPickLists and cleared explicitly with removePickLists only after all writes. It is then
 * emitted and the stream completed.
 */
package com.eldevo.facilities.commonapis

import com.eldevo.facilities.models.AssignedToUsersDao
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.PropertySyncDao
import com.eldevo.facilities.models.PropertyTimeZoneDao
import com.eldevo.facilities.models.UserPermissionDao
import com.eldevo.facilities.models.inspections.InspectionStatusesDao
import com.eldevo.facilities.models.workorder.picklist.BuildingDao
import com.eldevo.facilities.models.workorder.picklist.MaintenanceActionDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderCategoryDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderLocationDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderPriorityDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderProblemDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderStatusDao
import com.eldevo.facilities.models.workorder.picklist.WorkOrderTemplateDao
import com.eldevo.facilities.network.ApiName
import com.eldevo.facilities.network.ApiResponseHolder
import com.eldevo.facilities.network.ApiStatus
import com.eldevo.facilities.network.ParsingStatus
import com.eldevo.facilities.network.SyncType
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.utils.getLoggedInUserId
import com.pixplicity.easyprefs.library.Prefs

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import retrofit2.Response

internal object GetPickListDataParser : ObservableOnSubscribe<Response<ServerResponse>> {
    override fun subscribe(emitter: ObservableEmitter<Response<ServerResponse>>) {
        if (emitter.isDisposed) return
        SinglePropertyLoadApi.updateParsingStatusOfApiName(ApiName.PICK_LIST, ParsingStatus.IN_PROGRESS)
        val pickListResponse = ApiResponseHolder.getPickLists()
        // Properties and permissions are saved first, because the permission lookup just below
        // reads the user permissions written here for the logged-in user.
        pickListResponse?.body()?.response?.result?.let { pickListData ->
            PropertyDao.insertAllPropertiesAndPreferencesIfAny(
                pickListData.userAssignedProperties,
                SyncType.INITIAL
            )
            UserPermissionDao.insertOrUpdateAllUserPermissions(pickListData.userPermissions)
            // Only a value of exactly 1 counts as granted. Any other value goes to the outer else,
            // which marks inspections NO_PERMISSION and sets the flag to false.
            if (UserPermissionDao.fetchPermissionValueByNameForUser(
                    "outstanding_inspections_new",
                    getLoggedInUserId()
                ) == 1
            ) {
                // A null or empty list of assigned properties leaves nothing to match, so
                // inspections are denied outright for the loading property.
                if (pickListData.userAssignedProperties.isNullOrEmpty().not()) {
                    for (property in pickListData.userAssignedProperties) {
                        // Only an entry whose propertyId equals the loading property's is acted
                        // on. If none matches, no inspection status, flag or inspection statuses
                        // are written by this loop.
                        if (SinglePropertyLoadApi.currentLoadingProperty.propertyId ==
                            property.propertyId
                        ) {
                            // With manager access, only the flag is set to true; the INSPECTIONS
                            // api and parsing statuses are left unchanged here.
                            if (property.boolIsAccessInspectionManager) {
                                Prefs.putBoolean(
                                    "CurrentPropertyHavingInspectionPermission",
                                    true
                                )
                            } else {
                                // Without access, the api and parsing status for INSPECTIONS
                                // become NO_PERMISSION. The flag then falls back to whether any
                                // selected property has an inspection contract, so it can still be
                                // true.
                                PropertySyncDao.updateApiStatusOfApiNameAndProperty(
                                    ApiName.INSPECTIONS,
                                    SinglePropertyLoadApi.currentLoadingProperty,
                                    ApiStatus.NO_PERMISSION
                                )
                                SinglePropertyLoadApi.updateParsingStatusOfApiName(
                                    ApiName.INSPECTIONS,
                                    ParsingStatus.NO_PERMISSION
                                )
                                Prefs.putBoolean(
                                    "CurrentPropertyHavingInspectionPermission",
                                    PropertyDao.hasSelectedPropertiesHavingInspectionContract()
                                )
                                // Called only in this branch, after the INSPECTIONS parsing status
                                // has been set to NO_PERMISSION; the manager-access branch does
                                // not call it.
                                SinglePropertyLoadApi.notifyEachApiParsingCompleted()
                            }
                            // Runs for the matched property in both branches, keyed by the loading
                            // property's id rather than the list entry.
                            InspectionStatusesDao.insertOrUpdateInspectionStatuses(
                                propertyId = SinglePropertyLoadApi.currentLoadingProperty.propertyId,
                                inspectionStatuses = pickListData.inspectionStatuses
                            )
                        }
                    }
                } else {
                    PropertySyncDao.updateApiStatusOfApiNameAndProperty(
                        ApiName.INSPECTIONS,
                        SinglePropertyLoadApi.currentLoadingProperty,
                        ApiStatus.NO_PERMISSION
                    )
                    SinglePropertyLoadApi.updateParsingStatusOfApiName(
                        ApiName.INSPECTIONS,
                        ParsingStatus.NO_PERMISSION
                    )
                    Prefs.putBoolean(
                        "CurrentPropertyHavingInspectionPermission",
                        false
                    )
                }
            } else {
                PropertySyncDao.updateApiStatusOfApiNameAndProperty(
                    ApiName.INSPECTIONS,
                    SinglePropertyLoadApi.currentLoadingProperty,
                    ApiStatus.NO_PERMISSION
                )
                SinglePropertyLoadApi.updateParsingStatusOfApiName(
                    ApiName.INSPECTIONS,
                    ParsingStatus.NO_PERMISSION
                )
                Prefs.putBoolean("CurrentPropertyHavingInspectionPermission", false)
            }
            // The remaining tables are written whatever the permission outcome. Only
            // maintenanceActions is null-checked here; the other lists go straight to their DAOs.
            PropertyTimeZoneDao.insertOrUpdatePropertyTimeZones(pickListData.propertyTimeZone)
            pickListData.maintenanceActions?.let {
                MaintenanceActionDao.insertOrUpdateActions(it)
            }
            WorkOrderProblemDao.insertOrUpdateAllProblems(pickListData.workOrderProblemList)
            WorkOrderCategoryDao.insertOrUpdateAllCategories(pickListData.maintenanceCategories)
            WorkOrderLocationDao.insertAllLocations(pickListData.workOrderLocationList)
            WorkOrderPriorityDao.insertOrUpdateAllPriorities(pickListData.maintenancePriorities)
            WorkOrderStatusDao.insertOrUpdateAllStatuses(pickListData.workOrderStatusList)
            AssignedToUsersDao.insertOrUpdateAllAssignedUsers(pickListData.assignedToUserList)
            WorkOrderTemplateDao.insertOrUpdateAllStatuses(pickListData.workOrderTemplateList)
            BuildingDao.insertOrUpdateAllPropertyBuildings(pickListData.propertyBuildingData)
        }
        // The stored pick-list response is cleared even when it had no result, before PICK_LIST is
        // marked SUCCESS.
        ApiResponseHolder.removePickLists()
        SinglePropertyLoadApi.updateParsingStatusOfApiName(ApiName.PICK_LIST, ParsingStatus.SUCCESS)

        // A null response emits nothing, only completion.
        pickListResponse?.let {
            emitter.onNext(it)
        }
        emitter.onComplete()
    }
}
