/*
 * Checks the second tab of the work order overview: unit and resident details, the area tab for a
 * property-level order, calling and copying the phone number, unlocking a smart door and the unit
 * history screen. Each test opens a work order on a new StubServer through openWorkOrder. unitTab
 * taps the second tab and returns the activity paired with the fragment view found under
 * SECOND_FRAGMENT. Assertions read TextViews under that view, the clipboard, toasts, activities
 * started through Robolectric's shadows, and the server store.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.unitdetails

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.rowTexts
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.click
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.openWorkOrder
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverViewActivity
import com.eldevo.facilities.screens.workorder.overview.area_unit_hisotry.WorkOrderUnitHistoryActivity
import com.eldevo.facilities.screens.workorder.overview.fragments.areadetails.AreaDetailsFragment
import com.eldevo.facilities.utils.isFileExistInDownloadDirectory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/** J76-J78, J81, J82: the second tab of work order 1000001 (unit A-101, resident Maria Lopez). */
@RunWith(AppTestRunner::class)
class UnitDetailsJobsTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() { server = StubServer.start() }

    @After
    fun tearDown() = server.stop()

    /**
     * The id defaults to 1000001; the !! fails if tapping the tab did not attach a fragment under
     * that tag.
     */
    private fun unitTab(id: Int = 1000001): Pair<WorkOrderOverViewActivity, View> {
        val overview = openWorkOrder(server, id)
        click(overview.findViewById(R.id.tvSecondTab))
        return overview to overview.supportFragmentManager.findFragmentByTag(WorkOrderOverViewActivity.SECOND_FRAGMENT)!!.requireView()
    }

    /**
     * Called on a nested view such as vwPermissionToEnter, the lookup stays inside that view, so
     * rows that reuse txtSubTitle can be told apart.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The texts of the shown TextViews under this view. */
    private fun View.shownTexts(): List<String> = if (!isShown) emptyList() else listOfNotNull((this as? TextView)?.text?.toString()) +
        ((this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).shownTexts() } } ?: emptyList())

    /** J76: resident, move-in, permission to enter, other occupants, pets and the resident's photo; no placeholder text. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun showsUnitAndResidentDetails() {
        val (_, tab) = unitTab()
        AppHost.saveScreen(AppHost.onScreen(tab.findViewById(R.id.vwUnitHistory)), "J76-unit-details")
        // shownTexts skips any view that is not shown, so these checks only cover text the user
        // can see.
        assertTrue(tab.shownTexts().containsAll(listOf(tab.context.getString(R.string.unit_history), "Yes")))
        assertTrue("Sub title" !in tab.shownTexts())
        assertEquals("Maria Lopez", tab.text(R.id.txtName))
        assertTrue(tab.text(R.id.txtSince).isNotEmpty())
        assertEquals("Yes", tab.findViewById<View>(R.id.vwPermissionToEnter).text(R.id.txtSubTitle))
        assertEquals("Daniel Lopez", tab.findViewById<View>(R.id.vwOtherOccupant).text(R.id.txtSubTitle))
        assertEquals(listOf("Dog"), rowTexts(tab.findViewById(R.id.rvPetInfo), R.id.tvType))
        // Polls until a file named 500101 exists in the download directory.
        waitFor("profile photo") { "500101".isFileExistInDownloadDirectory().first }
    }

    /** J76: a property-level work order shows the area tab instead. */
    @Test
    fun propertyLevelWorkOrderShowsAreaDetails() {
        val overview = openWorkOrder(server, 1000004)
        // No tab tap is needed here; the fragment under SECOND_FRAGMENT must be an
        // AreaDetailsFragment.
        assertTrue(overview.supportFragmentManager.findFragmentByTag(WorkOrderOverViewActivity.SECOND_FRAGMENT) is AreaDetailsFragment)
    }

    /** J77: the call button asks for CALL_PHONE, then dials the resident. */
    @Test
    fun callsTheResident() {
        val (overview, tab) = unitTab()
        click(tab.findViewById(R.id.tvCall))
        val asked = shadowOf(overview).lastRequestedPermission
        // The request must ask for CALL_PHONE and nothing else.
        assertEquals(listOf(android.Manifest.permission.CALL_PHONE), asked.requestedPermissions.toList())
        shadowOf(AppHost.app).grantPermissions(android.Manifest.permission.CALL_PHONE)
        // The permission grant and the result callback are both done by hand; the call intent is
        // read only after this.
        overview.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val call = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        // Encoded spaces are turned back into spaces so the tel URI can be compared with the
        // number as written.
        assertEquals("tel:(555) 010-2231", call.data.toString().replace("%20", " "))
    }

    /** J78: the copy button puts the phone number on the clipboard. */
    @Test
    fun copiesThePhoneNumber() {
        val (overview, tab) = unitTab()
        click(tab.findViewById(R.id.ivCopy))
        val clip = (overview.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The clip must match the number shown on the tab.
        assertEquals(tab.text(R.id.txtNumber), clip.getItemAt(0).text.toString())
        assertTrue(clip.getItemAt(0).text.toString().endsWith("010-2231"))
        assertEquals(overview.getString(R.string.text_copied_to_clipboard), ShadowToast.getTextOfLatestToast())
    }

    /** J81: the front door's Unlock button unlocks it on the stand-in and the row then offers Lock. */
    @Test
    fun unlocksTheSmartDoor() {
        val (overview, tab) = unitTab()
        val rows = tab.findViewById<RecyclerView>(R.id.rvDoorCodeList)
        // Door codes load after the tab opens, so the test waits until the adapter holds two rows.
        waitFor("door codes") { (rows.adapter?.itemCount ?: 0) == 2 }
        // indexOf returns -1 if no row reads Front door, and getChildAt then finds no row.
        val front = rowTexts(rows, R.id.txtDoorCode).indexOf("Front door")
        click(rows.getChildAt(front).findViewById(R.id.btnDoorUnLock))
        // The store's lock for device 530101 is polled until its status becomes unlocked.
        waitFor("unlocked") { server.store.smartLocks.first { it.get("device_id").asInt == 530101 }.get("status").asString == "unlocked" }
        // The same row's button must change its label to the lock string once the unlock is done.
        waitFor("row") { rows.getChildAt(front).findViewById<TextView>(R.id.btnDoorUnLock).text == overview.getString(R.string.lock) }
    }

    /** J82: the unit history lists the unit's other work orders. */
    @Test
    fun showsTheUnitsWorkOrderHistory() {
        val (_, tab) = unitTab()
        click(tab.findViewById(R.id.vwUnitHistory))
        // followNext returns the next started activity, which must be the unit history screen.
        val history = AppHost.followNext() as WorkOrderUnitHistoryActivity
        val rows = history.findViewById<RecyclerView>(R.id.rvHistory)
        // The list must hold exactly one row with this description.
        assertEquals(listOf("Quarterly smoke detector check"), rowTexts(rows, R.id.tvDescription))
    }
}
