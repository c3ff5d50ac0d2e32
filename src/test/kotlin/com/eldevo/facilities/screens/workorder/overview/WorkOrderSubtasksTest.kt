package com.eldevo.facilities.screens.workorder.overview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.answerAlert
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.click
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.swipeLeft
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.goOffline
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.idle
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.openWorkOrder
import com.eldevo.facilities.ui.bottomsheet.EFNewAssignToBottomSheet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubServer

/** J63-J65: the subtask rows on the overview of work order 1000002 (its subtask is 1000003). */
@RunWith(AppTestRunner::class)
class WorkOrderSubtasksTest {
    private lateinit var server: StubServer
    private lateinit var overview: WorkOrderOverViewActivity

    @Before
    fun setUp() {
        server = StubServer.start()
        overview = openWorkOrder(server, 1000002)
    }

    @After
    fun tearDown() = server.stop()

    private fun subTaskRow(): View {
        return overview.findViewById<RecyclerView>(R.id.rvSubTask).getChildAt(0)
    }

    private fun stored() = server.store.workOrders.first { it.get("maintenanceRequestId").asInt == 1000003 }

    private fun confirm() = answerAlert(R.id.btnYes)

    /** The row's assignee opens the assign sheet; chooses Alex Kim there. */
    private fun assignToAlex() {
        click(subTaskRow().findViewById(R.id.tvUnassigned))
        val sheet = overview.supportFragmentManager.fragments.first { it is EFNewAssignToBottomSheet }.requireView()
        val users = sheet.findViewById<RecyclerView>(R.id.rvSingleItemCheck)
        val alex = (0 until users.childCount).map { users.getChildAt(it).findViewById<android.widget.TextView>(R.id.tvItemTitle) }
            .first { it.text.contains("Alex") }
        click(alex)
        click(sheet.findViewById(R.id.tvPositiveAction))
        idle()
    }

    /** J63: the new assignee reaches the stand-in. */
    @Test
    fun reassignSubtaskFromItsRow() {
        assignToAlex()
        assertEquals(210102, stored().get("companyEmployeeId").asInt)
    }

    /** J63 offline: the new assignee is written to the local database, marked for upload. */
    @Test
    fun reassignSubtaskOffline() {
        goOffline()
        assignToAlex()
        val local = WorkOrderDao.fetchWorkOrderFor(1000003)!!
        assertEquals(210102, local.modelAssignedToUser!!.assignedToUserId)
        assertTrue(local.isNativeChange)
        assertEquals(210101, stored().get("companyEmployeeId").asInt)
    }

    /** J64: the status circle closes the open subtask with the default closed status. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun closeSubtaskFromItsRow() {
        AppHost.saveScreen(AppHost.onScreen(subTaskRow()), "J64-subtask-open")
        click(subTaskRow().findViewById(R.id.imgCircleStatusUpdate))
        idle()
        AppHost.saveScreen(subTaskRow(), "J64-subtask-done")
        assertEquals(660004, stored().get("maintenanceStatusId").asInt)
    }

    /** J64 offline: the status is written to the local database, marked for upload. */
    @Test
    fun closeSubtaskOffline() {
        goOffline()
        click(subTaskRow().findViewById(R.id.imgCircleStatusUpdate))
        val local = WorkOrderDao.fetchWorkOrderFor(1000003)!!
        assertTrue(local.modelWorkOrderStatus!!.isStatusCompleted)
        assertTrue(local.isNativeChange)
        assertEquals(660001, stored().get("maintenanceStatusId").asInt)
    }

    /** J65: the swiped row's delete, confirmed, deletes the subtask on the stand-in and removes the row. */
    @Test
    fun deleteSubtaskBySwipe() {
        swipeLeft(subTaskRow())
        click(subTaskRow().findViewById(R.id.rlDelete))
        confirm()
        assertTrue(stored().get("_deleted").asBoolean)
        assertEquals(0, overview.findViewById<RecyclerView>(R.id.rvSubTask).adapter!!.itemCount)
    }

    /** J65 offline: the subtask is marked deleted in the local database for the upload, and its row goes. */
    @Test
    fun deleteSubtaskOffline() {
        goOffline()
        swipeLeft(subTaskRow())
        click(subTaskRow().findViewById(R.id.rlDelete))
        confirm()
        val local = WorkOrderDao.dao.queryForId(1000003)!!
        assertTrue(local.isDeleted && local.isNativeChange)
        assertEquals(0, overview.findViewById<RecyclerView>(R.id.rvSubTask).adapter!!.itemCount)
        assertTrue(!stored().has("_deleted"))
    }
}
