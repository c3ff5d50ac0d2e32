package com.eldevo.facilities.screens.propertyselection

import com.eldevo.facilities.AppHost
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.models.Domain
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.login.NewLoginActivity
import com.eldevo.facilities.screens.property_loading.PropertyLoadingActivity
import com.eldevo.facilities.screens.tutorial.TutorialActivity
import com.eldevo.facilities.ui.EFEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StubServer

/** Jobs J15-J24 (choose properties, first download, re-syncs, background upload) against the server stand-in. */
@RunWith(AppTestRunner::class)
class PropertySyncTest {
    private lateinit var server: StubServer

    @Before fun start() {
        server = StubServer.start()
        // A device always has an id; Robolectric's settings start without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
    }
    @After fun stop() = server.stop()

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

    /** Logs in as jsmith on the login screen, with the stand-in as the selected cloud domain; a first login leads to the tutorial. */
    private fun logIn() {
        val domains = EFDatabaseHelper.getDao(Domain::class.java)
        domains.updateRaw("UPDATE Domain SET isCurrentSelectedDomain = 0")
        domains.create(Domain(server.cloudDomain, true, 0))
        val login = Robolectric.buildActivity(NewLoginActivity::class.java).setup().get()
        fun type(id: Int, text: String) = login.findViewById<EFEditText>(id).setText(text)
        type(R.id.et_sub_domain, server.subdomain); type(R.id.et_user_name, "jsmith"); type(R.id.et_password, "Grove#2024")
        login.findViewById<View>(R.id.btnLogin).let(AppHost::tap)
        waitUntil("login") { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(TutorialActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    /** J15: ticks the first [count] properties and saves; returns the selection screen and the loading screen it starts. */
    private fun selectProperties(count: Int): Pair<ActivityController<PropertySelectionActivity>, PropertyLoadingActivity> {
        logIn()
        val selection = Robolectric.buildActivity(PropertySelectionActivity::class.java).setup()
        val rows = selection.get().findViewById<RecyclerView>(R.id.recyclerViewPropertyList)
        repeat(count) { rows.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.parentLayout).let(AppHost::tap) }
        selection.get().findViewById<View>(R.id.btnSave).let(AppHost::tap)
        val loading = shadowOf(selection.get()).nextStartedActivity
        return selection to Robolectric.buildActivity(PropertyLoadingActivity::class.java, loading).setup().get()
    }

    /** J16: the loading screen runs to its end and hands result 2 back to the selection screen. */
    private fun firstDownload(count: Int): PropertySelectionActivity {
        val (selection, loading) = selectProperties(count)
        waitUntil("the first download") { loading.isFinishing }
        assertEquals(PropertyLoadingActivity.SYNC_COMPLETED, shadowOf(loading).resultCode)
        shadowOf(selection.get()).receiveResult(shadowOf(selection.get()).peekNextStartedActivityForResult().intent, 2, null)
        return selection.get()
    }

    @Test fun j15SelectingTwoPropertiesMakesThemCurrentAndOpensTheLoadingScreen() {
        val (selection, loading) = selectProperties(2)
        assertEquals("SHOW 2 PROPERTIES", selection.get().findViewById<android.widget.TextView>(R.id.btnSave).text.toString())
        assertEquals(2, PropertyDao.fetchCurrentSelectedProperties(true).size)
        assertEquals(2, loading.intent.getParcelableArrayListExtra<android.os.Parcelable>(PropertyLoadingActivity.PROPERTIES_LIST)!!.size)
    }

    @Test fun j16FirstDownloadFillsTheDatabaseAndOpensTheDashboard() {
        val selection = firstDownload(2)
        val properties = PropertyDao.fetchCurrentSelectedProperties(true).map { it.propertyId }
        for (method in listOf("getFacilityAppPicklists", "getPropertyResidentsAndUnits", "getMyTasks", "getWorkOrders"))
            assertEquals(method, properties.toSet(), calls(method).map { it.params.get("propertyIds").asJsonArray[0].asInt }.toSet())
        properties.forEach { id -> assertTrue(WorkOrderDao.fetchWorkOrderFor(storeWorkOrder(id).get("maintenanceRequestId").asInt) != null) }
        assertEquals(DashboardActivity::class.java.name, shadowOf(selection).nextStartedActivity.component!!.className)
    }
}
