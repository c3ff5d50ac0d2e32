package com.eldevo.facilities.screens.workorder.overview

import android.view.View
import android.widget.TextView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.answerAlert
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.offline
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.open
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.settle
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.signIn
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.text
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import stubs.server.int

/** J50 the overview with the server's latest data (online, offline, gone from the server), J51 the hazard note. */
@RunWith(AppTestRunner::class)
class WorkOrderOverviewDetailsTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        signIn(server)
    }

    @After
    fun tearDown() = server.stop()

    /** J50: a My Tasks row opens the overview, which shows what the server holds now. */
    @Test
    fun rowOpensOverviewWithServersLatestData() {
        val overview = open(1000001) { server.store.workOrder(1000001)!!.addProperty("problemDescription", "Faucet drips, now also under the sink") }
        waitFor("details") { text(overview, R.id.tvDescription) == "Faucet drips, now also under the sink" }
        assertEquals("1000001", text(overview, R.id.tvRequestId))
        assertEquals("Open", text(overview, R.id.tvStatus))
        assertEquals("Normal", text(overview, R.id.tvPriority))
        assertEquals("Leaking faucet", text(overview, R.id.tvTitle))
        assertTrue(server.store.requestsFor("getWorkOrders").any { it.params.int("maintenanceRequestIds") == 1000001 })
    }

    /** J50 offline: the overview shows the downloaded copy without asking the server. */
    @Test
    fun offlineOverviewShowsStoredCopy() {
        var requests = 0
        val overview = open(1000004) { offline(); requests = server.store.requests.size }
        assertEquals("Floor drain in the laundry room backs up", text(overview, R.id.tvDescription))
        assertEquals("Clogged drain", text(overview, R.id.tvTitle))
        assertEquals("no hazard note on a property-level work order", View.GONE, overview.findViewById<View>(R.id.layoutHazardNote).visibility)
        // (the launcher's own update check, getAppDetails, may reach the stand-in late)
        assertEquals(emptyList<String>(), server.store.requests.drop(requests).map { it.methodName }.filter { it != "getAppDetails" })
    }

    /** J50 error path: a work order the server no longer has is reported and the screen closes. */
    @Test
    fun workOrderGoneFromServerClosesScreen() {
        val overview = open(1000004) { server.store.workOrder(1000004)!!.addProperty("_deleted", true) }
        answerAlert(overview.getString(R.string.the_item_you_were_viewing_is_no_longer_available))
        assertTrue(overview.isFinishing)
    }

    /** J51: the hazard note of the unit shows on first open and again from its link. */
    @Test
    fun hazardNoteShowsOnOpenAndOnTap() {
        val overview = open(1000002)
        waitFor("hazard dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Gas shut-off valve behind the dryer", dialog.findViewById<TextView>(R.id.tvAlertMessage).text.toString())
        dialog.findViewById<View>(R.id.btnClose).let(AppHost::tap)
        settle()
        assertEquals(View.VISIBLE, overview.findViewById<View>(R.id.layoutHazardNote).visibility)
        overview.findViewById<View>(R.id.tvHazardNoteViewMessage).let(AppHost::tap)
        settle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Gas shut-off valve behind the dryer", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvAlertMessage).text.toString())
    }
}
