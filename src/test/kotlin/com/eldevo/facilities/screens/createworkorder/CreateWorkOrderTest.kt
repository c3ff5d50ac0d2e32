/*
 * Tests creating a work order from the dashboard's More sheet against a stub server, covering
 * online creation, offline creation and a server error. setUp logs in, downloads, and opens the
 * dashboard and then the create screen. Each test fills the General and Problem tabs through
 * CreateWorkOrderSupport. It then checks the live model from getWorkOrder(), the server store, the
 * device database through the DAOs, or the alert on screen. The offline test drops and restores
 * the network through Robolectric's ConnectivityManager shadow, and tearDown waits for any
 * property load to end before stopping the server.
 */
package com.eldevo.facilities.screens.createworkorder

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderNoteDao
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.alertTap
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.alertText
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.choose
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.fieldText
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.fillWorkOrder
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.general
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.openFromMoreSheet
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.pick
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.problem
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.rows
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.tap
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.tapField
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.typeNote
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.loginAndDownload
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.rowTexts
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.fromLauncher
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import com.eldevo.facilities.screens.dashboard.fragments.workorders.WorkOrdersFragment
import com.eldevo.facilities.ui.bottomsheet.EFNewAssignToBottomSheet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.util.ReflectionHelpers
import stubs.server.StubServer
import stubs.server.int
import stubs.server.str

/** Jobs J44-J46: create a work order from the More sheet, online and offline, with its General and Problem tabs. */
@RunWith(AppTestRunner::class)
class CreateWorkOrderTest {
    private lateinit var server: StubServer
    private lateinit var dashboard: DashboardActivity
    /**
     * The create screen opened from the More sheet; each test starts on it with empty tabs.
     */
    private lateinit var screen: CreateWorkOrderActivity

    /**
     * Order matters: the login needs the running server, and the More sheet needs the dashboard
     * the launcher opened.
     */
    @Before
    fun setUp() {
        AppHost.bootDevice()
        server = StubServer.start()
        loginAndDownload(server)
        dashboard = fromLauncher()
        screen = openFromMoreSheet(dashboard)
    }

    /** A refresh still running would get its answers from the stopped stand-in during the next test (and load on with that test's settings). */
    @After
    fun tearDown() {
        waitFor("the sync to finish") { !SinglePropertyLoadApi.isLoadingInProgress() }
        server.stop()
    }

    /**
     * The system's ConnectivityManager, whose shadow the offline test uses to drop and restore the
     * active network.
     */
    private fun connectivity() = AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /** J45: property, type, unit and resident, attach-to, visible to resident, permission to enter, entry note, assignee. */
    @Test
    fun generalTabPicks() {
        val general = general(screen)
        tapField(general, R.id.txtProperty)
        pick("Maple Grove Apartments")
        // Picking a property starts a background load, and the test waits for it to end before the
        // choices that follow.
        waitFor("property sync") { !com.eldevo.facilities.commonapis.SinglePropertyLoadApi.isLoadingInProgress() }
        choose(general, R.id.cvType, 1)
        tapField(general, R.id.txtUnitAndResident)
        pick("A-101", "Maria Lopez")
        // Read once: the asserts below see later taps on this same object, so getWorkOrder returns
        // the model the form edits.
        val order = screen.getWorkOrder()
        // The field reads "<unit> / <resident>", so only the resident part is checked.
        assertTrue(fieldText(general, R.id.txtUnitAndResident).endsWith(" / Maria Lopez"))
        assertEquals(true, order.isAllowFloatingMaintenanceRequest)
        assertEquals(true, order.isVisibleToResident)
        assertEquals("Yes", order.permissionToEnter) // the property's PERMISSION_TO_ENTER is 1 (mandatory)
        choose(general, R.id.cvAttachTo, 2) // attach to the unit: no longer visible to the resident
        assertEquals(View.GONE, general.findViewById<View>(R.id.cvVisibleToResident).visibility)
        // Once the order is attached to the unit, the visibility flag is cleared to null, not set
        // to false.
        assertNull(order.isVisibleToResident)
        choose(general, R.id.cvPermissionToEnter, 2)
        assertEquals("No", order.permissionToEnter)
        typeNote(general, R.id.etEntryNote, "Call before entering")
        assertEquals("Call before entering", order.entryNote)
        tapField(general, R.id.txtAssignedToUser)
        // The assignee list opens as a bottom sheet fragment of the create screen.
        val sheet = screen.supportFragmentManager.fragments.first { it is EFNewAssignToBottomSheet }.requireView()
        val first = rows(sheet.findViewById<RecyclerView>(R.id.rvSingleItemCheck)).first()
        // The first row is ticked, then the sheet's positive action confirms it.
        tap(first.findViewById(R.id.tvItemTitle))
        tap(sheet.findViewById(R.id.tvPositiveAction))
        // The field then shows the picked user's full name, read back from the model.
        assertEquals(order.modelAssignedToUser!!.nameFull, fieldText(general, R.id.txtAssignedToUser))
    }

    /** J46: location, then the location's categories, the category's problems (priority follows the problem), priority. */
    @Test
    fun problemTabPicks() {
        // fillWorkOrder fills both tabs and ends on the Problem tab.
        fillWorkOrder(screen, "Kitchen faucet leaks under the sink")
        val problem = problem(screen)
        val order = screen.getWorkOrder()
        // Priority is never picked by fillWorkOrder; "Normal" is the value the chosen problem
        // brought with it.
        assertEquals(listOf("Kitchen", "Plumbing", "Leaking faucet", "Normal"),
            listOf(R.id.txtLocation, R.id.txtCategory, R.id.txtProblem, R.id.txtPriority).map { fieldText(problem, it) })
        assertEquals(630001, order.modelWorkOrderProblem!!.companyProblemId)
        tapField(problem, R.id.txtPriority)
        pick("High")
        // Picking "High" replaces that priority in the model.
        assertEquals(650003, order.modelWorkOrderPriority!!.companyPriorityId)
        assertTrue(screen.findViewById<View>(R.id.btnCreate).isEnabled)
    }

    /** J44 online: the work order reaches the stand-in with its resident's customer and lease ids, then shows in the Work Orders list after a refresh. */
    @Test
    fun createOnline() {
        fillWorkOrder(screen, "Kitchen faucet leaks under the sink")
        tap(screen.findViewById(R.id.btnCreate))
        // Polls the server store until the work order with this description arrives.
        waitFor("created") { server.store.workOrders.any { it.str("problemDescription") == "Kitchen faucet leaks under the sink" } }
        val created = server.store.workOrders.last()
        // Keys with the "unitInfo." prefix are read from the nested unitInfo object, and the rest
        // from the top level. For example, "unitInfo.leaseId" becomes
        // created.getAsJsonObject("unitInfo").int("leaseId"), which must be 510101.
        assertEquals(listOf(1001, 400101, 500101, 510101, 640001, 620101, 630001, 660001),
            listOf("propertyId", "unitInfo.propertyUnitId", "unitInfo.customerId", "unitInfo.leaseId", "maintenanceLocationId", "maintenanceCategoryId", "maintenanceProblemId", "maintenanceStatusId")
                .map { k -> if (k.startsWith("unitInfo.")) created.getAsJsonObject("unitInfo").int(k.substringAfter('.')) else created.int(k) })
        // The General tab's entry note is sent as a separate note tied to the new request's id.
        assertTrue(server.store.notes.any { it.int("maintenanceRequestId") == created.int("maintenanceRequestId") && it.str("note") == "Dog in the unit, knock first" })
        waitFor("dialog") { runCatching { alertText() == screen.getString(R.string.service_request_created) }.getOrDefault(false) }
        alertTap(R.id.btnYes) // Done
        assertTrue(screen.isFinishing)
        // Done finishes the create screen; returnFromFinished brings the dashboard back.
        AppHost.returnFromFinished()

        dashboard.findViewById<View>(R.id.tvWorkOrder).let(AppHost::tap)
        val tab = dashboard.supportFragmentManager.fragments.first { it is WorkOrdersFragment }.requireView()
        val swipe = tab.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Calls the layout's private refresh listener through reflection, in place of a swipe
        // gesture.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        // Polls until a row's description shows the new work order.
        waitFor("listed") { "Kitchen faucet leaks under the sink" in rowTexts(tab.findViewById(R.id.rvWorkOrders), R.id.tvDescription) }
    }

    /** J44 offline: saved on the device with its changes flagged and its entry note; its upload is queued when the network is back. */
    @Test
    fun createOfflineThenQueuedForUpload() {
        fillWorkOrder(screen, "Hallway light flickers")
        // Kept so the same network can be restored later in the test.
        val network = connectivity().activeNetworkInfo
        // With no active network the device is offline for the create below.
        shadowOf(connectivity()).setActiveNetworkInfo(null)
        tap(screen.findViewById(R.id.btnCreate))
        // The success alert is read at once, with no waiting, and carries the same message as
        // online.
        assertEquals(screen.getString(R.string.service_request_created), alertText())
        // The model already holds a request id, under which the work order is found in the device
        // database.
        val saved = WorkOrderDao.fetchWorkOrderFor(screen.getWorkOrder().maintenanceRequestId!!)!!
        // Both flags are set on the saved copy, and the later query for unsent work orders selects
        // on the same pair.
        assertTrue(saved.isNativeChange && saved.isCreatedFromApp)
        // The entry note is held on the device as the only locally changed note.
        assertEquals("Dog in the unit, knock first", WorkOrderNoteDao.fetchNativeUpdatedNoteList(saved.maintenanceRequestId)!!.single().note)
        // Nothing reached the server while offline.
        assertFalse(server.store.workOrders.any { it.str("problemDescription") == "Hallway light flickers" })

        // The network comes back (the app was started from its splash screen, as on a device): the upload of what the
        // device holds (J20's background work) is queued.
        EFApplication.isAppJustLaunched = false
        shadowOf(connectivity()).setActiveNetworkInfo(network)
        // Each registered network callback is told a network is available, as the system would do
        // on reconnecting.
        shadowOf(connectivity()).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        // Right after reconnecting, the work order is still among the device's unsent creations.
        assertTrue(WorkOrderDao.fetchNativeUpdatedParentWorkOrdersFor(isCreatedFromApp = true, isNativeUpdate = true).any { it.maintenanceRequestId == saved.maintenanceRequestId })
        // Polls WorkManager until unique work named "workOrderWorker" exists, meaning the upload
        // is queued.
        waitFor("upload queued") { EFApplication.workManager.getWorkInfosForUniqueWork("workOrderWorker").get().isNotEmpty() }
    }

    /** J44, the server's error answer: its message is shown, the form stays and can be sent again. */
    @Test
    fun serverErrorKeepsTheForm() {
        fillWorkOrder(screen, "Garage door sticks")
        // While this is set, the server answers the create call with this message as its error.
        server.store.scheduledMaintenance = "Down for maintenance until 6 AM"
        tap(screen.findViewById(R.id.btnCreate))
        waitFor("error") { runCatching { alertText() == "Down for maintenance until 6 AM" }.getOrDefault(false) }
        alertTap(R.id.btnNeutral)
        // Dismissing the error leaves the filled form open.
        assertFalse(screen.isFinishing)
        // Clearing it lets the same form be sent again and stored.
        server.store.scheduledMaintenance = null
        tap(screen.findViewById(R.id.btnCreate))
        waitFor("created") { server.store.workOrders.any { it.str("problemDescription") == "Garage door sticks" } }
    }

    /** Permission to enter "No" on a resident's unit makes the entry note required: Create stays off until it is written. */
    @Test
    fun entryNoteRequiredWhenNoPermissionToEnter() {
        fillWorkOrder(screen, "Window will not close")
        // Back to the General tab, which fillWorkOrder left for the Problem tab.
        tap(screen.findViewById(R.id.linearGeneral))
        val general = general(screen)
        // Clears the entry note fillWorkOrder wrote, so the note is empty when permission turns to
        // No.
        typeNote(general, R.id.etEntryNote, "")
        choose(general, R.id.cvPermissionToEnter, 2)
        // With permission No, the entry note shows its required marker.
        assertEquals(View.VISIBLE, general.findViewById<View>(R.id.etEntryNote).findViewById<View>(R.id.imgRequiredFieldIndicator).visibility)
        // An empty required note keeps Create disabled.
        assertFalse(screen.findViewById<View>(R.id.btnCreate).isEnabled)
        typeNote(general, R.id.etEntryNote, "Resident asks for a call first")
        // Writing the note enables Create again.
        assertTrue(screen.findViewById<View>(R.id.btnCreate).isEnabled)
    }
}
