/*
 * Broadcasts background sync progress to registered observers through one process-wide object. The
 * observer list is guarded by its own lock. Each notify method copies the list inside the lock and
 * then calls observers outside it, so an observer can add or remove itself during a callback.
 */
package com.eldevo.facilities.commonapis.backgroundsync

object BackgroundSync {

    private val observers = ArrayList<BackgroundSyncObserver>()

    fun notifyOnOneSyncCompleteCount() {
        // notify observers that one sync is complete
        for (observer in synchronized(observers) { observers.toList() }) {
            observer.onOneItemSyncCompleteInBackground()
        }
    }

    fun notifyOnAllSyncComplete() {
        // notify observers that all sync is complete
        for (observer in synchronized(observers) { observers.toList() }) {
            observer.onBackgroundSyncComplete()
        }


    }

    fun notifyTotalSyncCount(count: Int) {
        for (observer in synchronized(observers) { observers.toList() }) {
            observer.totalItemsToSync(count)
        }
    }

    /**
     * A new observer is told the current total from WorkOrderBackgroundSync right away, so it does
     * not wait for the next count notification.
     */
    fun addObserver(backgroundSyncObserver: BackgroundSyncObserver) {
        synchronized(observers) { observers.add(backgroundSyncObserver) }
        backgroundSyncObserver.totalItemsToSync(WorkOrderBackgroundSync.totalItemsToSync)
    }

    fun removeObserver(backgroundSyncObserver: BackgroundSyncObserver) {
        synchronized(observers) { observers.remove(backgroundSyncObserver) }
    }
}
