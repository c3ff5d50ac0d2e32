package com.eldevo.facilities.screens.createworkorder

import android.app.Activity
import android.view.View
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.alertTap
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.alertText
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.pickRow
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.tap
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.tapField
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.typeNote
import com.eldevo.facilities.screens.createworkorder.addsubtask.AddSubTaskActivity
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.loginAndDownload
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import stubs.server.int
import stubs.server.str

/** Job J49: add a subtask to a work order (the task details' "Add subtask"). */
@RunWith(AppTestRunner::class)
class AddSubTaskTest {
    private lateinit var server: StubServer

    @After
    fun tearDown() = server.stop()

    /** Picks the row [text] in the search screen the subtask screen opened, and comes back with it. */
    private fun search(text: String) {
        val search = AppHost.followNext()!!
        pickRow(search.window.decorView, text)
        AppHost.returnFromFinished()
    }

    @Test
    fun subtaskReachesTheStandInUnderItsParent() {
        AppHost.bootDevice()
        server = StubServer.start()
        loginAndDownload(server)
        // Launcher → My Tasks → the work order's overview → the task details' "Add sub task".
        val overview = WorkOrderOverviewSupport.open(1000001)
        waitFor("task details") { overview.findViewById<View>(R.id.btnAddSubTask)?.isShown == true }
        tap(overview.findViewById(R.id.btnAddSubTask))
        val screen = AppHost.followNext() as AddSubTaskActivity
        val form = screen.findViewById<View>(R.id.addSubTaskLayout)
        assertTrue(!form.findViewById<View>(R.id.btnAddSubTask).isEnabled)
        tapField(form, R.id.txtLocation)
        search("Kitchen")
        tapField(form, R.id.txtCategory)
        search("Plumbing")
        tapField(form, R.id.txtProblem)
        search("Clogged drain")
        typeNote(form, R.id.etDescription, "Snake the kitchen drain")
        assertTrue(form.findViewById<View>(R.id.btnAddSubTask).isEnabled)
        tap(form.findViewById(R.id.btnAddSubTask))

        waitFor("subtask") { server.store.workOrders.any { it.str("problemDescription") == "Snake the kitchen drain" } }
        val sub = server.store.workOrders.last()
        assertEquals(listOf(1000001, 640001, 620101, 630002), listOf("parentMaintenanceRequestId", "maintenanceLocationId", "maintenanceCategoryId", "maintenanceProblemId").map { sub.int(it) })
        waitFor("dialog") { runCatching { alertText() == screen.getString(R.string.subtask_added_successfully) }.getOrDefault(false) }
        alertTap(R.id.btnNeutral)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertTrue(WorkOrderDao.fetchAllSubTaskFor(1000001).any { it.maintenanceRequestId == sub.int("maintenanceRequestId") })
    }
}
