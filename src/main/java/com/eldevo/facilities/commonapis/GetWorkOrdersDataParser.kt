/*
 * Saves the stored work-orders response into the local database when subscribed, stamping the rows
 * with SinglePropertyLoadApi.modificationDate. It then passes the response downstream before
 * completing. WORK_ORDERS parsing status goes to IN_PROGRESS before and SUCCESS after, including
 * when the response or its result is null.
 */
package com.eldevo.facilities.commonapis

import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.network.ApiName
import com.eldevo.facilities.network.ApiResponseHolder
import com.eldevo.facilities.network.ParsingStatus
import com.eldevo.facilities.network.response.ServerResponse

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import retrofit2.Response

internal object GetWorkOrdersDataParser : ObservableOnSubscribe<Response<ServerResponse>> {
    override fun subscribe(emitter: ObservableEmitter<Response<ServerResponse>>) {
        // A disposed subscriber skips everything, statuses included.
        if (emitter.isDisposed) return
        SinglePropertyLoadApi.updateParsingStatusOfApiName(ApiName.WORK_ORDERS, ParsingStatus.IN_PROGRESS)
        val workOrdersAndRemove = ApiResponseHolder.getWorkOrdersAndRemove()
        workOrdersAndRemove?.body()?.response?.result?.let { workOrders ->
            WorkOrderDao.insertOrUpdateAllWorkOrders(
                workOrders.modelWorkOrderList,
                SinglePropertyLoadApi.modificationDate
            )
        }
        SinglePropertyLoadApi.updateParsingStatusOfApiName(ApiName.WORK_ORDERS, ParsingStatus.SUCCESS)

        // Nothing is emitted for a null response; completion still follows.
        workOrdersAndRemove?.let {
            emitter.onNext(it)
        }
        emitter.onComplete()
    }
}
