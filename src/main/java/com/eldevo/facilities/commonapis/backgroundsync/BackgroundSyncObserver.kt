/*
 * Callbacks for background sync progress: each item, completion and total count.
 */
package com.eldevo.facilities.commonapis.backgroundsync

interface BackgroundSyncObserver {

    fun onBackgroundSyncComplete()

    fun onOneItemSyncCompleteInBackground()

    fun totalItemsToSync(count: Int)
}
