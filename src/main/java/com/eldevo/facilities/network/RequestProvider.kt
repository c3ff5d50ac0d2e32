/*
 * Builds Retrofit calls for the facility app's server API, from app-level data to the per-property
 * lists of pick lists, residents and units, tasks, work orders and inspections. Each method gets a
 * service from ApiBuilder and wraps an ApiMethod and its Params in a Request with a new
 * Authentication. It returns the call without running it, so the caller decides when to execute or
 * enqueue it. The per-property list requests pass through addLastSyncOnIfRequiredAndValid, which
 * adds the stored last sync time for that property and ApiName on a differential sync. The task,
 * work order and inspection requests also carry the user's saved filters, read by
 * getFilterCriteria, when the given tab matches the request. The object keeps no state of its own
 * and reads only from PropertySyncDao and UserLocalPreferencesDao.
 */
package com.eldevo.facilities.network

import android.os.Build

import com.eldevo.facilities.models.FiltersCriteria
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.PropertySyncDao
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.UserLocalPreferencesDao
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.ui.sort_filter.EFTimeFilterBottomSheet
import com.eldevo.facilities.utils.getLoggedInUserId
import com.eldevo.facilities.utils.toPreferenceValueArrayList
import com.eldevo.facilities.utils.toPreferenceValueArrayListPairType
import com.eldevo.facilities.utils.toPreferenceValueInt
import com.eldevo.facilities.utils.toPreferenceValueLong

import retrofit2.Call

object RequestProvider {

    /**
     * Server request to fetch app preferences
     * @return Call request
     */
    fun getAppPreferenceCall(): Call<ServerResponse> {
        // Each call builds its own service rather than sharing one, and every method in this
        // object passes url = null the same way.
        val apiRequest = ApiBuilder.buildMultiPropertyMBSService(url = null)
        // The request names the facility app preference method and marks itself as coming from the
        // facility app through isFacilityApp.
        return apiRequest.sendWorkOrderServerRequest(
            Request(
                Authentication(),
                method = ApiMethod(
                    method = ApiMethod.Method.GET_FACILITY_APP_PREFERENCE,
                    params = Params(
                        isFacilityApp = true
                    )
                )
            )
        )
    }

    /**
     * Server request to fetch app details.
     * @return Call request
     */
    fun getAppDetailsCall(): Call<ServerResponse> {
        val apiRequest = ApiBuilder.buildMultiPropertyMBSService(url = null)
        return apiRequest.sendWorkOrderServerRequest(
            Request(
                Authentication(),
                method = ApiMethod(
                    method = ApiMethod.Method.GET_APP_DETAILS,
                    params = Params(
                        deviceModel = Build.MODEL,
                        osVersionNumber = Build.VERSION.RELEASE,
                        appVersionCode = 53
                    )
                )
            )
        )
    }

    /**
     * Server request to fetch picklist.
     * @param propertyIds [Int] Id of the selected property
     * @param syncType [SyncType]
     * @return Call request
     */
    fun getPickListCall(propertyIds: Int, syncType: SyncType): Call<ServerResponse> {
        val apiRequest = ApiBuilder.buildMultiPropertyMBSService(url = null)

        // Params takes an array of property ids, so the single id is wrapped in a one-element
        // array; for example, 42 becomes [42].
        val request = Request(
            Authentication(),
            method = ApiMethod(
                method = ApiMethod.Method.GET_FACILITY_APP_PICK_LISTS,
                params = Params(
                    propertyIds = intArrayOf(propertyIds),
                    firstVersion = true
                )
            )
        ).addLastSyncOnIfRequiredAndValid(
            propertyId = propertyIds,
            includeLastSyncOnParamInRequest = syncType.isDifferentialSync(),
            apiName = ApiName.PICK_LIST
        )

        return apiRequest.sendWorkOrderServerRequest(request)
    }

    /**
     * Request to get All the Residents & Units contained by Property.
     * @param propertyIds [Int] Id of the selected property
     * @param syncType [SyncType]
     * @return Call request
     */
    fun getResidentsAndUnitsCall(propertyIds: Int, syncType: SyncType): Call<ServerResponse> {
        val apiRequest = ApiBuilder.buildMultiPropertyMBSService(url = null)
        // Built like the pick-list request, but the sync time is looked up under
        // ApiName.RESIDENTS_AND_UNITS, so each list keeps its own last-sync record per property.
        val request = Request(
            Authentication(),
            method = ApiMethod(
                method = ApiMethod.Method.GET_PROPERTY_RESIDENTS_AND_UNITS,
                params = Params(
                    propertyIds = intArrayOf(propertyIds),
                    onlyUseOccupancyTypes = true,
                    inhibitLedgerCheck = true
                )
            )
        ).addLastSyncOnIfRequiredAndValid(
            propertyId = propertyIds,
            includeLastSyncOnParamInRequest = syncType.isDifferentialSync(),
            apiName = ApiName.RESIDENTS_AND_UNITS
        )

        return apiRequest.sendWorkOrderServerRequest(request)
    }

    /**
     * Request to get My Task.
     * @param propertyIds [Int] Id of the selected property
     * @param syncType [SyncType]
     * @param preferenceForTab [PreferenceForTab]Work Orders, Inspections or My Task List
     * @param isCurrentPropertyHasInspectionPermission [Boolean] Whether the current property has inspection permission
     * @return Call request
     */
    fun getMyTasksCall(
        propertyIds: Int,
        syncType: SyncType,
        preferenceForTab: PreferenceForTab?,
        isCurrentPropertyHasInspectionPermission: Boolean
    ): Call<ServerResponse> {
        val apiRequest = ApiBuilder.buildMultiPropertyMBSService(url = null)
        val request = Request(
            Authentication(),
            method = ApiMethod(
                method = ApiMethod.Method.GET_MY_TASKS,
                params = Params(
                    propertyIds = intArrayOf(propertyIds),
                    includeInspectableOnly = true
                )
            )
        ).addLastSyncOnIfRequiredAndValid(
            propertyId = propertyIds,
            includeLastSyncOnParamInRequest = syncType.isDifferentialSync(),
            apiName = ApiName.GET_MY_TASKS
        )

        //Set the Last Saved Filter Params
        if (preferenceForTab == PreferenceForTab.MY_TASKS) {
            // Saved filters are attached only when the caller passes MY_TASKS; for any other tab,
            // or null, the request goes out without filterData. The inspection permission flag is
            // handed to getFilterData here. If params is null, the safe call skips the assignment.
            request.method.params?.filterData = getFilterCriteria(PreferenceForTab.MY_TASKS).getFilterData(
                isCurrentPropertyHasInspectionPermission,
                preferenceForTab
            )
        }

        return apiRequest.sendWorkOrderServerRequest(request)
    }

    /**
     * Request to get Work Orders.
     * @param propertyIds [Int] Id of the selected property
     * @param syncType [SyncType]
     * @param preferenceForTab [PreferenceForTab]Work Orders, Inspections or My Task List
     * @return Call request
     */
    fun getWorkOrdersCall(propertyIds: Int, syncType: SyncType, preferenceForTab: PreferenceForTab?): Call<ServerResponse> {
        val apiRequest = ApiBuilder.buildMultiPropertyMBSService(url = null)

        // This ApiMethod is built with positional arguments and an extra third value "r2", which
        // the other methods in this object do not pass.
        val request = Request(
            Authentication(),
            method = ApiMethod(
                ApiMethod.Method.GET_WORK_ORDERS,
                Params(
                    propertyIds = intArrayOf(propertyIds),
                    includeInspectableOnly = true
                ),
                "r2"
            )
        ).addLastSyncOnIfRequiredAndValid(
            propertyId = propertyIds,
            includeLastSyncOnParamInRequest = syncType.isDifferentialSync(),
            apiName = ApiName.WORK_ORDERS
        )

        //Set the Last Saved Filter Params
        if (preferenceForTab == PreferenceForTab.WORK_ORDERS) {
            request.method.params?.filterData = getFilterCriteria(PreferenceForTab.WORK_ORDERS).getFilterData(preferenceForTab = preferenceForTab)
            // After the filter data is built, its propertyIds is replaced with the property being
            // requested, as a string, overwriting whatever getFilterData put there; for example,
            // 42 becomes "42".
            request.method.params?.filterData?.propertyIds = propertyIds.toString()
        }

        return apiRequest.sendWorkOrderServerRequest(request)
    }

    /**
     * Request to get Inspections.
     * @param propertyIds [Int] Id of the selected property
     * @param syncType [SyncType]
     * @param preferenceForTab [PreferenceForTab]Work Orders, Inspections or My Task List
     * @return Call request
     */
    fun getInspectionsCall(propertyIds: Int, syncType: SyncType, preferenceForTab: PreferenceForTab?): Call<ServerResponse> {
        val apiRequest = ApiBuilder.buildMultiPropertyMBSService(url = null)
        val request = Request(
            Authentication(),
            method = ApiMethod(
                method = ApiMethod.Method.GET_INSPECTIONS,
                params = Params(
                    propertyIds = intArrayOf(propertyIds)
                )
            )
        ).addLastSyncOnIfRequiredAndValid(
            propertyId = propertyIds,
            includeLastSyncOnParamInRequest = syncType.isDifferentialSync(),
            apiName = ApiName.INSPECTIONS
        )

        //Set the Last Saved Filter Params
        if (preferenceForTab == PreferenceForTab.INSPECTIONS) {
            request.method.params?.filterData = getFilterCriteria(PreferenceForTab.INSPECTIONS).getFilterData(preferenceForTab = preferenceForTab)
        }

        // Unlike the other list calls here, inspections are sent through
        // sendInspectionServerRequest.
        return apiRequest.sendInspectionServerRequest(request)
    }

    /**
     * Adds the last successful server sync time to the request when a differential sync is requested.
     */
    private fun Request.addLastSyncOnIfRequiredAndValid(propertyId: Int, includeLastSyncOnParamInRequest: Boolean, apiName: ApiName): Request {
        // On an initial sync the request is returned unchanged and no sync record is read.
        if (includeLastSyncOnParamInRequest) {
            val propertySyncData = PropertySyncDao.fetchPropertySyncDataFor(propertyId, apiName)
            // A missing record or a stored lastSyncOn of 0 leaves the parameter unset, so a
            // differential sync for a property with no recorded sync goes out the same as an
            // initial one. For example, a stored 0 adds nothing, while a stored 5000 sends
            // lastSyncOn = 5000.
            propertySyncData?.takeIf { it.lastSyncOn != 0L }?.let { mbsPropertySync ->
                this.method.params?.lastSyncOn = mbsPropertySync.lastSyncOn
            }
        }

        // Returns the same instance, changed in place, so it can be chained straight after the
        // Request constructor.
        return this
    }

    /**
     * Get the saved filter criteria
     * @param preferenceForTab tab whose saved filters are read
     * @param isCurrentPropertyHasInspectionPermission when true, the saved status filter is skipped for My Tasks
     */
    private fun getFilterCriteria(preferenceForTab: PreferenceForTab, isCurrentPropertyHasInspectionPermission: Boolean = false):
            FiltersCriteria {
        // Loads every saved preference of the logged-in user for this tab. Each field below is
        // filled from this map on top of a new FiltersCriteria.
        val userPreferencesMap = UserLocalPreferencesDao.fetchAllUserPreferencesFor(getLoggedInUserId(), preferenceForTab)
        val filtersCriteria = FiltersCriteria()

        filtersCriteria.dateTypeId = userPreferencesMap.toPreferenceValueInt(UserLocalPreferenceKeys.DATE_TYPE)
        filtersCriteria.timingId = userPreferencesMap.toPreferenceValueInt(UserLocalPreferenceKeys.TIMING)
        // Start and end dates are read only when both the date type and the timing are set
        // (neither is -1) and the timing is the custom range. Otherwise they keep their
        // FiltersCriteria defaults.
        if (filtersCriteria.dateTypeId != -1 && filtersCriteria.timingId != -1) {
            if (filtersCriteria.timingId == EFTimeFilterBottomSheet.TimingFilterOptions.CUSTOM_RANGE.value) {
                filtersCriteria.startDateTimeInMills =
                    userPreferencesMap.toPreferenceValueLong(UserLocalPreferenceKeys.START_DATE)
                filtersCriteria.endDateDateTimeInMills =
                    userPreferencesMap.toPreferenceValueLong(UserLocalPreferenceKeys.END_DATE)
            }
        }
        // Each tab reads only the filter keys it uses: work orders use the widest set, including
        // templates, and NONE keeps only the date fields set above.
        when (preferenceForTab) {
            PreferenceForTab.WORK_ORDERS -> {
                filtersCriteria.referenceId =
                    userPreferencesMap.toPreferenceValueLong(UserLocalPreferenceKeys.REFERENCE_NUMBER)
                filtersCriteria.priorityIds =
                    userPreferencesMap.toPreferenceValueArrayList(UserLocalPreferenceKeys.PRIORITY)
                filtersCriteria.typeIds = userPreferencesMap.toPreferenceValueArrayList(UserLocalPreferenceKeys.TYPE)
                filtersCriteria.statusIds = userPreferencesMap.toPreferenceValueArrayList(UserLocalPreferenceKeys.STATUS)
                filtersCriteria.assignedToUserIds =
                    userPreferencesMap.toPreferenceValueArrayList(UserLocalPreferenceKeys.ASSIGNED_TO)
                filtersCriteria.propertyIds = userPreferencesMap.toPreferenceValueArrayList(UserLocalPreferenceKeys.PROPERTY)
                // This key is read straight from the map and converted with toLong, so an absent
                // key leaves propertyUnitUnitSpaceId at its default.
                userPreferencesMap[UserLocalPreferenceKeys.PROPERTY_UNIT_UNIT_SPACE_ID]?.let {
                    filtersCriteria.propertyUnitUnitSpaceId = it.toLong()
                }
                filtersCriteria.templateIds =
                    userPreferencesMap.toPreferenceValueArrayListPairType(UserLocalPreferenceKeys.TEMPLATE)
            }
            PreferenceForTab.MY_TASKS -> {
                filtersCriteria.typeIds = userPreferencesMap.toPreferenceValueArrayList(UserLocalPreferenceKeys.TYPE)
                filtersCriteria.priorityIds =
                    userPreferencesMap.toPreferenceValueArrayList(UserLocalPreferenceKeys.PRIORITY)
                // The saved status filter is read for My Tasks only when the inspection permission
                // flag is false.
                if (!isCurrentPropertyHasInspectionPermission) {
                    filtersCriteria.statusIds = userPreferencesMap.toPreferenceValueArrayList(UserLocalPreferenceKeys.STATUS)
                }
                filtersCriteria.propertyIds = userPreferencesMap.toPreferenceValueArrayList(UserLocalPreferenceKeys.PROPERTY)
            }
            PreferenceForTab.INSPECTIONS -> {
                filtersCriteria.referenceId =
                    userPreferencesMap.toPreferenceValueLong(UserLocalPreferenceKeys.REFERENCE_NUMBER)
                filtersCriteria.statusIds = userPreferencesMap.toPreferenceValueArrayList(UserLocalPreferenceKeys.STATUS)
                filtersCriteria.assignedToUserIds =
                    userPreferencesMap.toPreferenceValueArrayList(UserLocalPreferenceKeys.ASSIGNED_TO)
                filtersCriteria.propertyIds = userPreferencesMap.toPreferenceValueArrayList(UserLocalPreferenceKeys.PROPERTY)
                userPreferencesMap[UserLocalPreferenceKeys.PROPERTY_UNIT_UNIT_SPACE_ID]?.let {
                    filtersCriteria.propertyUnitUnitSpaceId = it.toLong()
                }
            }
            // NONE sets no extra fields, so the result holds at most the date and timing values.
            PreferenceForTab.NONE -> {}
        }
        return filtersCriteria
    }
}
