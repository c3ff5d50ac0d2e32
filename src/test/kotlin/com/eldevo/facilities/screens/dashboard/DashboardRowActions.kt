/*
 * Gives five single-test classes a shared base: it starts a StubServer, logs in and runs the first
 * download, but leaves opening the dashboard to each test. Because of this, a test can store
 * filter preferences before calling open() so the tabs load with them. list() waits for one
 * particular row text. assignTo() drives the assign sheet that a row's tvUnassigned opens, and
 * okOnAlert() dismisses the confirmation alert. goOffline() clears the active network for the rest
 * of a test. The tests then check the server's store, the local DAOs and the intents of activities
 * started from rows.
 */
package com.eldevo.facilities.screens.dashboard

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.UserLocalPreferencesDao
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.loginAndDownload
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.row
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.fromLauncher
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.rowTexts
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import com.eldevo.facilities.screens.dashboard.fragments.inspections.InspectionsFragment
import com.eldevo.facilities.screens.dashboard.fragments.mytasks.MyTasksFragment
import com.eldevo.facilities.screens.dashboard.fragments.workorders.WorkOrdersFragment
import com.eldevo.facilities.screens.inspection_redesign.NewInspectionOverViewActivity
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverViewActivity
import com.eldevo.facilities.ui.bottomsheet.EFNewAssignToBottomSheet
import com.eldevo.facilities.utils.getLoggedInUserId
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer

/**
 * Jobs J31-J35: filter chips, reassigning and opening rows of the dashboard's lists. One test per
 * class, as each class gets a fresh JVM (the app keeps its database and sync state in singletons).
 */
@RunWith(AppTestRunner::class)
abstract class DashboardRowActionsBase {
    lateinit var server: StubServer
    /**
     * Set only by open(). Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var dashboard: DashboardActivity

    @Before
    fun setUp() {
        server = StubServer.start()
        AppHost.bootDevice()
        // The dashboard is not opened here, unlike in DashboardListsTest.
        loginAndDownload(server)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Must be called after any preference a test wants the tabs to load with, because the tabs
     * read them when the dashboard starts.
     */
    fun open() {
        dashboard = fromLauncher()
    }

    /**
     * Finds the first fragment of type F. It fails if that tab has not been added or has no view
     * yet.
     */
    inline fun <reified F> tab(): View =
        dashboard.supportFragmentManager.fragments.first { it is F }.requireView()

    /** The tab's list once it shows a row whose [viewId] reads [text]. */
    fun list(tab: View, id: Int, text: String, viewId: Int = R.id.tvDescription) = tab.findViewById<RecyclerView>(id).also { rv ->
        waitFor(text) { rowTexts(rv, viewId).contains(text) }
    }

    /** Picks [name] in the assign sheet the row opened, then Done. */
    fun assignTo(name: String) {
        // The sheet opens asynchronously after the row's tap, so it is awaited before its views
        // are looked up.
        waitFor("assign sheet") { dashboard.supportFragmentManager.fragments.any { it is EFNewAssignToBottomSheet } }
        val sheet = dashboard.supportFragmentManager.fragments.first { it is EFNewAssignToBottomSheet }.requireView()
        val users = sheet.findViewById<RecyclerView>(R.id.rvSingleItemCheck)
        // row() scrolls the users list until the named user's title shows, then that title is
        // tapped.
        row(users, R.id.tvItemTitle, name).findViewById<View>(R.id.tvItemTitle).let(AppHost::tap)
        sheet.findViewById<View>(R.id.tvPositiveAction).let(AppHost::tap)
        // Lets the assignment's callbacks on the main looper run, so the alert checked next can
        // appear.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun okOnAlert(message: String) {
        // Matches the alert text exactly, then taps the latest dialog's neutral button to close
        // it.
        waitFor("alert") { AppHost.alertMessage() == message }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnNeutral).let(AppHost::tap)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A null active network makes ConnectivityManager report no connection. The setting lasts for
     * the rest of the test.
     */
    fun goOffline() =
        shadowOf(AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
}

class RemoveFilterChipJ31Test : DashboardRowActionsBase() {
    /** J31: a chip's delete removes that filter; "Clear filters" removes the rest; the list reloads each time. */
    @Test
    fun j31_removeAFilterChipThenClearAll() {
        val user = getLoggedInUserId()
        // Two filter preferences are stored for the Work Orders tab before open(), so the tab
        // shows two chips and loads a narrowed list.
        UserLocalPreferencesDao.updatePreferenceValueFor(user, UserLocalPreferenceKeys.ASSIGNED_TO, PreferenceForTab.WORK_ORDERS, "210101")
        UserLocalPreferencesDao.updatePreferenceValueFor(user, UserLocalPreferenceKeys.PRIORITY, PreferenceForTab.WORK_ORDERS, "650003")
        open()
        dashboard.findViewById<View>(R.id.tvWorkOrder).let(AppHost::tap)
        val tab = tab<WorkOrdersFragment>()
        val rows = list(tab, R.id.rvWorkOrders, "Fridge is warm, freezer fine")
        // With both filters applied, exactly one row remains.
        assertEquals(listOf("Fridge is warm, freezer fine"), rowTexts(rows, R.id.tvDescription))
        val chips = tab.findViewById<RecyclerView>(R.id.rvWorkOrdersFilter)
        assertEquals(2, chips.adapter!!.itemCount)
        // Deleting the "High" chip removes the priority filter and leaves only the assignee
        // filter.
        row(chips, R.id.tvValue, "High").findViewById<View>(R.id.ivFilter).let(AppHost::tap)
        waitFor("reload without the priority") { rowTexts(rows, R.id.tvDescription).contains("Kitchen faucet drips all the time") }
        assertEquals(1, chips.adapter!!.itemCount)
        // SORTING is left out because it is stored with the filter keys. The only remaining filter
        // must be ASSIGNED_TO.
        assertEquals(setOf(UserLocalPreferenceKeys.ASSIGNED_TO), UserLocalPreferencesDao.fetchAllUserPreferencesFor(user, PreferenceForTab.WORK_ORDERS).keys.filter { it != UserLocalPreferenceKeys.SORTING }.toSet())
        // Tapping the filter count clears every remaining filter.
        tab.findViewById<View>(R.id.tvFilterCount).let(AppHost::tap)
        waitFor("reload without filters") { rowTexts(rows, R.id.tvDescription).contains("Floor drain in the laundry room backs up") }
        assertEquals(0, chips.adapter!!.itemCount)
        // The count view is hidden once no filters remain.
        assertEquals(View.GONE, tab.findViewById<View>(R.id.tvFilterCount).visibility)
    }
}

class ReassignWorkOrderJ32Test : DashboardRowActionsBase() {
    /** J32: online the reassignment reaches the stand-in, then the database; offline it is kept locally as a native change. */
    @Test
    fun j32_reassignAWorkOrderFromTheList() {
        open()
        dashboard.findViewById<View>(R.id.tvWorkOrder).let(AppHost::tap)
        val rows = list(tab<WorkOrdersFragment>(), R.id.rvWorkOrders, "Floor drain in the laundry room backs up")
        // tvUnassigned on a row opens the assign sheet for that work order.
        row(rows, R.id.tvDescription, "Floor drain in the laundry room backs up").findViewById<View>(R.id.tvUnassigned).let(AppHost::tap)
        assignTo("Alex Kim")
        okOnAlert(dashboard.getString(R.string.assigned_to_updated))
        // Online, the new assignee must reach the server's record first and then the local
        // database.
        assertEquals(210102, server.store.workOrder(1000004)!!.get("companyEmployeeId").asInt)
        assertEquals(210102, WorkOrderDao.fetchWorkOrderFor(1000004)!!.modelAssignedToUser!!.assignedToUserId)

        // Counts the work order requests sent so far, so a later comparison can show that going
        // offline sent no new request.
        val sent = server.store.requestsFor("sendWorkOrderRequest").size
        goOffline()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the double-tap guard
        row(rows, R.id.tvDescription, "Kitchen faucet drips all the time").findViewById<View>(R.id.tvUnassigned).let(AppHost::tap)
        assignTo("Alex Kim")
        okOnAlert(dashboard.getString(R.string.assigned_to_updated))
        val local = WorkOrderDao.fetchWorkOrderFor(1000001)!!
        assertEquals(210102, local.modelAssignedToUser!!.assignedToUserId)
        // Offline, the change is stored locally and flagged as a native change instead of being
        // sent.
        assertTrue(local.isNativeChange)
        assertEquals(sent, server.store.requestsFor("sendWorkOrderRequest").size)
    }
}

class ReassignInspectionJ33Test : DashboardRowActionsBase() {
    /** J33: an inspection reassigned from My Tasks reaches the stand-in, then the database. */
    @Test
    fun j33_reassignAnInspectionFromTheList() {
        open()
        val rows = list(tab<MyTasksFragment>(), R.id.rvTasks, "Move-In Inspection", R.id.tvProblemTitle)
        // The same assign flow works on an inspection row in My Tasks.
        row(rows, R.id.tvProblemTitle, "Move-In Inspection").findViewById<View>(R.id.tvUnassigned).let(AppHost::tap)
        assignTo("Alex Kim")
        okOnAlert(dashboard.getString(R.string.assigned_to_updated))
        // On the server's inspection record the assignee is held in inspectedBy.
        assertEquals(210102, server.store.inspection(500001)!!.get("inspectedBy").asInt)
        assertEquals(210102, InspectionDao.fetchInspectionFor(500001)!!.modelAssignedToUser!!.assignedToUserId)
    }
}

class OpenWorkOrderJ34Test : DashboardRowActionsBase() {
    /** J34: a work order row opens its overview; a subtask row opens its parent with SUB_TASK_ID. */
    @Test
    fun j34_openAWorkOrderAndASubtask() {
        open()
        val myTasks = list(tab<MyTasksFragment>(), R.id.rvTasks, "Replace the scorched outlet and cover")
        row(myTasks, R.id.tvDescription, "Replace the scorched outlet and cover").findViewById<View>(R.id.tvDescription).let(AppHost::tap)
        // Tapping the subtask row records an intent on the application's shadow. The intent
        // carries the parent work order's id and the subtask's id as SUB_TASK_ID.
        val subtask = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(WorkOrderOverViewActivity::class.java.name, subtask.component?.className)
        assertEquals(1000002, subtask.getIntExtra("maintenanceRequestId", -1))
        assertEquals(1000003, subtask.getIntExtra("SUB_TASK_ID", -1))

        dashboard.findViewById<View>(R.id.tvWorkOrder).let(AppHost::tap)
        val rows = list(tab<WorkOrdersFragment>(), R.id.rvWorkOrders, "Living room outlets dead after storm")
        row(rows, R.id.tvDescription, "Living room outlets dead after storm").findViewById<View>(R.id.tvDescription).let(AppHost::tap)
        // startedActivity names the next activity, and followNext creates it so its intent and
        // state can be checked.
        assertEquals(WorkOrderOverViewActivity::class.java.name, AppHost.startedActivity())
        val overview = AppHost.followNext() as WorkOrderOverViewActivity
        assertEquals(1000002, overview.intent.getIntExtra("maintenanceRequestId", -1))
        // A work order opened from the Work Orders list is expected to carry SHOW_ALERT_DIALOG set
        // to true.
        assertTrue(overview.intent.getBooleanExtra("SHOW_ALERT_DIALOG", false))
        // The overview must stay open after it is created, not finish right away.
        assertTrue(!overview.isFinishing)
    }
}

class OpenInspectionJ35Test : DashboardRowActionsBase() {
    /** J35: an inspection row opens the inspection overview. */
    @Test
    fun j35_openAnInspection() {
        open()
        dashboard.findViewById<View>(R.id.tvInspection).let(AppHost::tap)
        val rows = list(tab<InspectionsFragment>(), R.id.rvInspections, "Annual Unit Inspection", R.id.tvProblemTitle)
        row(rows, R.id.tvProblemTitle, "Annual Unit Inspection").findViewById<View>(R.id.tvProblemTitle).let(AppHost::tap)
        // Tapping the row's title starts the inspection overview, and followNext then creates it.
        assertEquals(NewInspectionOverViewActivity::class.java.name, AppHost.startedActivity())
        val overview = AppHost.followNext() as NewInspectionOverViewActivity
        // The overview gets the tapped row's inspection id under "inspectionId".
        assertEquals(500002, overview.intent.getIntExtra("inspectionId", -1))
        assertTrue(!overview.isFinishing)
    }
}
