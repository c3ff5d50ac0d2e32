/*
 * Checks the overview's priority pill. Tapping it opens an EFPriorityListBottomSheet, and the
 * picked entry either reaches the stub server or, offline, stays in the local database flagged for
 * sync. A third test sets the user's edit_priority permission to 0 in the server's data, so it
 * must do so before signing in. setUp only starts the server, and each test signs in itself.
 */
package com.eldevo.facilities.screens.workorder.overview

import com.eldevo.facilities.AppHost
import android.view.View
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.offline
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.open
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.settle
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.signIn
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.text
import com.eldevo.facilities.ui.bottomsheet.EFPriorityListBottomSheet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.server.StubServer
import stubs.server.int

/** J56: change a work order's priority (with edit_priority), online and offline. */
@RunWith(AppTestRunner::class)
class WorkOrderOverviewPriorityTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // No sign-in here, because priorityIsFixedWithoutPermission must edit the user's
        // permissions before login reads them.
        server = StubServer.start()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun priorityChangeReachesServer() {
        signIn(server)
        val overview = open(1000001)
        overview.findViewById<View>(R.id.tvPriority).let(AppHost::tap)
        tapInSheet<EFPriorityListBottomSheet>(overview, R.id.rvSingleItemCheck, "High")
        // Waits on the server instead of the screen, since the change is sent in the background;
        // picking "High" must leave 650003 there.
        waitFor("priority on the server") { server.store.workOrder(1000001)!!.int("maintenancePriorityId") == 650003 }
        // The loader must be closed before the label is read, so the check sees the screen after
        // the reply has been handled.
        waitFor("loader gone") { overview.circularProgressDialog?.isShowing == false }
        assertEquals("High", text(overview, R.id.tvPriority))
    }

    @Test
    fun priorityChangeOfflineIsKeptForSync() {
        signIn(server)
        val overview = open(1000001)
        // Offline only after the overview has opened, so just the priority change runs without a
        // network.
        offline()
        overview.findViewById<View>(R.id.tvPriority).let(AppHost::tap)
        tapInSheet<EFPriorityListBottomSheet>(overview, R.id.rvSingleItemCheck, "Emergency")
        val wo = WorkOrderDao.fetchWorkOrderFor(1000001)!!
        assertEquals("Emergency", wo.modelWorkOrderPriority?.priorityName)
        // isNativeChange marks the row as changed on the device and not yet sent.
        assertTrue(wo.isNativeChange)
        assertEquals("Emergency", text(overview, R.id.tvPriority))
        // Offline the loader is not left showing; the !! fails the test if the overview holds no
        // progress dialog at all.
        assertFalse(overview.circularProgressDialog!!.isShowing)
        assertEquals(0, server.store.requestsFor("sendWorkOrderRequest").size)
    }

    /** J56 rule: without edit_priority the priority pill opens nothing. */
    @Test
    fun priorityIsFixedWithoutPermission() {
        // Sets edit_priority to 0 in the server's copy of the user, before sign-in downloads the
        // permissions.
        server.store.userByName("jsmith")!!.getAsJsonObject("_permissions").addProperty("edit_priority", 0)
        signIn(server)
        val overview = open(1000001)
        overview.findViewById<View>(R.id.tvPriority).let(AppHost::tap)
        // Gives the app time to open a sheet, so the check below cannot pass just by running too
        // early.
        settle()
        assertFalse(overview.supportFragmentManager.fragments.any { it is EFPriorityListBottomSheet })
    }
}
