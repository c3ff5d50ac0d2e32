/*
 * Robolectric tests that start re-syncs from the dashboard and check both the requests the
 * StubServer records and what the app then shows or stores. Each test edits the server's store
 * under its lock, triggers a sync (Sync Device on the More sheet, pull-to-refresh, connectivity
 * callbacks), and compares recorded requests against a count taken just before. setUp waits for
 * any load the dashboard's start began, so that load cannot inflate those counts. tearDown
 * destroys the activity before it resets the load API and stops the server.
 */
package com.eldevo.facilities.screens.propertyselection

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.loginAndDownload
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.rowTexts
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.startDashboard
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import com.eldevo.facilities.screens.dashboard.fragments.workorders.WorkOrdersFragment
import com.eldevo.facilities.screens.property_loading.PropertyLoadingActivity
import com.eldevo.facilities.ui.bottomsheet.EFSettingsBottomSheet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork
import stubs.server.StubServer

/** Jobs J17, J18, J22, J23: re-syncs from the dashboard, sync status and connectivity, against the stand-in. */
@RunWith(AppTestRunner::class)
class ResyncJobsTest {
    private lateinit var server: StubServer
    private lateinit var controller: ActivityController<DashboardActivity>
    /**
     * A getter, so each use reads the controller's current activity instead of a copy taken once.
     */
    private val dashboard get() = controller.get()

    @Before fun setUp() {
        server = StubServer.start()
        // Runs before startDashboard, so the dashboard opens for a user whose data is already
        // downloaded.
        loginAndDownload(server)
        controller = startDashboard()
        // the dashboard's start brings the app to the foreground (J19): any sync it starts ends first
        waitFor("foreground sync") { !SinglePropertyLoadApi.isLoadingInProgress() }
    }

    @After fun tearDown() {
        controller.pause().stop().destroy() // its sheets and the dashboard stop observing the sync
        // The call goes through the class rather than an instance, so its state outlives the test
        // and is reset here, after the dashboard stopped observing it.
        SinglePropertyLoadApi.clearOutEverythingWithCallsAndProperties()
        server.stop()
    }

    /**
     * Tests take this list's size before an action and drop that many entries afterwards, leaving
     * only the calls the action caused.
     */
    private fun workOrdersCalls() = server.store.requestsFor("getWorkOrders")

    /** The stand-in's work order 1000002 gets a new description, as if changed on the server. */
    private fun changeOnServer(text: String) = synchronized(server.store) {
        // The edit and touch happen in one block under the store's lock; !! fails the test at once
        // if the store has no work order 1000002.
        server.store.workOrder(1000002)!!.apply { addProperty("problemDescription", text); server.store.touch(this) }
    }

    private fun workOrderRows(): List<String> {
        // first throws if no WorkOrdersFragment is attached, and requireView throws if its view is
        // not created yet.
        val tab = dashboard.supportFragmentManager.fragments.first { it is WorkOrdersFragment }.requireView()
        return rowTexts(tab.findViewById<RecyclerView>(R.id.rvWorkOrders), R.id.tvDescription)
    }

    /** Pulls the work-order list down: the layout shows its spinner and calls its refresh listener. */
    private fun pullWorkOrders(): SwipeRefreshLayout {
        val tab = dashboard.supportFragmentManager.fragments.first { it is WorkOrdersFragment }.requireView()
        val swipe = tab.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The spinner is set first, as a real pull would show it, so tests can wait for the app to
        // clear it; SwipeRefreshLayout has no getter for its listener, hence the reflective read
        // of mListener.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Runs the work the refresh listener posted to the main thread before the caller checks
        // anything.
        ShadowLooper.idleMainLooper()
        return swipe
    }

    private fun openMore(): EFSettingsBottomSheet {
        dashboard.findViewById<View>(R.id.tvMore).let(AppHost::tap)
        // Waits for the sheet's view, not just the fragment, because callers query that view right
        // away.
        waitFor("more sheet") { dashboard.supportFragmentManager.fragments.any { it is EFSettingsBottomSheet && it.view != null } }
        return dashboard.supportFragmentManager.fragments.first { it is EFSettingsBottomSheet } as EFSettingsBottomSheet
    }

    @Test fun j17SyncDeviceReloadsEverythingThroughTheLoadingScreen() {
        val before = workOrdersCalls().size
        changeOnServer("Outlets replaced, still dead")
        openMore().requireView().findViewById<View>(R.id.tvSyncDevice).let(AppHost::tap)
        // Robolectric records started intents without launching them, so the test builds the
        // loading screen from this intent itself.
        val intent = shadowOf(dashboard).nextStartedActivity
        assertEquals(PropertyLoadingActivity::class.java.name, intent.component!!.className)
        // setup drives the activity through create, start and resume, which starts the reload.
        val loading = Robolectric.buildActivity(PropertyLoadingActivity::class.java, intent).setup().get()
        waitFor("the reload") { loading.isFinishing }
        val reloads = workOrdersCalls().drop(before)
        // Exactly two getWorkOrders calls must follow the snapshot; a third or a missing one
        // fails.
        assertEquals(2, reloads.size)
        assertTrue("a full reload sends no lastSyncOn", reloads.none { it.params.has("lastSyncOn") })
        // Reads the local database, so this checks the reload stored the server's new text.
        assertEquals("Outlets replaced, still dead", WorkOrderDao.fetchWorkOrderFor(1000002)!!.problemDescription)
    }

    @Test fun j18PullToRefreshFetchesTheChangesSinceTheLastSync() {
        // Shows the Work Orders tab so pullWorkOrders can find its fragment.
        dashboard.findViewById<View>(R.id.tvWorkOrder).let(AppHost::tap)
        changeOnServer("Outlets checked by the electrician")
        val before = workOrdersCalls().size
        val swipe = pullWorkOrders()
        waitFor("the refresh") { !swipe.isRefreshing }
        val refreshed = workOrdersCalls().drop(before)
        assertEquals(2, refreshed.size)
        // Elvis binds tighter than >, so a call without lastSyncOn counts as 0 and fails: 0 > 0 is
        // false.
        assertTrue(refreshed.all { it.params.get("lastSyncOn")?.asLong ?: 0 > 0 })
        waitFor("the list") { "Outlets checked by the electrician" in workOrderRows() }
    }

    /** J22 (and J17 when a property fails): the More sheet counts the synced and the failed properties. */
    @Test fun j22MoreSheetCountsSyncedAndFailedProperties() {
        assertEquals(View.GONE, dashboard.findViewById<View>(R.id.llUnSyncBar).visibility)
        synchronized(server.store) { // jsmith loses property 1002 on the server
            // Removes property 1002 from the logged-in user's property list, so the next full
            // reload has one property that fails.
            server.store.userByName("jsmith")!!.getAsJsonArray("_properties").removeAll { it.asJsonObject.get("propertyId").asInt == 1002 }
        }
        openMore().requireView().findViewById<View>(R.id.tvSyncDevice).let(AppHost::tap)
        val loading = Robolectric.buildActivity(PropertyLoadingActivity::class.java, shadowOf(dashboard).nextStartedActivity).setup().get()
        waitFor("the reload") { loading.isFinishing }
        // openMore returns the first sheet fragment it finds, so the old sheet must be gone or the
        // stale one would be read.
        waitFor("the sheet gone") { dashboard.supportFragmentManager.fragments.none { it is EFSettingsBottomSheet } }
        val sheet = openMore().requireView()
        // Compared exactly, including the spaces around the line break.
        assertEquals("1 property synced successfully \n 1 property failed", sheet.findViewById<TextView>(R.id.tvLastSyncBody).text.toString())
    }

    @Test fun pullToRefreshOfflineSaysSoAndSendsNothing() {
        // Counts every recorded request, not only getWorkOrders, so any call at all fails the last
        // assertion.
        val before = server.store.requests.size
        val connectivity = AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the connectivity manager report the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val swipe = pullWorkOrders()
        // No waitFor: pullWorkOrders already idled the main looper, so the app must clear the
        // spinner in that pass.
        assertFalse(swipe.isRefreshing)
        assertEquals(dashboard.getString(R.string.internet_error_message), AppHost.alertMessage())
        assertEquals(before, server.store.requests.size)
    }

    @Test fun j23NetworkBackChecksForAnUpdate() {
        EFApplication.isAppJustLaunched = false // the splash screen has closed
        val checks = server.store.requestsFor("getAppDetails").size
        val connectivity = AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Each registered network callback is told the network was lost; this alone must send no
        // getAppDetails.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        ShadowLooper.idleMainLooper()
        assertEquals(checks, server.store.requestsFor("getAppDetails").size)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        // Exactly one new getAppDetails must arrive once the network is back; a second one would
        // never satisfy the wait.
        waitFor("the update check") { server.store.requestsFor("getAppDetails").size == checks + 1 }
    }
}
