/*
 * Stores the residents-and-units response in the local database when subscribed: units with any
 * residents they carry, then past residents. The response is read from ApiResponseHolder and
 * cleared after the writes, whether or not it held a result, and then emitted. RESIDENTS_AND_UNITS
 * parsing status brackets the work with IN_PROGRESS and SUCCESS.
 */
package com.eldevo.facilities.commonapis

import com.eldevo.facilities.models.unit.ResidentDao
import com.eldevo.facilities.models.unit.UnitDao
import com.eldevo.facilities.network.ApiName
import com.eldevo.facilities.network.ApiResponseHolder
import com.eldevo.facilities.network.ParsingStatus
import com.eldevo.facilities.network.response.ServerResponse

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import retrofit2.Response

internal object GetResidentsAndUnitsDataParser : ObservableOnSubscribe<Response<ServerResponse>> {

    override fun subscribe(emitter: ObservableEmitter<Response<ServerResponse>>) {
        // A disposed subscriber returns before any status change or database write.
        if (emitter.isDisposed) return
        SinglePropertyLoadApi.updateParsingStatusOfApiName(ApiName.RESIDENTS_AND_UNITS, ParsingStatus.IN_PROGRESS)
        val residentsAndUnitsResponse = ApiResponseHolder.getResidentsAndUnits()
        residentsAndUnitsResponse?.body()?.response?.result?.let { residentsAndUnits ->
            UnitDao.insertAllUnitsAndResidentsIfAny(residentsAndUnits.unitSpaces)
            ResidentDao.insertAllResidents(residentsAndUnits.pastResidents)
        }
        ApiResponseHolder.removeResidentsAndUnits()
        SinglePropertyLoadApi.updateParsingStatusOfApiName(ApiName.RESIDENTS_AND_UNITS, ParsingStatus.SUCCESS)
        // A null response means only completion is signalled.
        residentsAndUnitsResponse?.let {
            emitter.onNext(it)
        }
        emitter.onComplete()
    }
}
