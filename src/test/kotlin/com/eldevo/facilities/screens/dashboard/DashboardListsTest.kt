/*
 * Logs in and runs the first download against a StubServer, opens the dashboard through the
 * launcher, then checks the dashboard's tabs: their rows and counts, search, the sort and More
 * sheets, the filter screen's launch intent and the unsynced bar. setUp keeps a fixed order: start
 * the server, boot the device, log in and download, then open the dashboard, since the splash
 * screen reaches the dashboard only for a logged-in user. tab() finds a tab through its fragment's
 * view. list() waits for rows because the lists load asynchronously.
 */
package com.eldevo.facilities.screens.dashboard

import com.eldevo.facilities.AppHost
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.loginAndDownload
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.rowTexts
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.fromLauncher
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import com.eldevo.facilities.screens.dashboard.fragments.inspections.InspectionsFragment
import com.eldevo.facilities.screens.dashboard.fragments.mytasks.MyTasksFragment
import com.eldevo.facilities.screens.dashboard.fragments.workorders.WorkOrdersFragment
import com.eldevo.facilities.screens.filters.newfilters.NewFiltersActivity
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.ui.bottomsheet.EFSettingsBottomSheet
import com.eldevo.facilities.ui.sort_filter.EFSingleItemSelectionListBottomSheet
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** Jobs J25-J30, J36, J37: the dashboard's tabs after login and the first download from the stand-in. */
@RunWith(AppTestRunner::class)
class DashboardListsTest {
    /**
     * Started fresh in each setUp and stopped in tearDown, so every test gets its own server
     * store.
     */
    private lateinit var server: StubServer
    private lateinit var dashboard: DashboardActivity

    @Before
    fun setUp() {
        server = StubServer.start()
        AppHost.bootDevice()
        // loginAndDownload returns only once waitFor has seen login and the first download finish,
        // so the lists read data already stored.
        loginAndDownload(server)
        dashboard = fromLauncher()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Takes the first fragment of type F in the activity. It throws NoSuchElementException if that
     * tab's fragment is not added yet, and requireView throws if its view does not exist yet.
     */
    private inline fun <reified F> tab(): View =
        dashboard.supportFragmentManager.fragments.first { it is F }.requireView()

    /**
     * A missing adapter counts as zero items. waitFor fails the test once its 60-second default
     * runs out.
     */
    private fun list(tab: View, id: Int) = tab.findViewById<RecyclerView>(id).also { rv ->
        waitFor("list") { (rv.adapter?.itemCount ?: 0) > 0 }
    }

    /** J25, J26, J27, J36: each tab lists the stand-in's items for jsmith, with the tab counts. */
    @Test
    fun eachTabListsTheStandInsItems() {
        // rowTexts scrolls through every row, so rows below the visible area are also compared.
        val myTasks = rowTexts(list(tab<MyTasksFragment>(), R.id.rvTasks), R.id.tvDescription)
        assertTrue(myTasks.containsAll(listOf("Fridge is warm, freezer fine", "Kitchen faucet drips all the time")))
        assertTrue("another's work order is not in My Tasks", "Living room outlets dead after storm" !in myTasks)
        // The header count is compared as text. It must match the My Tasks total, not only the two
        // rows checked above.
        assertEquals("4", dashboard.findViewById<TextView>(R.id.tvMyTaskCount).text.toString())
        // Switching tabs creates or shows WorkOrdersFragment, which tab() can then find.
        dashboard.findViewById<View>(R.id.tvWorkOrder).let(AppHost::tap)
        val workOrders = rowTexts(list(tab<WorkOrdersFragment>(), R.id.rvWorkOrders), R.id.tvDescription)
        assertTrue(workOrders.containsAll(listOf("Living room outlets dead after storm", "Floor drain in the laundry room backs up")))
        dashboard.findViewById<View>(R.id.tvInspection).let(AppHost::tap)
        val inspections = rowTexts(list(tab<InspectionsFragment>(), R.id.rvInspections), R.id.tvProblemTitle)
        // Exact list equality checks both the order and that no other inspection is listed.
        assertEquals(listOf("Move-In Inspection", "Annual Unit Inspection"), inspections)
        assertEquals("2", dashboard.findViewById<TextView>(R.id.tvInspectionCount).text.toString())
    }

    /** J28 search by unit, J29 the sort sheet, J30 the filter screen for the tab, J37 the More sheet. */
    @Test
    fun searchSortFilterAndMore() {
        // The same RecyclerView is read before and after typing, so the search result shows in
        // place.
        val rv = list(tab<MyTasksFragment>(), R.id.rvTasks)
        dashboard.findViewById<EditText>(R.id.etDashboardSearch).setText("A-101")
        val found = rowTexts(rv, R.id.tvDescription)
        assertTrue(found.contains("Kitchen faucet drips all the time"))
        assertTrue("a unit in the other property is filtered out", "Fridge is warm, freezer fine" !in found)
        // Clearing the search gives the sort and filter steps the unfiltered tab.
        dashboard.findViewById<EditText>(R.id.etDashboardSearch).setText("")

        tab<MyTasksFragment>().findViewById<View>(R.id.tvSort).let(AppHost::tap)
        waitFor("sort sheet") { dashboard.supportFragmentManager.fragments.any { it is EFSingleItemSelectionListBottomSheet } }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the double-tap guard
        tab<MyTasksFragment>().findViewById<View>(R.id.tvFilter).let(AppHost::tap)
        // Robolectric records the intent instead of starting NewFiltersActivity, so only the
        // intent's class and extras are checked.
        val filters = shadowOf(dashboard).nextStartedActivity
        assertEquals(NewFiltersActivity::class.java.name, filters.component?.className)
        // The tab is passed as the enum's ordinal. The -1 default makes a missing extra fail the
        // assertion.
        assertEquals(PreferenceForTab.MY_TASKS.ordinal, filters.getIntExtra("PreferenceForTab", -1))

        dashboard.findViewById<View>(R.id.tvMore).let(AppHost::tap)
        waitFor("more sheet") { dashboard.supportFragmentManager.fragments.any { it is EFSettingsBottomSheet } }
    }

    /** J22: while offline changes upload, the unsynced bar shows its text and progress. */
    @Test
    fun unsyncedBarShowsDuringAnUpload() {
        // With 2 items to sync and 1 reported complete, the bar's progress should be 1 of 2, which
        // is 50 percent.
        dashboard.totalItemsToSync(2) // as BackgroundSync reports the changes it starts to upload
        dashboard.onOneItemSyncCompleteInBackground()
        // Lets the UI updates posted by the two calls run before the views are checked.
        shadowOf(Looper.getMainLooper()).idle()
        AppHost.onScreen(dashboard.findViewById(R.id.tvUnSyncBar))
        assertEquals(50, dashboard.findViewById<android.widget.ProgressBar>(R.id.progressBar).progress)
        AppHost.onScreen(dashboard.findViewById(R.id.progressBar))
    }
}
