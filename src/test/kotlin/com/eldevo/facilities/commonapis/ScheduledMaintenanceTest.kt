/*
 * Checks the app's answer to a 503 during the sync run when the dashboard opens: the server's
 * maintenance message appears in an alert, and once it is dismissed no load is still running and
 * the data downloaded at login is still stored.
 */
package com.eldevo.facilities.commonapis

import com.eldevo.facilities.AppHost
import android.view.View
import com.eldevo.facilities.AppHost.alertMessage
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.loginAndDownload
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.startDashboard
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer

/** Job J24: the server answers 503 (scheduled maintenance) during a sync. */
@RunWith(AppTestRunner::class)
class ScheduledMaintenanceTest {
    private lateinit var server: StubServer

    @Before fun setUp() {
        server = StubServer.start()
        loginAndDownload(server)
    }

    @After fun tearDown() {
        server.store.scheduledMaintenance = null
        SinglePropertyLoadApi.clearOutEverythingWithCallsAndProperties()
        server.stop()
    }

    @Test fun j24MaintenanceDuringTheForegroundSyncShowsTheServersMessage() {
        server.store.scheduledMaintenance = "Down for maintenance until 02:00"
        startDashboard() // the app comes to the foreground and syncs
        waitFor("the notice") { alertMessage() == "Down for maintenance until 02:00" }
        // The neutral button is tapped as a finger would, which fails if it is not on screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnNeutral).let(AppHost::tap)
        assertFalse(SinglePropertyLoadApi.isLoadingInProgress())
        // Work order 1000002 came from the download in setUp.
        assertNotNull("the downloaded data stays", WorkOrderDao.fetchWorkOrderFor(1000002))
    }
}
