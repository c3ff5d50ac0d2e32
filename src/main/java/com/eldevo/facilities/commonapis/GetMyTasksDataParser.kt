/*
 * Writes the stored my-tasks response into the local database when subscribed, then forwards the
 * response and completes. Inspections in it are saved only when the property being loaded grants
 * inspection-manager access. Work orders are saved whenever a result exists. GET_MY_TASKS parsing
 * status moves from IN_PROGRESS to SUCCESS around the writes.
 */
package com.eldevo.facilities.commonapis

import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.network.ApiName
import com.eldevo.facilities.network.ApiResponseHolder
import com.eldevo.facilities.network.ParsingStatus
import com.eldevo.facilities.network.response.ServerResponse

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import retrofit2.Response

internal object GetMyTasksDataParser : ObservableOnSubscribe<Response<ServerResponse>> {
    override fun subscribe(emitter: ObservableEmitter<Response<ServerResponse>>) {
        if (emitter.isDisposed) return
        SinglePropertyLoadApi.updateParsingStatusOfApiName(ApiName.GET_MY_TASKS, ParsingStatus.IN_PROGRESS)
        val myTasksResponse = ApiResponseHolder.getMyTasksAndRemove()
        myTasksResponse?.body()?.response?.result?.let { myTasks ->
            if (SinglePropertyLoadApi.currentLoadingProperty.boolIsAccessInspectionManager) {
                InspectionDao.insertOrUpdateAllInspections(
                    myTasks.modelInspectionList,
                    SinglePropertyLoadApi.modificationDate
                )
                InspectionDao.insertOrUpdateAllInspections(
                    myTasks.historicalInspectionList,
                    SinglePropertyLoadApi.modificationDate
                )
            }
            WorkOrderDao.insertOrUpdateAllWorkOrders(
                myTasks.modelWorkOrderList,
                SinglePropertyLoadApi.modificationDate
            )
        }
        // SUCCESS is set even when the response or its result was null and nothing was written.
        SinglePropertyLoadApi.updateParsingStatusOfApiName(ApiName.GET_MY_TASKS, ParsingStatus.SUCCESS)

        // A null response leads straight to completion with no item.
        myTasksResponse?.let {
            emitter.onNext(it)
        }
        emitter.onComplete()
    }
}
