/*
 * Checks that bringing the app back to the foreground runs an incremental sync of work orders. The
 * test logs in, downloads, and waits for the first start's sync to end, then pauses and stops the
 * dashboard and lets two seconds pass so the process counts as in the background. It changes a
 * work order on the server under the store's lock and resumes the dashboard. It then expects two
 * more getWorkOrders calls, all carrying lastSyncOn, and the change stored locally.
 */
package com.eldevo.facilities.screens.propertyselection

import android.os.Looper
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.loginAndDownload
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.startDashboard
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/**
 * Job J19: the app comes back to the foreground and syncs what changed. Alone in its class: the
 * process lifecycle (ProcessLifecycleOwner) follows the first application of the JVM only.
 */
@RunWith(AppTestRunner::class)
class ForegroundSyncTest {
    /**
     * Created with each test instance, so every test gets its own server.
     */
    private val server = StubServer.start()

    @After fun tearDown() {
        // Clears the load API's calls and properties so no sync carries into the next test.
        SinglePropertyLoadApi.clearOutEverythingWithCallsAndProperties()
        server.stop()
    }

    @Test fun j19ComingBackToTheForegroundSyncsTheChanges() {
        loginAndDownload(server)
        val dashboard = startDashboard()
        waitFor("the sync of the first start") { !SinglePropertyLoadApi.isLoadingInProgress() }
        dashboard.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the process is in the background
        synchronized(server.store) {
            server.store.workOrder(1000002)!!.apply { addProperty("problemDescription", "Breaker reset, outlets fine"); server.store.touch(this) }
        }
        val before = server.store.requestsFor("getWorkOrders").size
        dashboard.restart().resume()
        waitFor("the foreground sync") { server.store.requestsFor("getWorkOrders").size == before + 2 && !SinglePropertyLoadApi.isLoadingInProgress() }
        assertTrue(server.store.requestsFor("getWorkOrders").drop(before).all { it.params.has("lastSyncOn") })
        assertEquals("Breaker reset, outlets fine", WorkOrderDao.fetchWorkOrderFor(1000002)!!.problemDescription)
    }
}
