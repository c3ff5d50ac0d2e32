/*
 * Observes the parse of pick-list and resident/unit data for the current property and chains into
 * the next loading stage. Each emitted response is reported as one finished parse step. On
 * completion the property is re-read from the database and the my-tasks, work-orders or
 * inspections calls begin. On error the dashboard refresh event is thrown and the loader moves to
 * the next property, skipping those later calls.
 */
package com.eldevo.facilities.commonapis

import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.callMyTaskAndWorkOrderOrInspectionsApis
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.currentLoadingProperty
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.notifyEachApiParsingCompleted
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.removeCurrentAndLoadNewPropertyIfAvailable
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.throwRefreshDashboardEventOnDifferentialSyncFor
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.network.response.ServerResponse
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.Response

class PickListAndUnitsParseObserver : Observer<Response<ServerResponse>> {
    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: Response<ServerResponse>) {
        notifyEachApiParsingCompleted()
    }

    override fun onComplete() {
        // reload the property from the database before the next API calls
        PropertyDao.getDao().refresh(currentLoadingProperty)
        callMyTaskAndWorkOrderOrInspectionsApis()

    }

    override fun onError(e: Throwable) {
        throwRefreshDashboardEventOnDifferentialSyncFor()
        removeCurrentAndLoadNewPropertyIfAvailable()
        e.printStackTrace()
    }
}
