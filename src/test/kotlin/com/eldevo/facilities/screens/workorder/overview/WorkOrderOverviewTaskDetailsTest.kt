/*
 * Drives the task details tab of work order 1000001 against a new StubServer for each test. It
 * covers reassignment, maintenance actions, notes and long-press copying, plus a direct subtask
 * row bind and removal of a keyboard listener. setUp has a fixed order: start the server, flag the
 * stored work order, mark the network as validated, and only then call signIn, so the app signs in
 * with that state already in place. Online cases assert on the server store. Offline cases run
 * after offline() and expect three things: the record read back from WorkOrderDao or
 * WorkOrderNoteDao has isNativeChange set, the screen shows the edit, and the server still holds
 * its earlier value.
 */
package com.eldevo.facilities.screens.workorder.overview

import android.content.ClipboardManager
import android.content.Context
import android.net.NetworkCapabilities
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.SubTaskAdapter
import com.eldevo.facilities.commonapis.backgroundsync.BackgroundSyncStatus
import com.eldevo.facilities.commonapis.backgroundsync.WorkOrderBackgroundSync
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderNoteDao
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.rowTexts
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.answerAlert
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.offline
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.open
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.settle
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.signIn
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport.text
import com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails.TaskDetailsFragment
import com.eldevo.facilities.ui.EFCustomEditText
import com.eldevo.facilities.ui.bottomsheet.EFMaintenaceActionBottomSheet
import com.eldevo.facilities.ui.bottomsheet.EFNewAssignToBottomSheet
import com.eldevo.facilities.utils.KeyBoardUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import stubs.server.Api
import stubs.server.ApiCall
import stubs.server.ApiError
import stubs.server.StubServer
import stubs.server.bool
import stubs.server.int
import stubs.server.str

/** The task details tab: J59 reassign, J60 maintenance action, J61 notes, J62 copy text. */
@RunWith(AppTestRunner::class)
class WorkOrderOverviewTaskDetailsTest {
    /**
     * A new server is started in each setUp and stopped in tearDown, so no store state is shared
     * between tests.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        // Adds the flag to the stored work order before signIn runs; the !! makes setUp fail at
        // once if the store has no record 1000001.
        server.store.workOrder(1000001)!!.addProperty("isAllowFloatingMaintenanceRequest", true)
        // The device's network is up and validated, which the upload worker's CONNECTED constraint needs.
        val connectivity = AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        // The capabilities object is built with Robolectric's factory and both capabilities are
        // added inside also, before it is attached to the current active network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // Called last, so sign-in sees both the changed store record and the validated network.
        signIn(server)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The steps must run in this order: open the assign sheet, tick the row, confirm with the
     * sheet's positive action, then dismiss the assigned_to_updated alert; first throws if the
     * sheet is not among the activity's fragments.
     */
    private fun reassignToAlex(overview: WorkOrderOverViewActivity) {
        overview.findViewById<View>(R.id.tvWorkOrderAssignedTo).let(AppHost::tap)
        tapInSheet<EFNewAssignToBottomSheet>(overview, R.id.rvSingleItemCheck, "Alex Kim")
        overview.supportFragmentManager.fragments.first { it is EFNewAssignToBottomSheet }.requireView()
            .findViewById<View>(R.id.tvPositiveAction).let(AppHost::tap)
        answerAlert(overview.getString(R.string.assigned_to_updated))
    }

    /** J59: the new assignee reaches the server and shows on the tab. */
    @Test
    fun reassignReachesServer() {
        val overview = open(1000001)
        reassignToAlex(overview)
        // After the reassignment the stored work order's companyEmployeeId is read back and must
        // be 210102.
        assertEquals(210102, server.store.workOrder(1000001)!!.int("companyEmployeeId"))
        // The label is polled with waitFor because it may change only after the server call
        // returns.
        waitFor("assignee") { text(overview, R.id.tvWorkOrderAssignedTo) == "Alex Kim" }
    }

    /** J59 offline: the assignee is kept in the database for the next sync. */
    @Test
    fun reassignOfflineIsKeptForSync() {
        val overview = open(1000001)
        // Going offline before the reassignment makes the save go to the local database instead of
        // the server.
        offline()
        reassignToAlex(overview)
        val wo = WorkOrderDao.fetchWorkOrderFor(1000001)!!
        assertEquals("Alex Kim", wo.modelAssignedToUser?.nameFull)
        assertTrue(wo.isNativeChange)
        assertEquals("Alex Kim", text(overview, R.id.tvWorkOrderAssignedTo))
        // The stored value is still 210101, so nothing reached the server while offline.
        assertEquals(210101, server.store.workOrder(1000001)!!.int("companyEmployeeId"))
    }

    /** J59 + J54 offline: a reassignment and then a status change, both offline, both reach the server once online. */
    @Test
    fun twoOfflineEditsBothReachServer() {
        val connectivity = AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        // The active network info is captured before offline() so the same object can be restored
        // when the network comes back.
        val network = connectivity.activeNetworkInfo
        val overview = open(1000001)
        // Waiting for COMPLETED first keeps the initial background sync from overlapping with the
        // sync set off by the reconnect below.
        waitFor("the start's upload check") { WorkOrderBackgroundSync.backgroundSyncStatus == BackgroundSyncStatus.COMPLETED }
        offline()
        reassignToAlex(overview)
        overview.findViewById<View>(R.id.btnUpdateStatus).let(AppHost::tap)
        // The status change is the second offline edit, made after the reassignment, so two
        // pending local changes exist when the network returns.
        pickStatus(overview, "In Progress")
        answerAlert(overview.getString(R.string.status_updated))
        assertEquals("In Progress", text(overview, R.id.tvStatus))
        // The network comes back while the app runs.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        // The flag is set to false before the callbacks fire; the test needs it false when
        // onAvailable runs.
        EFApplication.isAppJustLaunched = false
        // Each registered network callback gets onAvailable with the restored network, which
        // stands for the connection coming back.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork) }
        waitFor("both edits on the server") {
            // Both fields are read again on each poll; the wait ends only when the status is
            // 660002 and the assignee is 210102 at the same time.
            server.store.workOrder(1000001)!!.int("maintenanceStatusId") == 660002 && server.store.workOrder(1000001)!!.int("companyEmployeeId") == 210102
        }
    }

    /** J60: an action linked to the problem is set on the server (online) or kept locally (offline). */
    @Test
    fun maintenanceActionOnlineAndOffline() {
        val overview = open(1000001)
        overview.findViewById<View>(R.id.tvAction).let(AppHost::tap)
        tapInSheet<EFMaintenaceActionBottomSheet>(overview, R.id.rvAction, "Replace")
        // Online, the pick is sent to the server, and the test polls until maintenanceActionId is
        // 610102.
        waitFor("action on the server") { server.store.workOrder(1000001)!!.int("maintenanceActionId") == 610102 }
        waitFor("action label") { text(overview, R.id.tvAction) == "Replace" }
        offline()
        overview.findViewById<View>(R.id.tvAction).let(AppHost::tap)
        tapInSheet<EFMaintenaceActionBottomSheet>(overview, R.id.rvAction, "Repair")
        // Offline, the label changes immediately and is asserted without waiting.
        assertEquals("Repair", text(overview, R.id.tvAction))
        val wo = WorkOrderDao.fetchWorkOrderFor(1000001)!!
        assertEquals("Repair", wo.maintenanceAction?.actionName)
        assertTrue(wo.isNativeChange)
        // The server still holds 610102 from the online pick, so the offline pick was kept only in
        // the local record.
        assertEquals(610102, server.store.workOrder(1000001)!!.int("maintenanceActionId"))
    }

    /** J60 rule: an action the server refuses with a code and no message takes the loader down; the tab stays usable. */
    @Test
    fun actionRefusedWithoutMessageEndsTheLoader() {
        val overview = open(1000001)
        // The stand-in answers work-order requests with error 306 and a null message (its ApiError always has one).
        val api = StubServer::class.java.getDeclaredField("api").apply { isAccessible = true }.get(server)
        // The cast is unchecked because the map's value type cannot be confirmed at runtime; the
        // replacement lambda takes an ApiCall and always throws.
        @Suppress("UNCHECKED_CAST")
        (Api::class.java.getDeclaredField("handlers").apply { isAccessible = true }.get(api) as MutableMap<String, Any>)["sendworkorderrequest"] =
            { _: ApiCall -> throw ApiError(306, "").also { ApiError::class.java.getDeclaredField("message").apply { isAccessible = true }.set(it, null) } }
        overview.findViewById<View>(R.id.tvAction).let(AppHost::tap)
        tapInSheet<EFMaintenaceActionBottomSheet>(overview, R.id.rvAction, "Replace")
        // The wait allows up to 10000 and needs two things: a recorded request and the progress
        // dialog no longer showing; the !! fails if the activity has no dialog.
        waitFor("the loader to go after the refusal", 10000) {
            server.store.requestsFor("sendWorkOrderRequest").isNotEmpty() && !overview.circularProgressDialog!!.isShowing
        }
        // This tap must go through, which shows the tab takes input again once the loader is gone.
        overview.findViewById<View>(R.id.tvAction).let(AppHost::tap) // refused by AppHost while the loader hides the tab
    }

    private fun addNote(overview: WorkOrderOverViewActivity, note: String, visible: Boolean) {
        // The comment field sits inside the etNote container, so it is looked up within that view
        // rather than on the whole activity.
        overview.findViewById<View>(R.id.etNote).findViewById<EFCustomEditText>(R.id.etComment).setText(note)
        // The box is tapped only when its state differs from the wanted visibility, so calling
        // this twice with the same value does not flip it back.
        overview.findViewById<CheckBox>(R.id.cbVisibleToResident).takeIf { it.isChecked != visible }?.let(AppHost::tap)
        overview.findViewById<View>(R.id.btnSave).let(AppHost::tap)
        // settle lets the save run before the caller answers the alert that follows.
        settle()
    }

    /** J61: a note hidden from the resident (checked by the property's default) reaches the server and the list. */
    @Test
    fun noteReachesServerAndList() {
        val overview = open(1000001)
        val box = overview.findViewById<CheckBox>(R.id.cbVisibleToResident)
        // The box is expected to be shown and already checked before any tap, which is the default
        // this test relies on.
        assertTrue(box.isShown && box.isChecked)
        // With visible = false and the box checked, addNote taps it once to uncheck it.
        addNote(overview, "Parts arrive Friday", visible = false)
        answerAlert(overview.getString(R.string.note_added))
        // last takes the newest note stored for 1000001; it throws if the server has none.
        val note = server.store.notesOf(1000001).last()
        assertEquals("Parts arrive Friday", note.str("note"))
        assertFalse(note.bool("isVisibleToResident"))
        assertTrue(rowTexts(overview.findViewById<RecyclerView>(R.id.rvNotes), R.id.tvNote).contains("Parts arrive Friday"))
    }

    /** J61 offline: the note is stored for the next sync and listed. */
    @Test
    fun noteOfflineIsKeptForSync() {
        val overview = open(1000001)
        offline()
        // With visible = true and the box checked by default, addNote makes no tap here.
        addNote(overview, "Resident away until Monday", visible = true)
        answerAlert(overview.getString(R.string.note_added))
        // single requires exactly one local note with this text; none or a duplicate fails the
        // test.
        val note = WorkOrderNoteDao.dao.queryForAll().single { it.note == "Resident away until Monday" }
        assertTrue(note.isNativeChange && note.isVisibleToResident)
        assertTrue(rowTexts(overview.findViewById<RecyclerView>(R.id.rvNotes), R.id.tvNote).contains("Resident away until Monday"))
    }

    /** J61 rule: a note the server refuses is reported as not added. */
    @Test
    fun refusedNoteIsReportedAsFailed() {
        val overview = open(1000001)
        // The stored work order is marked _deleted after the screen has opened, and the test
        // expects the save to end with the note_add_failed alert.
        server.store.workOrder(1000001)!!.addProperty("_deleted", true)
        addNote(overview, "Parts arrive Friday", visible = false)
        answerAlert(overview.getString(R.string.note_add_failed))
    }

    /** J62: a long press copies the description or a note. */
    @Test
    fun longPressCopiesText() {
        val overview = open(1000001)
        val clipboard = AppHost.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // onScreen is applied to the description view before the long click, which copies its
        // text.
        AppHost.onScreen(overview.findViewById(R.id.tvDescription)).performLongClick()
        assertEquals("Kitchen faucet drips all the time", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(overview.getString(R.string.text_copied_to_clipboard), ShadowToast.getTextOfLatestToast())
        val notes = overview.findViewById<RecyclerView>(R.id.rvNotes)
        rowTexts(notes, R.id.tvNote)
        (0 until notes.childCount).map { notes.getChildAt(it).findViewById<View>(R.id.tvNote) }
            .first { (it as android.widget.TextView).text == "Washer is worn, replacement ordered" }.performLongClick()
        assertEquals("Washer is worn, replacement ordered", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    /** A subtask row binds when its parent work order has no property, and then shows no date. */
    @Test
    fun subtaskRowWithoutParentPropertyBinds() {
        val overview = open(1000001)
        val tab = overview.supportFragmentManager.fragments.first { it is TaskDetailsFragment } as TaskDetailsFragment
        // The adapter is built by hand with work order 1000001 as its only row and the task
        // details fragment found above.
        val adapter = SubTaskAdapter(overview, listOf(WorkOrderDao.fetchWorkOrderFor(1000001)!!), null, tab, false)
        // The view holder is created with a plain FrameLayout parent and view type 0, then bound
        // at position 0; the bind itself must not throw.
        val row = adapter.onCreateViewHolder(FrameLayout(overview), 0).also { adapter.onBindViewHolder(it, 0) }
        // Binding succeeds and leaves the created date empty.
        assertEquals("", row.tvCreatedOnDate.text.toString())
    }

    /** A keyboard listener that the screen removes is told nothing more, and its layout listener is gone. */
    @Test
    fun removedKeyboardListenerIsNoLongerTold() {
        val overview = open(1000001)
        val told = mutableListOf<Boolean>()
        val listener = object : KeyBoardUtil.SoftKeyboardToggleListener {
            override fun onToggleSoftKeyboard(isVisible: Boolean) { told += isVisible }
        }
        // The listener is added and then removed before any layout pass, so it has never been
        // notified.
        KeyBoardUtil.addKeyboardToggleListener(overview, listener)
        KeyBoardUtil.removeKeyboardToggleListener(listener)
        // A layout request on the content view followed by settle gives any remaining layout
        // listener a chance to run; told must stay empty.
        overview.findViewById<View>(android.R.id.content).requestLayout()
        settle()
        assertEquals(emptyList<Boolean>(), told)
    }
}
