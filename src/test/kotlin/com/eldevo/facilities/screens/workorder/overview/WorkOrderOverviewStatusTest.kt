/*
 * Drives the overview's status change through pickStatus. For Completed it also goes through the
 * ClosingNoteActivity that the overview starts, and it checks the results on the stub server or,
 * offline, in the local database. complete taps Update status, picks Completed and follows the
 * started closing-note screen. saveNote types the note, saves it and returns to the overview.
 * Afterwards the app may ask whether to close a work order that has open subtasks, and then shows
 * "status updated", and the alerts are answered in that order. Workflow tests set property
 * preferences on the server before signIn.
 */
package com.eldevo.facilities.screens.workorder.overview

import android.view.View
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.screens.closingnote.ClosingNoteActivity
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.answerAlert
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.offline
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.open
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.settle
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.signIn
import com.eldevo.facilities.ui.EFCustomEditText
import com.eldevo.facilities.ui.bottomsheet.EFNewAssignToBottomSheet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.server.StubServer
import stubs.server.bool
import stubs.server.int
import stubs.server.str

/** J54 status changes with the completion workflow, J55 the closing note. */
@RunWith(AppTestRunner::class)
class WorkOrderOverviewStatusTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // Sign-in is left to each test, so that property preferences and server data can be
        // changed before login.
        server = StubServer.start()
    }

    @After
    fun tearDown() = server.stop()

    /** Update status → Completed: the overview opens the closing note screen. */
    private fun complete(overview: WorkOrderOverViewActivity): ClosingNoteActivity {
        overview.findViewById<View>(R.id.btnUpdateStatus).let(AppHost::tap)
        pickStatus(overview, "Completed")
        // Fails with a cast error if picking Completed starts anything other than the closing-note
        // screen.
        return AppHost.followNext() as ClosingNoteActivity
    }

    private fun saveNote(closing: ClosingNoteActivity, text: String) {
        closing.findViewById<EFCustomEditText>(R.id.etComment).setText(text)
        closing.findViewById<View>(R.id.btnSave).let(AppHost::tap)
        // Returns to the overview once the closing note has finished; settle then lets the
        // overview act on the saved note.
        AppHost.returnFromFinished()
        settle()
    }

    /** J54: completing a work order with an open subtask asks first, then closes both on the server. */
    @Test
    fun completingWithOpenSubtaskClosesBothOnServer() {
        signIn(server)
        // Work order 1000002 has an open subtask, 1000003, which the alert and the checks below
        // rely on.
        val overview = open(1000002)
        saveNote(complete(overview), "Outlets replaced")
        // Only after the note is saved does the app ask about closing the work order with its open
        // subtask.
        answerAlert(overview.getString(R.string.want_to_close_work_order))
        answerAlert(overview.getString(R.string.status_updated))
        assertEquals(660004, server.store.workOrder(1000002)!!.int("maintenanceStatusId"))
        // The subtask holds the same status id on the server as its parent, 660004, so both were
        // completed.
        assertEquals(660004, server.store.workOrder(1000003)!!.int("maintenanceStatusId"))
        assertTrue("a completed work order closes its screen", overview.isFinishing)
    }

    /** J54 offline: the parent and its open subtask are completed in the database, to be synced. */
    @Test
    fun completingOfflineClosesOpenSubtaskLocally() {
        signIn(server)
        val overview = open(1000002)
        offline()
        saveNote(complete(overview), "Outlets replaced")
        answerAlert(overview.getString(R.string.want_to_close_work_order))
        answerAlert(overview.getString(R.string.status_updated))
        // Both the parent and its subtask are checked, because completing offline must close the
        // open subtask too.
        for (id in listOf(1000002, 1000003)) {
            val wo = WorkOrderDao.fetchWorkOrderFor(id)!!
            assertEquals("Completed", wo.modelWorkOrderStatus?.statusName)
            assertTrue(wo.isNativeChange)
            // A completed date above zero shows that the date was set on the device for each work
            // order.
            assertTrue("completed date of $id", wo.completedDate > 0)
        }
        assertEquals(0, server.store.requestsFor("sendWorkOrderRequest").size)
    }

    /** J54 workflow: with a photo required, completing a work order without one is refused. */
    @Test
    fun workflowRequiresAPhotoBeforeCompleting() {
        // Both preferences are set for property 1001 before signIn, because the app reads them
        // only at login.
        server.propertyPreference(1001, "ENABLE_COMPLETE_WORK_ORDER_WORKFLOW", "1")
        server.propertyPreference(1001, "REQUIRE_ATTACHMENT", "1")
        signIn(server)
        // Per this test's comment, work order 1000004 has no photo, so the photo requirement must
        // block it.
        val overview = open(1000004)
        overview.findViewById<View>(R.id.btnUpdateStatus).let(AppHost::tap)
        pickStatus(overview, "Completed")
        answerAlert(overview.getString(R.string.attachment_is_required))
        // No activity was started, so the closing-note screen never opened.
        assertNull(AppHost.startedActivity())
        assertEquals(0, server.store.requestsFor("sendWorkOrderRequest").size)
    }

    /** J54 workflow: with an assignee required, completing an unassigned work order asks for one and sends both. */
    @Test
    fun workflowAsksForAssigneeBeforeCompleting() {
        server.propertyPreference(1001, "ENABLE_COMPLETE_WORK_ORDER_WORKFLOW", "1")
        server.propertyPreference(1001, "REQUIRE_ASSIGNMENT", "1")
        signIn(server)
        val overview = open(1000004)
        overview.findViewById<View>(R.id.btnUpdateStatus).let(AppHost::tap)
        pickStatus(overview, "Completed")
        // With an assignee required, picking Completed opens the assign sheet; the pick only takes
        // effect after the sheet's positive action below.
        tapInSheet<EFNewAssignToBottomSheet>(overview, R.id.rvSingleItemCheck, "Alex Kim")
        overview.supportFragmentManager.fragments.first { it is EFNewAssignToBottomSheet }.requireView()
            .findViewById<View>(R.id.tvPositiveAction).let(AppHost::tap)
        answerAlert(overview.getString(R.string.status_updated))
        assertEquals(660004, server.store.workOrder(1000004)!!.int("maintenanceStatusId"))
        // The picked assignee's employee id, 210102, reached the server together with the status.
        assertEquals(210102, server.store.workOrder(1000004)!!.int("companyEmployeeId"))
    }

    /** J55: the closing note, visible to the resident by the property's default, reaches the server. */
    @Test
    fun closingNoteReachesServerVisibleToResident() {
        // Sets isAllowFloatingMaintenanceRequest on the server's copy of the work order before
        // sign-in; with it the closing-note screen shows the visible-to-resident card.
        server.store.workOrder(1000001)!!.addProperty("isAllowFloatingMaintenanceRequest", true)
        signIn(server)
        val overview = open(1000001)
        val closing = complete(overview)
        assertEquals(View.VISIBLE, closing.findViewById<View>(R.id.cvVisibleToResident).visibility)
        saveNote(closing, "Washer replaced, no more drips")
        answerAlert(overview.getString(R.string.status_updated))
        // last() takes the newest note on the server, the one this save added.
        val note = server.store.notesOf(1000001).last()
        assertEquals("Washer replaced, no more drips", note.str("note"))
        assertTrue(note.bool("isClosingNote"))
        assertTrue(note.bool("isVisibleToResident"))
    }

    /** J55 rule: when the property requires a closing note, Save stays off until one is written; Cancel leaves without one. */
    @Test
    fun requiredClosingNoteEnablesSaveOnlyWithText() {
        server.propertyPreference(1001, "ENABLE_COMPLETE_WORK_ORDER_WORKFLOW", "1")
        server.propertyPreference(1001, "REQUIRE_CLOSING_NOTE", "1")
        signIn(server)
        val overview = open(1000001)
        val closing = complete(overview)
        // Save starts disabled while the note is empty, since the property requires a closing
        // note.
        assertFalse(closing.findViewById<View>(R.id.btnSave).isEnabled)
        closing.findViewById<EFCustomEditText>(R.id.etComment).setText("Done")
        // Typing text alone enables Save; no other step is needed.
        assertTrue(closing.findViewById<View>(R.id.btnSave).isEnabled)
        closing.findViewById<View>(R.id.btnCancel).let(AppHost::tap)
        assertTrue("Cancel leaves the closing note", closing.isFinishing)
        // Cancel returns to the same overview instance and sends nothing, since no note was saved.
        assertEquals(overview, AppHost.returnFromFinished())
        assertEquals(0, server.store.requestsFor("sendWorkOrderRequest").size)
    }
}
