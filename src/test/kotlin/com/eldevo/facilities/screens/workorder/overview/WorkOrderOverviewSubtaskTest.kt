/*
 * Covers deleting a subtask from its own overview and moving between a subtask and its parent,
 * online and offline, against a stub server. setUp marks the device network as having internet and
 * as validated. deleteFromOwnOverview signs in and opens subtask 1000003, reached through its
 * parent 1000002. It can go offline first, then runs the delete menu, the confirmation and the
 * "deleted" alert in that order. The long offline test later restores the saved network info and
 * fires the registered network callbacks by hand. It then waits for the uploads and for a later My
 * Tasks download. Results are read from the server's store and from WorkOrderDao.
 */
package com.eldevo.facilities.screens.workorder.overview

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.commonapis.backgroundsync.BackgroundSyncStatus
import com.eldevo.facilities.commonapis.backgroundsync.WorkOrderBackgroundSync
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.screens.closingnote.ClosingNoteActivity
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.answerAlert
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.offline
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.open
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.settle
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.signIn
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.text
import com.eldevo.facilities.ui.EFCustomEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowPopupMenu
import stubs.server.StubServer
import stubs.server.bool
import stubs.server.int
import stubs.server.str

/** J57 delete a subtask from its own overview (online, offline), J58 move between a subtask and its parent. */
@RunWith(AppTestRunner::class)
class WorkOrderOverviewSubtaskTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        // The device's network is up and validated, which the upload worker's CONNECTED constraint needs.
        val connectivity = AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Only the capabilities are set here; the active network info is left as is, so offline()
        // can clear it and a test can restore it.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
    }

    @After
    fun tearDown() = server.stop()

    /** The subtask's overview (its My Tasks row opens the parent, which opens it); its menu → Delete → Yes. */
    private fun deleteFromOwnOverview(goOffline: Boolean): WorkOrderOverViewActivity {
        signIn(server)
        val subtask = open(1000003)
        if (goOffline) {
            // Waits for the sync started at login to finish before going offline, so the offline
            // delete is not mixed into it.
            waitFor("the start's upload check") { WorkOrderBackgroundSync.backgroundSyncStatus == BackgroundSyncStatus.COMPLETED }
            offline()
        }
        subtask.findViewById<View>(R.id.ivDeleteMenu).let(AppHost::tap)
        // The shadow returns the menu just shown; its listener is then called with the Delete
        // item, as if the user had picked it.
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.delete))
        // The first alert asks to confirm and is answered Yes; the second reports the deletion.
        answerAlert(subtask.getString(R.string.delete_subtask_messege))
        answerAlert(subtask.getString(R.string.subtask_deleted))
        return subtask
    }

    @Test
    fun deleteSubtaskOnServer() {
        val subtask = deleteFromOwnOverview(goOffline = false)
        // Online, the server marks the work order deleted and the local row is removed at once.
        assertTrue(server.store.workOrder(1000003)!!.bool("_deleted"))
        assertNull(WorkOrderDao.fetchWorkOrderFor(1000003))
        assertTrue(subtask.isFinishing)
    }

    /**
     * J57 + J54/J55 offline: the subtask is deleted and its parent completed with a closing note in one offline spell; once the
     * network returns both reach the server, and the next download does not bring the subtask back.
     */
    @Test
    fun deleteSubtaskOfflineAndCompleteParentReachServer() {
        val connectivity = AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Saved before going offline, since offline() clears the active network info and this test
        // puts it back later.
        val network = connectivity.activeNetworkInfo
        val subtask = deleteFromOwnOverview(goOffline = true)
        val wo = WorkOrderDao.fetchWorkOrderFor(1000003)!!
        // Offline, the row is kept with isDeleted and isNativeChange set so the next sync can send
        // the deletion, and the server is untouched.
        assertTrue(wo.isDeleted && wo.isNativeChange)
        assertFalse(server.store.workOrder(1000003)!!.bool("_deleted"))
        // View parent finishes the subtask screen, and returnFromFinished hands back the parent
        // overview beneath it.
        subtask.findViewById<View>(R.id.tvViewParent).let(AppHost::tap)
        val parent = AppHost.returnFromFinished() as WorkOrderOverViewActivity
        parent.findViewById<View>(R.id.btnUpdateStatus).let(AppHost::tap)
        pickStatus(parent, "Completed")
        val closing = AppHost.followNext() as ClosingNoteActivity
        closing.findViewById<EFCustomEditText>(R.id.etComment).setText("Outlets replaced, subtask not needed")
        closing.findViewById<View>(R.id.btnSave).let(AppHost::tap)
        AppHost.returnFromFinished()
        answerAlert(parent.getString(R.string.status_updated))
        // Counts the requests so far, so the later wait only looks at requests sent after the
        // network returns.
        val sent = server.store.requests.size
        // The network comes back while the app runs.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        // The app is treated as already running when the network callbacks below fire.
        EFApplication.isAppJustLaunched = false
        // Every registered network callback is told the network is available, which the wait below
        // expects to start the pending uploads.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork) }
        // All three offline changes must be on the server: the subtask deleted, the parent at
        // status id 660004, and its closing note.
        waitFor("the subtask deleted and the parent completed with its note on the server") {
            server.store.workOrder(1000003)!!.bool("_deleted") && server.store.workOrder(1000002)!!.int("maintenanceStatusId") == 660004 &&
                server.store.notesOf(1000002).any { it.str("note") == "Outlets replaced, subtask not needed" && it.bool("isClosingNote") }
        }
        // A getMyTasks request after the earlier count, with loading finished, means a full
        // download has run after the uploads.
        waitFor("the next download") {
            server.store.requests.drop(sent).any { it.methodName.contains("getMyTasks", true) } && !SinglePropertyLoadApi.isLoadingInProgress()
        }
        // The subtask stays gone locally after that download instead of coming back from the
        // server's data.
        assertNull(WorkOrderDao.fetchWorkOrderFor(1000003))
    }

    /** J57 rule: without delete_work_orders_new the subtask's overview has no delete menu. */
    @Test
    fun noDeleteMenuWithoutPermission() {
        // Sets delete_work_orders_new to 0 before sign-in, so the downloaded permissions lack it.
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
        // View parent finishes the subtask screen instead of opening another parent screen on top.
        assertTrue(child.isFinishing)
        val parent = AppHost.returnFromFinished() as WorkOrderOverViewActivity
        assertEquals("1000002", text(parent, R.id.tvRequestId))
        // isShown is false if the link or any of its parents is hidden, so it covers both ways of
        // hiding it.
        assertFalse("a parent has no link to a parent", parent.findViewById<View>(R.id.tvViewParent).isShown)
        // tapRow finds the subtask's row by its text and taps the label if it has a click
        // listener, else the whole row.
        tapRow(parent.findViewById<RecyclerView>(R.id.rvSubTask), "Replace the scorched outlet and cover")
        val again = AppHost.followNext() as WorkOrderOverViewActivity
        // Lets the new overview finish loading before its id is read.
        settle()
        assertEquals("1000003", text(again, R.id.tvRequestId))
    }
}
