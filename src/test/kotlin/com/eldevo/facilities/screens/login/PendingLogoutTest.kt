/*
 * Tests logging out while a work order change is still waiting to upload. setUp gives the device a
 * validated Wi-Fi network before logging in. The test launches the app, waits for the launch sync
 * and any property load to end, flags one work order as changed and taps Logout in settings.
 * BeforeLogoutActivity must show its wait message while the user is still logged in. After the
 * network callbacks fire, the change must go up in exactly one request, the screen must report one
 * of one synced at full progress, and the login flag and local work orders must be cleared before
 * the login screen starts.
 */
package com.eldevo.facilities.screens.login

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.ProgressBar
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.commonapis.backgroundsync.BackgroundSyncStatus
import com.eldevo.facilities.commonapis.backgroundsync.WorkOrderBackgroundSync
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.screens.before_logout.BeforeLogoutActivity
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.loginAndDownload
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import com.eldevo.facilities.screens.splash.SplashActivity
import com.eldevo.facilities.screens.settings.MoreMenuSupport.openSettings
import com.eldevo.facilities.ui.EFTextView
import com.pixplicity.easyprefs.library.Prefs
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.StubServer

/** Job J14: log out with offline changes pending. */
@RunWith(AppTestRunner::class)
class PendingLogoutTest {

    private lateinit var server: StubServer
    /**
     * Read once when the class is created. The same manager is shadowed in setUp and has its
     * registered callbacks invoked in the test.
     */
    private val connectivity = AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Before
    fun setUp() {
        AppHost.bootDevice()
        server = StubServer.start()
        // The device's network is up and validated, which the upload worker's CONNECTED constraint needs.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        loginAndDownload(server)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun j14_logoutWaitsForThePendingUploadThenReturnsToLogin() {
        // The launcher opens the app of a logged-in user whose data is loaded: the splash leads to the dashboard.
        AppHost.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(AppHost.app, SplashActivity::class.java))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val dashboard = AppHost.followNext() as DashboardActivity
        // The start's own upload check and refresh end; then an edit is made offline:
        // the work order is marked as changed.
        waitFor("the start's sync") { WorkOrderBackgroundSync.backgroundSyncStatus == BackgroundSyncStatus.COMPLETED && !SinglePropertyLoadApi.isLoadingInProgress() }
        // Only a work order that is not a subtask is flagged. first() throws if none was
        // downloaded.
        val changed = WorkOrderDao.dao.queryForAll().first { !it.isSubTask }
        changed.isNativeChange = true
        WorkOrderDao.update(changed)
        openSettings(dashboard).findViewById<View>(R.id.tvLogout).let(AppHost::tap)
        assertEquals(BeforeLogoutActivity::class.java.name, AppHost.startedActivity())
        val waiting = AppHost.followNext() as BeforeLogoutActivity
        assertEquals(waiting.getString(R.string.please_wait), waiting.findViewById<EFTextView>(R.id.tvActivityTitle).text.toString())
        // Still true at this point, because logout has not completed while the upload is pending.
        assertTrue(Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", false))
        // The network comes back (the app was started earlier): the app uploads the change.
        EFApplication.isAppJustLaunched = false
        // Invokes onAvailable, with the current active network, on every callback registered with
        // the shadowed manager.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork) }
        waitFor("upload and logout") { AppHost.startedActivity() == NewLoginActivity::class.java.name }
        val sent = server.store.requestsFor("sendWorkOrderRequest")
        // Exactly one sendWorkOrderRequest: the single flagged work order, sent only once.
        assertEquals(1, sent.size)
        assertEquals("1 of 1 items synced", waiting.findViewById<EFTextView>(R.id.tv_sync_count).text.toString())
        assertEquals(100, waiting.findViewById<ProgressBar>(R.id.progress_bar).progress)
        assertFalse(Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", true))
        // An empty work order table shows that logout also wiped the local data after the upload.
        assertTrue(WorkOrderDao.dao.queryForAll().isEmpty())
    }
}
