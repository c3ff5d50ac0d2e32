/*
 * Checks recovery when a local table is gone. After a normal login and download, the test drops
 * the MaintenanceRequest table and launches the app from the launcher. The dashboard must then
 * show the internal error alert. Pressing the alert's neutral button must clear the application's
 * user data and start the login screen.
 */
package com.eldevo.facilities.screens.login

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.loginAndDownload
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import com.eldevo.facilities.screens.splash.SplashActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.StubServer

/** Job J12: recover from broken local data (its own JVM: the test breaks the database). */
@RunWith(AppTestRunner::class)
class BrokenDataRecoveryTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        AppHost.bootDevice()
        server = StubServer.start()
        loginAndDownload(server)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun j12_brokenListDataOffersToWipeAndOpensLogin() {
        // Only this table is dropped, through the helper's writable database. The rest of the
        // stored data is untouched, so the launch still leads to the dashboard before the error
        // shows.
        EFDatabaseHelper.writableDatabase.execSQL("DROP TABLE MaintenanceRequest")
        // The launcher opens the app of a logged-in user whose data is loaded: the splash leads to the dashboard.
        AppHost.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(AppHost.app, SplashActivity::class.java))
        // One second of looper time lets the splash run its posted and delayed work and start the
        // dashboard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val dashboard = AppHost.followNext() as DashboardActivity
        waitFor("internal error alert") { AppHost.alertMessage() == dashboard.getString(R.string.internal_error) }
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.btnNeutral).let(AppHost::tap)
        val am = AppHost.app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The shadowed ActivityManager records whether the app asked to clear its user data, and
        // that request is the wipe being checked.
        assertTrue(shadowOf(am).isApplicationUserDataCleared)
        assertEquals(NewLoginActivity::class.java.name, AppHost.startedActivity())
    }
}
