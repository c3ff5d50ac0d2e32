/*
 * Handles the outcome of the inspections network call for the property SinglePropertyLoadApi is
 * loading. On success, it records the sync time, stores the response in ApiResponseHolder for
 * parsing, and marks INSPECTIONS as SUCCESS before any parsing starts.
 */
package com.eldevo.facilities.commonapis

import com.eldevo.facilities.models.PropertySyncDao
import com.eldevo.facilities.network.ApiName
import com.eldevo.facilities.network.ApiResponseHolder
import com.eldevo.facilities.network.ApiStatus
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.response.ServerResponse

import retrofit2.Response

class InspectionsApiCallBack internal constructor() : CallBackResponse.CallBack {
    override fun onSuccess(response: Response<ServerResponse>) {
        PropertySyncDao.updateLastSyncOnOfApiNameAndProperty(
            ApiName.INSPECTIONS,
            SinglePropertyLoadApi.currentLoadingProperty,
            response
        )
        ApiResponseHolder.addInspections(response)
        SinglePropertyLoadApi.updateApiStatusOfApiName(ApiName.INSPECTIONS, ApiStatus.SUCCESS)
        // With no tab preference, parsing waits until the my-tasks and work-orders calls have also
        // succeeded. If they have not, this call only records its own result.
        if (SinglePropertyLoadApi.preferenceForTab == null) {
            if (SinglePropertyLoadApi.isMyTasksApiCallGotSuccess() && SinglePropertyLoadApi.isWorkOrdersApiCallGotSuccess()
            ) {
                SinglePropertyLoadApi.parseMyTasksAndWorkOrdersOrInspections()
            }
        } else {
            // With a tab preference set, those two calls are marked SUCCESS here so parsing can
            // start at once.
            SinglePropertyLoadApi.updateApiStatusOfApiName(ApiName.GET_MY_TASKS, ApiStatus.SUCCESS)
            SinglePropertyLoadApi.updateApiStatusOfApiName(ApiName.WORK_ORDERS, ApiStatus.SUCCESS)
            SinglePropertyLoadApi.parseMyTasksAndWorkOrdersOrInspections()
        }
    }

    override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
        // Failures go to the shared handler with the error code and message unchanged.
        SinglePropertyLoadApi.onFailOfApiCall(errorCodes, message)
    }
}
