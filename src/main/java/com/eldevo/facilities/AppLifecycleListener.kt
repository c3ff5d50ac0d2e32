/*
 * Watches the process lifecycle and, when the app comes back to the foreground, starts a
 * differential sync of all the user's properties, but only if every guard holds. EFApplication
 * adds it to ProcessLifecycleOwner in its onCreate.
 */
package com.eldevo.facilities

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.commonapis.backgroundsync.BackgroundSyncStatus
import com.eldevo.facilities.commonapis.backgroundsync.WorkOrderBackgroundSync
import com.eldevo.facilities.extensions.isEverythingCompleted
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.screens.splash.SplashActivity
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.pixplicity.easyprefs.library.Prefs
import javax.inject.Inject
import javax.inject.Singleton

/**
 * This Listener is created to Handle App Going background/foreground listener and its events
 * */
@Singleton
class AppLifecycleListener @Inject constructor() : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {

        // The && chain short-circuits, so the database fetch and the connectivity check run only
        // after the preference, splash and sync-status checks pass. checkInternetConnection uses
        // currentActivityContext, which EFApplication.onCreate sets before adding this observer.
        if (Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", false)
                && getCurrentPropertiesFromPrefs().isNotEmpty()
                && Prefs.getBoolean("ALL_APP_PARSING_IS_COMPLETED_PROPERLY", false)
                && !SplashActivity.isSplashScreenRunning
                && WorkOrderBackgroundSync.backgroundSyncStatus != BackgroundSyncStatus.RUNNING
                && PropertyDao.fetchAllInitialUnSyncedProperties().isEverythingCompleted()
                && EFApplication.currentActivityContext.checkInternetConnection()) {
            SinglePropertyLoadApi.callDifferentialSyncForAllItsProperties()

        }
    }
}
