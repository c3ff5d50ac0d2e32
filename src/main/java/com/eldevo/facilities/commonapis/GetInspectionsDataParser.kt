/*
 * Copies a stored inspections response into the local database when an RxJava subscriber attaches,
 * then hands the same response downstream. INSPECTIONS parsing status moves to IN_PROGRESS before
 * the writes and to SUCCESS after them. The response is read from ApiResponseHolder, so it must
 * have been stored there first.
 */
package com.eldevo.facilities.commonapis

import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.network.ApiName
import com.eldevo.facilities.network.ApiResponseHolder
import com.eldevo.facilities.network.ParsingStatus
import com.eldevo.facilities.network.response.ServerResponse

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import retrofit2.Response

internal object GetInspectionsDataParser : ObservableOnSubscribe<Response<ServerResponse>> {
    override fun subscribe(emitter: ObservableEmitter<Response<ServerResponse>>) {
        // A disposed subscriber gets nothing, and no parsing status is touched.
        if (emitter.isDisposed) return
        SinglePropertyLoadApi.updateParsingStatusOfApiName(ApiName.INSPECTIONS, ParsingStatus.IN_PROGRESS)
        val inspectionsResponse = ApiResponseHolder.getInspectionsAndRemove()
        // The model and historical lists are both written with the same modificationDate. A null
        // body, response or result skips both writes, yet SUCCESS is still recorded below.
        inspectionsResponse?.body()?.response?.result?.let { inspections ->
            InspectionDao.insertOrUpdateAllInspections(
                inspections.modelInspectionList,
                SinglePropertyLoadApi.modificationDate
            )
            InspectionDao.insertOrUpdateAllInspections(
                inspections.historicalInspectionList,
                SinglePropertyLoadApi.modificationDate
            )
        }
        SinglePropertyLoadApi.updateParsingStatusOfApiName(ApiName.INSPECTIONS, ParsingStatus.SUCCESS)

        // A null response emits no item, only the completion.
        inspectionsResponse?.let {
            emitter.onNext(it)
        }
        emitter.onComplete()
    }
}
