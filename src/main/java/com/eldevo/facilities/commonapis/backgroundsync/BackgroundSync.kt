package com.eldevo.facilities.commonapis.backgroundsync

object BackgroundSync {

    private val observers = ArrayList<BackgroundSyncObserver>()

    fun notifyOnOneSyncCompleteCount() {
        // notify observers that one sync is complete
        for (observer in observers) {
            observer.onOneItemSyncCompleteInBackground()
        }
    }

    fun notifyOnAllSyncComplete() {
        // notify observers that all sync is complete
        for (observer in observers) {
            observer.onBackgroundSyncComplete()
        }


    }

    fun notifyTotalSyncCount(count: Int) {
        for (observer in observers) {
            observer.totalItemsToSync(count)
        }
    }

    fun addObserver(backgroundSyncObserver: BackgroundSyncObserver) {
        observers.add(backgroundSyncObserver)
        backgroundSyncObserver.totalItemsToSync(WorkOrderBackgroundSync.totalItemsToSync)
    }

    fun removeObserver(backgroundSyncObserver: BackgroundSyncObserver) {
        observers.remove(backgroundSyncObserver)
    }
}
