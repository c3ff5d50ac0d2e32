/*
 * Handles the my-tasks request result for the property that SinglePropertyLoadApi is currently
 * loading. A success records the sync time, stores the response in ApiResponseHolder and marks
 * GET_MY_TASKS as SUCCESS, then decides whether the combined parse of my tasks with work orders or
 * inspections may start. WorkOrdersApiCallCallback follows the same path with the roles swapped,
 * and failures go to the shared onFailOfApiCall.
 */
package com.eldevo.facilities.commonapis

import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.currentLoadingProperty
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.isInspectionApiCallGotSuccessBasedOnPermission
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.isWorkOrdersApiCallGotSuccess
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.onFailOfApiCall
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.parseMyTasksAndWorkOrdersOrInspections
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.preferenceForTab
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.updateApiStatusOfApiName
import com.eldevo.facilities.models.PropertySyncDao
import com.eldevo.facilities.network.ApiName
import com.eldevo.facilities.network.ApiResponseHolder
import com.eldevo.facilities.network.ApiStatus
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.response.ServerResponse
import retrofit2.Response
import java.sql.SQLException

class MyTasksApiCallCallback : CallBackResponse.CallBack {

    @Throws(SQLException::class)
    override fun onSuccess(response: Response<ServerResponse>) {

        PropertySyncDao.updateLastSyncOnOfApiNameAndProperty(ApiName.GET_MY_TASKS, currentLoadingProperty, response)

        ApiResponseHolder.addMyTasks(response)

        updateApiStatusOfApiName(ApiName.GET_MY_TASKS, ApiStatus.SUCCESS)

        // Without a tab preference the parse waits for all three statuses; for example, if work
        // orders succeeded but inspections has not, nothing happens here and the parse is left to
        // a later success.
        if (preferenceForTab == null) {
            if (isWorkOrdersApiCallGotSuccess() && isInspectionApiCallGotSuccessBasedOnPermission()) {
                parseMyTasksAndWorkOrdersOrInspections()
            }
        } else {
            // With a tab preference the other statuses are filled in here so the parse starts at
            // once.
            updateApiStatusOfApiName(ApiName.WORK_ORDERS, ApiStatus.SUCCESS)
            // Inspections become NO_PERMISSION when the property has no inspection-manager access,
            // which still counts as settled.
            if (currentLoadingProperty.boolIsAccessInspectionManager) {
                updateApiStatusOfApiName(ApiName.INSPECTIONS, ApiStatus.SUCCESS)
            } else {
                updateApiStatusOfApiName(ApiName.INSPECTIONS, ApiStatus.NO_PERMISSION)
            }

            parseMyTasksAndWorkOrdersOrInspections()
        }
    }

    override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
        onFailOfApiCall(errorCodes, message)
    }
}
