/*
 * Tests listing, adding, editing and deleting the labour entries of work order 1000001, both
 * online and with no active network. openLaborList opens the work order overview, waits until a
 * TaskDetailsFragment has a view, taps the labour header and follows to the list. rows then waits
 * for the list adapter to report the expected count. Adding goes through AddLaborActivity:
 * fillEntry picks the first employee from a bottom sheet, types the services text and sets a 09:00
 * start, and pickTime drives the time picker fragment. Online results are read from the stub
 * server's labour store, offline ones from the list and the work order's native change flag.
 */
package com.eldevo.facilities.screens.labor

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverviewSupport
import com.eldevo.facilities.R
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.loginAndDownload
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.rowTexts
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import com.eldevo.facilities.screens.labor.add.AddLaborActivity
import com.eldevo.facilities.screens.labor.list.LaborListActivity
import com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails.TaskDetailsFragment
import com.eldevo.facilities.ui.bottomsheet.EFNewAssignToBottomSheet
import com.google.android.material.textfield.TextInputEditText
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** J70-J72: the labour entries of a work order, opened from its overview's labour header (stand-in). */
@RunWith(AppTestRunner::class)
class LaborJobsTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        AppHost.bootDevice()
        loginAndDownload(server)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Runs everything posted or delayed on the main looper within the next second before
     * returning.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the double-tap guards

    private fun openLaborList(): LaborListActivity {
        val overview = WorkOrderOverviewSupport.open(1000001)
        // The header is only looked up once a TaskDetailsFragment has a view, which is the state
        // this helper waits for before finding laborLayout.
        waitFor("task details") { overview.supportFragmentManager.fragments.any { it is TaskDetailsFragment && it.view != null } }
        overview.findViewById<View>(R.id.laborLayout).findViewById<View>(R.id.tvTitle).let(AppHost::tap)
        return AppHost.followNext() as LaborListActivity
    }

    /**
     * Polls until the adapter reports exactly count items, so passing 0 waits for a deletion. A
     * null adapter never matches, so the wait keeps polling until it does.
     */
    private fun rows(list: LaborListActivity, count: Int): RecyclerView = list.findViewById<RecyclerView>(R.id.rvLabor).also { rv ->
        waitFor("$count labour rows") { rv.adapter?.itemCount == count }
    }

    /** Taps one of the form's bordered fields. */
    private fun tapField(activity: android.app.Activity, id: Int) {
        // Idling before the tap lets the form settle. Idling after it lets the dialog or sheet
        // that opens be attached before the caller looks it up.
        idle()
        activity.findViewById<View>(id).findViewById<View>(R.id.baseView).let(AppHost::tap)
        idle()
    }

    private fun pickTime(activity: FragmentActivity, field: Int, hour: String) {
        tapField(activity, field)
        // The !! fails the test at once if the tap did not show a fragment tagged
        // TimePickerDialog.
        val dialog = activity.supportFragmentManager.findFragmentByTag("TimePickerDialog")!!.requireView()
        dialog.findViewById<TextInputEditText>(R.id.textInputEditHour).setText(hour)
        dialog.findViewById<TextInputEditText>(R.id.textInputEditMinutes).setText("00")
        // AM is always chosen, so "09" means 09:00, and "08", "10" and "11" mean morning times
        // too.
        dialog.findViewById<View>(R.id.tvAM).let(AppHost::tap)
        dialog.findViewById<View>(R.id.btSave).let(AppHost::tap)
        idle()
    }

    private fun fillEntry(add: AddLaborActivity, services: String) {
        tapField(add, R.id.tvSelectEmployee)
        // first() throws if the employee field's tap added no EFNewAssignToBottomSheet fragment.
        val sheet = add.supportFragmentManager.fragments.first { it is EFNewAssignToBottomSheet }.requireView()
        val employees = sheet.findViewById<RecyclerView>(R.id.rvSingleItemCheck)
        assertEquals("Jordan Smith", rowTexts(employees, R.id.tvItemTitle).first())
        // getChildAt(0) is the first laid-out row, the same row whose title was just checked.
        employees.getChildAt(0).findViewById<View>(R.id.tvItemTitle).let(AppHost::tap)
        sheet.findViewById<View>(R.id.tvPositiveAction).let(AppHost::tap)
        idle()
        add.findViewById<TextView>(R.id.etDescription).text = services
        pickTime(add, R.id.tvStartTime, "09")
    }

    /** J70: the header opens the list of the work order's labour entries, as the server has them. */
    @Test
    fun laborListShowsTheWorkOrdersEntries() {
        val list = openLaborList()
        val rv = rows(list, 1)
        assertEquals(listOf("Jordan Smith"), rowTexts(rv, R.id.tvTitle))
        assertEquals(listOf("Checked faucet, ordered washer"), rowTexts(rv, R.id.tvDescription))
    }

    /** J71: an entry whose end is before its start gets the code's message; the mended entry reaches the server and the list. */
    @Test
    fun addedLaborReachesTheServerAndTheList() {
        val list = openLaborList()
        rows(list, 1)
        AppHost.click(list, R.id.btAddTime)
        val add = AppHost.followNext() as AddLaborActivity
        fillEntry(add, "Replaced the washer")
        pickTime(add, R.id.tvEndTime, "08")
        AppHost.click(add, R.id.btnDone)
        // An 08:00 end before the 09:00 start must be refused with the labor_date_validtion
        // message, and the form stays open for the retry.
        assertEquals(add.getString(R.string.labor_date_validtion), AppHost.alertMessage())
        // Dismissing the alert frees the form for the second end time. The later alertMessage
        // checks would otherwise still see this dialog.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().dismiss()
        pickTime(add, R.id.tvEndTime, "11")
        AppHost.click(add, R.id.btnDone)
        waitFor("the entry saved") { add.isFinishing }
        // The existing entry comes first and the new one after it, the order the next assertion
        // expects.
        val stored = server.store.labors.filter { it.get("maintenanceRequestId").asInt == 1000001 }
        assertEquals(listOf("Checked faucet, ordered washer", "Replaced the washer"), stored.map { it.get("services").asString })
        // A 09:00 start and an 11:00 end give two hours, stored as "02:00:00".
        assertEquals("02:00:00", stored.last().get("totalLabor").asString)
        AppHost.returnFromFinished()
        assertTrue(rowTexts(rows(list, 2), R.id.tvDescription).contains("Replaced the washer"))
    }

    /** J71 offline: the entry is kept on the device, listed, and its work order marked for the next sync. */
    @Test
    fun laborAddedOfflineIsListedAndQueued() {
        val list = openLaborList()
        rows(list, 1)
        // Setting a null active network is how these tests take the device offline.
        shadowOf(AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        AppHost.click(list, R.id.btAddTime)
        val add = AppHost.followNext() as AddLaborActivity
        fillEntry(add, "Offline visit")
        pickTime(add, R.id.tvEndTime, "10")
        AppHost.click(add, R.id.btnDone)
        // Offline, the form closes straight away without any wait, since there is no server round
        // trip.
        assertTrue(add.isFinishing)
        AppHost.returnFromFinished()
        assertTrue(rowTexts(rows(list, 2), R.id.tvDescription).contains("Offline visit"))
        assertTrue(WorkOrderDao.fetchWorkOrderFor(1000001)!!.isNativeChange)
        // The server still holds only the original entry, so the offline add was not sent.
        assertEquals(1, server.store.labors.count { it.get("maintenanceRequestId").asInt == 1000001 })
    }

    /** J72: deleting an entry from its row's menu removes it on the server and from the list. */
    @Test
    fun deletedLaborLeavesServerAndList() {
        val list = openLaborList()
        val rv = rows(list, 1)
        rv.getChildAt(0).findViewById<View>(R.id.ivMore).let(AppHost::tap)
        shadowOf(AppHost.app).latestPopupWindow.contentView.findViewById<View>(R.id.tvDelete).let(AppHost::tap)
        // Waiting for zero rows confirms the list dropped the entry before the server store is
        // checked.
        rows(list, 0)
        assertTrue(server.store.labors.none { it.get("maintenanceRequestId").asInt == 1000001 })
    }

    /** J72 offline: the entry leaves the list at once and its work order is marked for the next sync; the server keeps it until then. */
    @Test
    fun laborDeletedOfflineLeavesTheListAndIsQueued() {
        val list = openLaborList()
        val rv = rows(list, 1)
        shadowOf(AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        rv.getChildAt(0).findViewById<View>(R.id.ivMore).let(AppHost::tap)
        shadowOf(AppHost.app).latestPopupWindow.contentView.findViewById<View>(R.id.tvDelete).let(AppHost::tap)
        rows(list, 0)
        assertTrue(WorkOrderDao.fetchWorkOrderFor(1000001)!!.isNativeChange)
        // The server still counts one entry for the work order until a sync sends the deletion.
        assertEquals(1, server.store.labors.count { it.get("maintenanceRequestId").asInt == 1000001 })
    }

    /** J71 edit: a row's Edit opens the form on the entry; the change reaches the server under the entry's id. */
    @Test
    fun editedLaborReachesTheServer() {
        val list = openLaborList()
        rows(list, 1).getChildAt(0).findViewById<View>(R.id.ivMore).let(AppHost::tap)
        shadowOf(AppHost.app).latestPopupWindow.contentView.findViewById<View>(R.id.tvEdit).let(AppHost::tap)
        val edit = AppHost.followNext() as AddLaborActivity
        // The edit form opens filled with the entry's employee, showing that it was loaded from
        // the existing entry.
        assertEquals("Jordan Smith", edit.findViewById<com.eldevo.facilities.ui_updated.EFATextViewWithBorder>(R.id.tvSelectEmployee).text)
        edit.findViewById<TextView>(R.id.etDescription).text = "Checked faucet, replaced washer"
        AppHost.click(edit, R.id.btnDone)
        waitFor("the entry saved") { edit.isFinishing }
        val stored = server.store.labors.filter { it.get("maintenanceRequestId").asInt == 1000001 }
        // The only stored entry keeps laborId 320001, so the edit updated that entry rather than
        // adding a new one.
        assertEquals(listOf(320001 to "Checked faucet, replaced washer"), stored.map { it.get("laborId").asInt to it.get("services").asString })
    }
}
