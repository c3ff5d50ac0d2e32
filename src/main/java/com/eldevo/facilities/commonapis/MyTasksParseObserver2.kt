/*
 * Observes the parse of my tasks, work orders or inspections for the current property and then
 * moves the loader on. Each emitted response is reported as one finished parse step. Completion
 * sends the notifications for the active sync type and then calls
 * removeCurrentAndLoadNewPropertyIfAvailable. Errors also send completion notifications and
 * advance, so the next property is still loaded after a failed parse.
 */
package com.eldevo.facilities.commonapis

import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.currentLoadingProperty
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.notifyAfterEveryPropertyCompleted
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.notifyAllDifferentialSyncIsCompleted
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.notifyAllInitialSyncCompleted
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.notifyEachApiParsingCompleted
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.notifyOnePropertyCompleted
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.removeCurrentAndLoadNewPropertyIfAvailable
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.syncType
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi.throwRefreshDashboardEventOnDifferentialSyncFor
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.network.SyncType
import com.eldevo.facilities.network.response.ServerResponse
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.Response

class MyTasksParseObserver2 : Observer<Response<ServerResponse>> {
    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: Response<ServerResponse>) {
        notifyEachApiParsingCompleted()
    }

    override fun onComplete() {
        if (syncType.isInitialSync()) {
            // After its first full load the property is stored as DIFFERENTIAL, then the
            // initial-sync notifications go out.
            PropertyDao.updatePropertySyncType(currentLoadingProperty, SyncType.DIFFERENTIAL)
            notifyAfterEveryPropertyCompleted()
            notifyAllInitialSyncCompleted()

        } else if (syncType.isDifferentialSync()) {
            // A differential sync reports this property done, the overall differential completion,
            // and a dashboard refresh.
            notifyOnePropertyCompleted()
            notifyAllDifferentialSyncIsCompleted()
            throwRefreshDashboardEventOnDifferentialSyncFor()
        }

        // Reached for every sync type, including one that is neither initial nor differential,
        // which sends no notifications at all.
        removeCurrentAndLoadNewPropertyIfAvailable()
    }

    override fun onError(e: Throwable) {
        // Sends the per-property and differential completion notifications whatever the sync type,
        // leaves the stored sync type unchanged and ignores the throwable.
        notifyAfterEveryPropertyCompleted()
        throwRefreshDashboardEventOnDifferentialSyncFor()

        notifyOnePropertyCompleted()
        notifyAllDifferentialSyncIsCompleted()
        removeCurrentAndLoadNewPropertyIfAvailable()
    }
}
