/*
 * Checks that opening the overview from the dashboard refreshes the inspection from the stub
 * server, for both changed fields and problems added later, and that a note saved on the task tab
 * is stored on the server. The server edits are made inside openOverview's beforeTap, after the
 * dashboard's start sync. This way only the refresh on opening can bring them down. Results are
 * read from the overview's views, the app's database and the store's request log and data.
 */
package com.eldevo.facilities.screens.inspection_redesign

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.idle
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.openOverview
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.stored
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.storedProblem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.server.StubServer

/** J84: the overview opened from the dashboard's list shows the inspection with the server's latest data; J86 its note. */
@RunWith(AppTestRunner::class)
class InspectionOverviewTest {
    private lateinit var server: StubServer

    @Before
    fun signIn() {
        server = StubServer.start()
        AppHost.bootDevice()
        DashboardTestSupport.loginAndDownload(server)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun overviewShowsTheInspectionAfterRefreshingItFromTheServer() {
        // Renamed after the start sync, so the title can only come from the refresh on opening.
        val activity = openOverview(500001) { stored(server, 500001).addProperty("name", "Move-In Inspection (rev 2)") }
        DashboardTestSupport.waitFor("refresh") { activity.findViewById<TextView>(R.id.tvInspectionOverViewTitle).text == "Move-In Inspection (rev 2)" }
        // The last request in the store's log is the getInspections refresh.
        assertEquals("getInspections", server.store.requests.last().methodName)
        // opened again after the server added a problem to a stored location, the location lists it
        openOverview(500001) {
            // A deep copy of 710002 gets a new id, 710005, and a new name, so it is a separate
            // problem in the first location.
            stored(server, 500001).getAsJsonArray("locations")[0].asJsonObject.getAsJsonArray("problems")
                .add(storedProblem(server, 500001, 710002).deepCopy().apply { addProperty("inspectionFormLocationProblemId", 710005); addProperty("name", "Cabinet door loose") })
        }
        // Reads the database again on each call, so waitFor sees the rows the refresh stores.
        fun kitchen() = InspectionDao.fetchInspectionFor(500001)!!.foreignCollectionInspectionLocationList!!.first { it.locationName == "Kitchen" }
        // Two downloaded problems plus the added one make 3.
        DashboardTestSupport.waitFor("the added problem") { kitchen().foreignCollectionInspectionProblemList!!.size == 3 }
        // The added problem keeps its place at the end, after the two from the download.
        assertEquals(listOf("Leaking faucet", "Refrigerator not cooling", "Cabinet door loose"), kitchen().foreignCollectionInspectionProblemList!!.map { it.problemName })
    }

    /** J86: a note saved on the task tab reaches the server. */
    @Test
    fun savedNoteReachesTheServer() {
        val activity = openOverview(500001)
        activity.findViewById<AppCompatEditText>(R.id.edNote).setText("Smoke detector replaced")
        activity.findViewById<View>(R.id.btnSave).let(AppHost::tap)
        // Runs the main looper after the save tap; the assertion then reads the note straight from
        // the store.
        idle()
        assertEquals("Smoke detector replaced", stored(server, 500001).get("notes").asString)
    }
}
