package com.eldevo.facilities.screens.login

import android.app.ActivityManager
import android.content.Context
import android.view.View
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.loginAndDownload
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.startDashboard
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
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
        EFDatabaseHelper.writableDatabase.execSQL("DROP TABLE MaintenanceRequest")
        val dashboard = startDashboard().get()
        waitFor("internal error alert") { AppHost.alertMessage() == dashboard.getString(R.string.internal_error) }
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.btnNeutral).let(AppHost::tap)
        val am = AppHost.app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        assertTrue(shadowOf(am).isApplicationUserDataCleared)
        assertEquals(NewLoginActivity::class.java.name, AppHost.startedActivity())
    }
}
