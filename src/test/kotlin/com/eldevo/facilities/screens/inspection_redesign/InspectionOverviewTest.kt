package com.eldevo.facilities.screens.inspection_redesign

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.idle
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.openOverview
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.stored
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
        val activity = openOverview(500001) { stored(server, 500001).addProperty("name", "Move-In Inspection (rev 2)") }
        DashboardTestSupport.waitFor("refresh") { activity.findViewById<TextView>(R.id.tvInspectionOverViewTitle).text == "Move-In Inspection (rev 2)" }
        assertEquals("getInspections", server.store.requests.last().methodName)
    }

    /** J86: a note saved on the task tab reaches the server. */
    @Test
    fun savedNoteReachesTheServer() {
        val activity = openOverview(500001)
        activity.findViewById<AppCompatEditText>(R.id.edNote).setText("Smoke detector replaced")
        activity.findViewById<View>(R.id.btnSave).let(AppHost::tap)
        idle()
        assertEquals("Smoke detector replaced", stored(server, 500001).get("notes").asString)
    }
}
