package com.eldevo.facilities.screens.propertyselection

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import androidx.work.WorkManager
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.dashboard.fragments.workorders.WorkOrdersFragment
import com.eldevo.facilities.screens.property_loading.PropertyLoadingActivity
import com.eldevo.facilities.screens.splash.SplashActivity
import com.eldevo.facilities.screens.tutorial.TutorialActivity
import com.eldevo.facilities.ui.bottomsheet.EFSettingsBottomSheet
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.StubServer

/** Jobs J15-J24 (choose properties, first download, re-syncs, background upload) from the launcher, against the server stand-in. */
@RunWith(AppTestRunner::class)
class PropertySyncTest {
    private lateinit var server: StubServer

    @Before fun start() {
        server = StubServer.start()
        // A device always has an id; Robolectric's settings start without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        // The device's network is up and validated, which the upload worker's CONNECTED constraint needs.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
    }
    @After fun stop() {
        SinglePropertyLoadApi.clearOutEverythingWithCallsAndProperties()
        server.stop()
    }

    private val connectivity get() = AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val network = ShadowNetwork.newInstance(1)

    private fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun calls(method: String) = server.store.requests.filter { it.methodName.equals(method, true) }

    private fun storeWorkOrder(propertyId: Int) = server.store.workOrders.first { it.get("propertyId").asInt == propertyId && !it.has("_deleted") }

    /** From the launcher: the splash screen, jsmith's login against the stand-in, the tutorial; returns the property selection. */
    private fun logIn(): PropertySelectionActivity {
        AppHost.bootDevice()
        AppHost.pointAt(server)
        AppHost.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(AppHost.app, SplashActivity::class.java))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val login = AppHost.followNext()!!
        AppHost.fillLogin(login, "jsmith", "Grove#2024", server.subdomain)
        AppHost.click(login, R.id.btnLogin)
        waitUntil("login") { AppHost.startedActivity() != null }
        val next = AppHost.followNext()!!
        if (next !is TutorialActivity) return next as PropertySelectionActivity // the walkthrough was seen before
        AppHost.click(next, R.id.btn_check_it_out)
        next.findViewById<ViewPager2>(R.id.view_pager_tutorial).setCurrentItem(3, false) // swiped to the last page
        AppHost.click(next, R.id.btn_get_started)
        return AppHost.followNext() as PropertySelectionActivity
    }

    /** J15: ticks the first [count] properties and saves; returns the selection screen and the loading screen it starts. */
    private fun selectProperties(count: Int): Pair<PropertySelectionActivity, PropertyLoadingActivity> {
        val selection = logIn()
        val rows = selection.findViewById<RecyclerView>(R.id.recyclerViewPropertyList)
        repeat(count) { rows.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.parentLayout).let(AppHost::tap) }
        AppHost.click(selection, R.id.btnSave)
        return selection to AppHost.followNext() as PropertyLoadingActivity
    }

    /** J16: the loading screen runs to its end and hands result 2 back to the selection screen, which opens the dashboard. */
    private fun firstDownload(count: Int): DashboardActivity {
        val (_, loading) = selectProperties(count)
        waitUntil("the first download") { loading.isFinishing }
        assertEquals(PropertyLoadingActivity.SYNC_COMPLETED, shadowOf(loading).resultCode)
        AppHost.returnFromFinished()
        return AppHost.followNext() as DashboardActivity
    }

    @Test fun j15SelectingTwoPropertiesMakesThemCurrentAndOpensTheLoadingScreen() {
        val (selection, loading) = selectProperties(2)
        assertEquals("SHOW 2 PROPERTIES", selection.findViewById<android.widget.TextView>(R.id.btnSave).text.toString())
        assertEquals(2, PropertyDao.fetchCurrentSelectedProperties(true).size)
        assertEquals(2, loading.intent.getParcelableArrayListExtra<android.os.Parcelable>(PropertyLoadingActivity.PROPERTIES_LIST)!!.size)
    }

    @Test fun j16FirstDownloadFillsTheDatabaseAndOpensTheDashboard() {
        firstDownload(2)
        val properties = PropertyDao.fetchCurrentSelectedProperties(true).map { it.propertyId }
        for (method in listOf("getFacilityAppPicklists", "getPropertyResidentsAndUnits", "getMyTasks", "getWorkOrders"))
            assertEquals(method, properties.toSet(), calls(method).map { it.params.get("propertyIds").asJsonArray[0].asInt }.toSet())
        properties.forEach { id -> assertTrue(WorkOrderDao.fetchWorkOrderFor(storeWorkOrder(id).get("maintenanceRequestId").asInt) != null) }
    }

    /** The device's network goes; the app hears of it as Android tells it. Returns the network's info, to bring it back. */
    private fun networkLost(): NetworkInfo {
        val info = connectivity.activeNetworkInfo!!
        shadowOf(connectivity).setActiveNetworkInfo(null)
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
        shadowOf(Looper.getMainLooper()).idle()
        return info
    }

    /** The network is back: Android tells of it and of its capabilities to every callback (the app's and WorkManager's). */
    private fun networkBack() = shadowOf(connectivity).networkCallbacks.forEach {
        it.onAvailable(network)
        it.onCapabilitiesChanged(network, connectivity.getNetworkCapabilities(connectivity.activeNetwork)!!)
    }

    /** The upload worker the returning network starts has run, and the sync it started has ended. */
    private fun waitForTheSyncAfterTheNetworkReturned() = waitUntil("the sync after the network returned") {
        WorkManager.getInstance(AppHost.app).getWorkInfosForUniqueWork("workOrderWorker").get().any { it.state.isFinished } &&
            !SinglePropertyLoadApi.isLoadingInProgress()
    }

    /**
     * The work-order list pulled down: the layout shows its spinner and calls its refresh listener (Robolectric
     * doesn't end the spinner's settling animation that would call it after a drag).
     */
    private fun pullWorkOrders(dashboard: DashboardActivity) {
        val tab = dashboard.supportFragmentManager.fragments.first { it is WorkOrdersFragment }.requireView()
        val swipe = AppHost.onScreen(tab.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)) as SwipeRefreshLayout
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Issue 24: the network lost and back with nothing to upload leaves the sync free, so a pull fetches a later change. */
    @Test fun pullToRefreshAfterTheNetworkReturnedFetchesChanges() {
        val dashboard = firstDownload(2)
        networkLost().let { shadowOf(connectivity).setActiveNetworkInfo(it) }
        networkBack()
        waitForTheSyncAfterTheNetworkReturned()
        synchronized(server.store) { server.store.workOrder(1000002)!!.apply { addProperty("problemDescription", "Breaker replaced"); server.store.touch(this) } }
        AppHost.click(dashboard, R.id.tvWorkOrder)
        pullWorkOrders(dashboard)
        waitUntil("the change") { WorkOrderDao.fetchWorkOrderFor(1000002)!!.problemDescription == "Breaker replaced" }
    }

    /** Issue 24: "Sync device" as the network returns downloads each property once and ends on the dashboard. */
    @Test fun syncDeviceAsTheNetworkReturnsDownloadsEachPropertyOnce() {
        val dashboard = firstDownload(2)
        val before = calls("getWorkOrders").size
        networkLost().let { shadowOf(connectivity).setActiveNetworkInfo(it) } // back, and Android tells the app a moment later
        AppHost.click(dashboard, R.id.tvMore)
        waitUntil("the More sheet") { dashboard.supportFragmentManager.fragments.any { it is EFSettingsBottomSheet && it.view != null } }
        dashboard.supportFragmentManager.fragments.first { it is EFSettingsBottomSheet }.requireView().findViewById<View>(R.id.tvSyncDevice).let(AppHost::tap)
        val loading = AppHost.followNext() as PropertyLoadingActivity
        networkBack()
        waitUntil("the reload") { loading.isFinishing }
        waitForTheSyncAfterTheNetworkReturned()
        val downloads = calls("getWorkOrders").drop(before).filter { !it.params.has("lastSyncOn") }
        assertEquals(listOf(1001, 1002), downloads.map { it.params.get("propertyIds").asJsonArray[0].asInt }.sorted())
        assertTrue(AppHost.returnFromFinished() is DashboardActivity)
    }
}
