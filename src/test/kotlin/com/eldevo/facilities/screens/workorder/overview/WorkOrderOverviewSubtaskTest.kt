package com.eldevo.facilities.screens.workorder.overview

import android.view.View
import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.answerAlert
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.offline
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.open
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.settle
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.signIn
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.text
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import stubs.server.StubServer
import stubs.server.bool

/** J57 delete a subtask from its own overview (online, offline), J58 move between a subtask and its parent. */
@RunWith(AppTestRunner::class)
class WorkOrderOverviewSubtaskTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
    }

    @After
    fun tearDown() = server.stop()

    /** The subtask's overview (its My Tasks row opens the parent, which opens it); its menu → Delete → Yes. */
    private fun deleteFromOwnOverview(goOffline: Boolean): WorkOrderOverViewActivity {
        signIn(server)
        val subtask = open(1000003)
        if (goOffline) offline()
        subtask.findViewById<View>(R.id.ivDeleteMenu).let(AppHost::tap)
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.delete))
        answerAlert(subtask.getString(R.string.delete_subtask_messege))
        answerAlert(subtask.getString(R.string.subtask_deleted))
        return subtask
    }

    @Test
    fun deleteSubtaskOnServer() {
        val subtask = deleteFromOwnOverview(goOffline = false)
        assertTrue(server.store.workOrder(1000003)!!.bool("_deleted"))
        assertNull(WorkOrderDao.fetchWorkOrderFor(1000003))
        assertTrue(subtask.isFinishing)
    }

    @Test
    fun deleteSubtaskOfflineFlagsItForSync() {
        deleteFromOwnOverview(goOffline = true)
        val wo = WorkOrderDao.fetchWorkOrderFor(1000003)!!
        assertTrue(wo.isDeleted && wo.isNativeChange)
        assertFalse(server.store.workOrder(1000003)!!.bool("_deleted"))
    }

    /** J57 rule: without delete_work_orders_new the subtask's overview has no delete menu. */
    @Test
    fun noDeleteMenuWithoutPermission() {
        server.store.userByName("jsmith")!!.getAsJsonObject("_permissions").addProperty("delete_work_orders_new", 0)
        signIn(server)
        val subtask = open(1000003)
        assertEquals(View.GONE, subtask.findViewById<View>(R.id.ivDeleteMenu).visibility)
    }

    /** J58: a subtask row of My Tasks opens the parent, then the subtask; "view parent" goes back; the parent's row opens it again. */
    @Test
    fun moveBetweenSubtaskAndParent() {
        signIn(server)
        val child = open(1000003)
        assertEquals("1000003", text(child, R.id.tvRequestId))
        assertEquals(View.VISIBLE, child.findViewById<View>(R.id.tvViewParent).visibility)
        child.findViewById<View>(R.id.tvViewParent).let(AppHost::tap)
        assertTrue(child.isFinishing)
        val parent = AppHost.returnFromFinished() as WorkOrderOverViewActivity
        assertEquals("1000002", text(parent, R.id.tvRequestId))
        assertFalse("a parent has no link to a parent", parent.findViewById<View>(R.id.tvViewParent).isShown)
        tapRow(parent.findViewById<RecyclerView>(R.id.rvSubTask), "Replace the scorched outlet and cover")
        val again = AppHost.followNext() as WorkOrderOverViewActivity
        settle()
        assertEquals("1000003", text(again, R.id.tvRequestId))
    }
}
