/*
 * Exercises the overview's Start/Stop work button against a fresh StubServer for each test, with
 * the user signed in before every test. Each test begins with startWork, which opens work order
 * 1000001 from the dashboard, checks that the timer is hidden and taps the button once. Stopping
 * taps the same button again, now labelled Stop work. That opens the status sheet and then a
 * "status updated" alert, so pickStatus must run before answerAlert. Results are checked in the
 * local expense-history and work-order tables, in the server's store and on screen.
 */
package com.eldevo.facilities.screens.workorder.overview

import com.eldevo.facilities.AppHost
import android.view.View
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderExpenseHistoryDao
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.answerAlert
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.offline
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.open
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.signIn
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.text
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.server.StubServer
import stubs.server.int

/** J52 start work (labour timer), J53 stop work, online and offline. */
@RunWith(AppTestRunner::class)
class WorkOrderOverviewLabourTest {
    /**
     * Replaced in setUp and stopped in tearDown, so no server data carries over from one test to
     * the next.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        // Logs in and runs the first download, so the work orders opened below are already in the
        // local database.
        signIn(server)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The timer group must be GONE before the tap, so a labour record already running fails here
     * instead of being extended.
     */
    private fun startWork(): WorkOrderOverViewActivity {
        val overview = open(1000001)
        assertEquals(View.GONE, overview.findViewById<View>(R.id.timerGroup).visibility)
        overview.findViewById<View>(R.id.btnStartWork).let(AppHost::tap)
        return overview
    }

    /** J52: Start work stores a running labour record and the timer ticks on screen. */
    @Test
    fun startWorkRunsTheTimer() {
        val overview = startWork()
        // A running record in the local database marks the timer as started, whatever the screen
        // shows.
        assertNotNull(WorkOrderExpenseHistoryDao.fetchTimerRunningExpenseHistoryFor(1000001))
        assertEquals(View.VISIBLE, overview.findViewById<View>(R.id.timerGroup).visibility)
        assertEquals(overview.getString(R.string.stop_work), text(overview, R.id.btnStartWork))
        // The seconds field starts at "00"; waiting for another value proves the timer counts and
        // is not just shown.
        waitFor("a tick") { text(overview, R.id.txtSecs) != "00" }
    }

    /** J53: Stop work asks for the status and sends the labour with it to the server. */
    @Test
    fun stopWorkSendsLabourAndStatus() {
        val overview = startWork()
        // Counted before stopping, so the check below expects exactly one new labour entry
        // whatever the seed data holds.
        val labours = server.store.laborsOf(1000001).size
        overview.findViewById<View>(R.id.btnStartWork).let(AppHost::tap)
        // The labour is sent only after a status is picked, and together with it.
        pickStatus(overview, "In Progress")
        answerAlert(overview.getString(R.string.status_updated))
        assertEquals(labours + 1, server.store.laborsOf(1000001).size)
        // The picked status reached the server with the labour: the work order's status id there
        // must now be 660002.
        assertEquals(660002, server.store.workOrder(1000001)!!.int("maintenanceStatusId"))
        assertNull(WorkOrderExpenseHistoryDao.fetchTimerRunningExpenseHistoryFor(1000001))
        assertEquals(View.GONE, overview.findViewById<View>(R.id.timerGroup).visibility)
        assertEquals("In Progress", text(overview, R.id.tvStatus))
    }

    /** J53 offline: the labour and the status stay in the database, marked for the next sync. */
    @Test
    fun stopWorkOfflineKeepsLabourAndStatusLocally() {
        val overview = startWork()
        // Goes offline only after the timer has started, so just the stop runs without a network.
        offline()
        overview.findViewById<View>(R.id.btnStartWork).let(AppHost::tap)
        pickStatus(overview, "On Hold")
        answerAlert(overview.getString(R.string.status_updated))
        // single() fails if there is no locally changed expense history for this work order, or
        // more than one.
        val stored = WorkOrderExpenseHistoryDao.fetchNativeUpdatedExpenseHistoriesFor(1000001).single()
        // A positive end timestamp shows that the timer was stopped on the device rather than left
        // running.
        assertTrue(stored.laborEndTimeStamp > 0)
        val wo = WorkOrderDao.fetchWorkOrderFor(1000001)!!
        assertTrue(wo.isNativeChange)
        assertEquals("On Hold", wo.modelWorkOrderStatus?.statusName)
        // No work-order request reached the server; the change waits in the database for the next
        // sync.
        assertEquals(0, server.store.requestsFor("sendWorkOrderRequest").size)
    }
}
