/*
 * Covers the overview's second and third tabs: the unit's residents, with copy and call actions;
 * the unit's earlier inspections; and the inspection's history log. Setup edits the stub server's
 * store before signing in. It moves inspection 500003 onto the same unit and unit space as 500001,
 * gives 500001 two residents in otherUnitSpaces, and adds a note to its log. The download then
 * carries all of this into the app. Each test opens 500001 from the dashboard and switches tabs
 * with AppHost.click. Copy and call results are read back from Robolectric's clipboard and
 * started-intent record.
 */
package com.eldevo.facilities.screens.inspection_redesign

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.rowTexts
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.clickInRow
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.idle
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.openOverview
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.stored
import com.eldevo.facilities.screens.inspection_redesign.unit_history_area_history.InspectionUnitAreaHistoryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** J95 the unit's residents and contacting them, J96 the unit's inspection history, J97 the history log tab. */
@RunWith(AppTestRunner::class)
class InspectionHistoryTest {
    /**
     * A new server for every test; its store holds the data that setup edits.
     */
    private lateinit var server: StubServer

    @Before
    fun signIn() {
        server = StubServer.start()
        AppHost.bootDevice()
        // the approved move-out inspection was of the same unit space as the open move-in one
        stored(server, 500003).apply { addProperty("propertyUnitId", 400101); addProperty("unitSpaceId", 410101) }
        // J95: a consolidated inspection, both residents of the unit space listed
        stored(server, 500001).add("otherUnitSpaces", com.google.gson.JsonParser.parseString(
            "[{unitSpaceId:410101,customerId:500101,leaseId:510101,inspectionSignatureId:0},{unitSpaceId:410101,customerId:500102,leaseId:510101,inspectionSignatureId:0}]"))
        // Adds a log entry on 500001 by the user named akim. The log test expects it to be listed
        // first.
        server.store.addHistory(93, "Inspection Note", "Keys handed over", server.store.userByName("akim"), inspectionId = 500001)
        // Runs after every store edit, so the app downloads the edited data.
        DashboardTestSupport.loginAndDownload(server)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun j95_unitTabCopiesAndCallsTheChosenResident() {
        val overview = openOverview(500001)
        AppHost.click(overview, R.id.tvSecondTab)
        AppHost.click(overview, R.id.tvIgnoreResidentTitle) // two residents: the list opens on a tap
        val residents = overview.findViewById<RecyclerView>(R.id.rvResidentsList)
        // indexOfFirst gives -1 if no row starts with the name, and the row lookup below then
        // fails.
        val daniel = rowTexts(residents, R.id.txtName).indexOfFirst { it.startsWith("Daniel Lopez") }
        clickInRow(residents, daniel, R.id.ivCopy)
        val clipboard = AppHost.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy icon puts the resident's phone number on the clipboard as the first item.
        assertEquals("(555) 010-2232", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // The permission is granted before the call tap, and the test then expects a direct
        // ACTION_CALL intent.
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.CALL_PHONE)
        val row = InspectionJobSupport.rowView(residents, daniel)
        // A ConstraintLayout Group only lists the ids of its views. The first referenced id is
        // looked up in the row and tapped.
        row.findViewById<android.view.View>(row.findViewById<Group>(R.id.groupCall).referencedIds.first()).let(AppHost::tap)
        // nextStartedActivity takes the next intent the app started from Robolectric's record,
        // here the call.
        val dial = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, dial.action)
        // The number's spaces come back encoded as %20 in the uri, so they are replaced before
        // comparing.
        assertEquals("tel:(555) 010-2232", dial.data.toString().replace("%20", " "))
    }

    @Test
    fun j96_unitHistoryListsTheEarlierInspectionAndOpensItReadOnly() {
        val overview = openOverview(500001)
        AppHost.click(overview, R.id.tvSecondTab)
        AppHost.click(overview, R.id.vwInspectionUnitHistory)
        // followNext returns the activity started by the tap, here the unit history list.
        val history = AppHost.followNext() as InspectionUnitAreaHistoryActivity
        val list = history.findViewById<RecyclerView>(R.id.rcvInspectionUnitAreaHistory)
        // Only the move-out inspection is listed, because setup moved it onto this unit space.
        assertEquals(listOf("Move-Out Inspection"), rowTexts(list, R.id.tvProblemTitle))
        // Tapping the title opens that earlier inspection in a new overview.
        clickInRow(list, 0, R.id.tvProblemTitle)
        val earlier = AppHost.followNext() as NewInspectionOverViewActivity
        idle()
        assertEquals("Move-Out Inspection", earlier.findViewById<android.widget.TextView>(R.id.tvInspectionOverViewTitle).text.toString())
        // The read-only mode comes as an intent extra. The false default makes a missing extra
        // fail the check.
        assertTrue(earlier.intent.getBooleanExtra("inspectionReadOnlyMode", false))
    }

    @Test
    fun j97_historyTabListsTheLogNewestFirst() {
        val overview = openOverview(500001)
        AppHost.click(overview, R.id.tvThirdTab)
        val log = overview.findViewById<RecyclerView>(R.id.rcvInspectionHistory)
        // The note added in setup comes before the assignment entry, which shows the log is newest
        // first.
        assertEquals(listOf("Keys handed over", "Assigned to Jordan Smith"), rowTexts(log, R.id.tvHistoryEventDescription))
    }
}
