/*
 * Drives the "Add sub task" flow end to end against a stub server. It opens a work order's
 * overview and follows the task details' button to AddSubTaskActivity. It fills location, category
 * and problem through search screens, types a description, and compares the Add button's drawn
 * colour before and after the form is complete. After the tap it reads the sent request from the
 * server's store, dismisses the success alert, and checks the screen's result and the device
 * database. Each field tap starts a search screen that search() must pick from and return from
 * before the next field is tapped.
 */
package com.eldevo.facilities.screens.createworkorder

import android.app.Activity
import android.graphics.Color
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
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubServer
import stubs.server.int
import stubs.server.str

/** Jobs J49, J63: add a subtask to a work order (the task details' "Add subtask"). */
@RunWith(AppTestRunner::class)
class AddSubTaskTest {
    /**
     * Started inside the test rather than in a setup method, and stopped by tearDown after it.
     */
    private lateinit var server: StubServer

    @After
    fun tearDown() = server.stop()

    /** Picks the row [text] in the search screen the subtask screen opened, and comes back with it. */
    private fun search(text: String) {
        // The field tap has already started the search activity; followNext hands it over, and the
        // !! fails the test if none was started.
        val search = AppHost.followNext()!!
        pickRow(search.window.decorView, text)
        // Finishing the search screen hands control back to the subtask form, so the next field
        // tap lands there.
        AppHost.returnFromFinished()
    }

    /** The colour the user sees at the left end of the Add button (clear of its centred text), on the saved screen [name]. */
    private fun addButtonColour(button: View, name: String): Int {
        val at = IntArray(2).also { AppHost.onScreen(button).getLocationInWindow(it) }
        // Samples a tenth of the way in from the left edge, at mid-height, clear of the centred
        // label. For example, a button at (100, 500) sized 400 by 80 is read at pixel (140, 540)
        // of the saved window image.
        return AppHost.saveScreen(button, name).getPixel(at[0] + button.width / 10, at[1] + button.height / 2)
    }

    /**
     * Native graphics makes Robolectric draw real pixels, which the colour checks read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        // With no field filled, Add starts disabled, and its colour is captured in that state for
        // the comparison below.
        assertTrue(!form.findViewById<View>(R.id.btnAddSubTask).isEnabled)
        val disabled = addButtonColour(form.findViewById(R.id.btnAddSubTask), "J63-add-subtask-disabled")
        tapField(form, R.id.txtLocation)
        search("Kitchen")
        tapField(form, R.id.txtCategory)
        search("Plumbing")
        tapField(form, R.id.txtProblem)
        search("Clogged drain")
        typeNote(form, R.id.etDescription, "Snake the kitchen drain")
        // The three picks and the description together enable Add.
        assertTrue(form.findViewById<View>(R.id.btnAddSubTask).isEnabled)
        // J63: white text on the app's red button, faded while disabled (not the default light grey).
        val enabled = addButtonColour(form.findViewById(R.id.btnAddSubTask), "J63-add-subtask-enabled")
        assertTrue(Color.red(enabled) > 200 && Color.green(enabled) < 90 && Color.blue(enabled) < 90)
        // Disabled keeps red above 200 but lifts green into 120..220 and above the enabled green.
        // A faded red such as (240, 170, 170) passes; an enabled red such as (230, 40, 40) would
        // not.
        assertTrue(Color.red(disabled) > 200 && Color.green(disabled) in 120..220 && Color.green(disabled) > Color.green(enabled))
        tap(form.findViewById(R.id.btnAddSubTask))

        waitFor("subtask") { server.store.workOrders.any { it.str("problemDescription") == "Snake the kitchen drain" } }
        // The new subtask is taken as the store's last entry.
        val sub = server.store.workOrders.last()
        // The parent must be the overview's work order, and the location, category and problem ids
        // must be those of the rows picked above.
        assertEquals(listOf(1000001, 640001, 620101, 630002), listOf("parentMaintenanceRequestId", "maintenanceLocationId", "maintenanceCategoryId", "maintenanceProblemId").map { sub.int(it) })
        // alertText throws while no alert is showing, so runCatching turns that into false and
        // lets waitFor keep polling.
        waitFor("dialog") { runCatching { alertText() == screen.getString(R.string.subtask_added_successfully) }.getOrDefault(false) }
        alertTap(R.id.btnNeutral)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The subtask also lands in the device database under its parent, matched by the id the
        // server stored.
        assertTrue(WorkOrderDao.fetchAllSubTaskFor(1000001).any { it.maintenanceRequestId == sub.int("maintenanceRequestId") })
    }
}
