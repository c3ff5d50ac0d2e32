/*
 * Checks saving an inspection in progress and completing it through the redesigned overview, once
 * with the stub server reachable and once with the connection dropped. Each test starts a fresh
 * StubServer and boots the app host. It then marks the server's copy of inspection 500001 with
 * isIncludeApproveAll and signs in with a full download, so the app's database starts from the
 * server's store. Online cases wait until the store shows the change. Offline cases assert that
 * the server copy is unchanged while the local row carries isNativeChange for a later sync.
 */
package com.eldevo.facilities.screens.inspection_redesign

import android.app.Activity
import android.view.View
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.inspections.InspectionStatus
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.clickInRow
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.idle
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.offline
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.openOverview
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.stored
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.storedProblem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** J91 save an inspection in progress, J92 complete it: online and offline. */
@RunWith(AppTestRunner::class)
class InspectionCompleteTest {
    /**
     * A new server for every test. The assertions read its in-memory store, and it is stopped
     * after each test.
     */
    private lateinit var server: StubServer

    @Before
    fun signIn() {
        server = StubServer.start()
        AppHost.bootDevice()
        // Set before loginAndDownload so that the downloaded copy of the inspection already
        // carries the flag.
        stored(server, 500001).addProperty("isIncludeApproveAll", true)
        DashboardTestSupport.loginAndDownload(server)
    }

    @After
    fun stop() = server.stop()

    /**
     * Opens the overview, taps the icon of the first location row (Kitchen) and then the toolbar
     * back arrow. beforeTap runs after the dashboard's start sync and before the row is tapped, so
     * passing offline makes the whole sequence run disconnected.
     */
    private fun passKitchenAndGoBack(beforeTap: () -> Unit = {}): NewInspectionOverViewActivity {
        val overview = openOverview(500001, beforeTap)
        clickInRow(overview.findViewById(R.id.rcvInspectionLocations), 0, R.id.imgInspectionLocation)
        InspectionJobSupport.back(overview)
        return overview
    }

    /** All problems answered (on the server, then refreshed as the overview opens): the complete button shows. */
    private fun openAnswered(): NewInspectionOverViewActivity = openOverview(500001) {
        // flatMap gathers the problems of every location, and each one is set to isFailed=false,
        // so none is left unanswered when the overview refreshes.
        stored(server, 500001).getAsJsonArray("locations").flatMap { it.asJsonObject.getAsJsonArray("problems") }
            .forEach { it.asJsonObject.addProperty("isFailed", false) }
    }

    @Test
    fun j91_backSavesTheAnsweredLocationOnTheServer() {
        val overview = passKitchenAndGoBack()
        // Back saves before the overview closes, so isFinishing is the point after which the
        // server's store is read.
        DashboardTestSupport.waitFor("save") { overview.isFinishing }
        // 710002 is one of the Kitchen problems that the location icon passed.
        assertEquals(false, storedProblem(server, 500001, 710002).get("isFailed").asBoolean)
        assertEquals(Activity.RESULT_OK, shadowOf(overview).resultCode)
    }

    @Test
    fun j91_offlineBackKeepsTheChangeForTheSync() {
        // Going offline inside beforeTap means the overview opens and saves with no connection.
        val overview = passKitchenAndGoBack(::offline)
        // No request is made offline, so running the main looper is enough for the activity to
        // finish.
        idle()
        assertTrue(overview.isFinishing)
        assertTrue(InspectionDao.fetchInspectionFor(500001)!!.isNativeChange)
        // The server still holds a JSON null for this answer, so nothing reached it.
        assertTrue(storedProblem(server, 500001, 710002).get("isFailed").isJsonNull)
    }

    @Test
    fun j92_completeSendsTheInspectionForReview() {
        val overview = openAnswered()
        // Only one of the two complete buttons is expected to be visible. first picks the VISIBLE
        // one and throws if neither is.
        val complete = listOf(R.id.btnInspectionComplete, R.id.btnInspectionCompleteFull).map { overview.findViewById<View>(it) }.first { it.visibility == View.VISIBLE }
        assertEquals(overview.getString(R.string.complete_inspection), (complete as android.widget.TextView).text.toString())
        complete.let(AppHost::tap)
        // Polls the store until the completion request has set the status id to 3.
        DashboardTestSupport.waitFor("completion") { stored(server, 500001).get("inspectionStatusId").asInt == 3 }
        // inspectedBy still holds the assignee from the download after completion.
        assertEquals(210101, stored(server, 500001).get("inspectedBy").asInt)
        DashboardTestSupport.waitFor("message") { AppHost.alertMessage() == overview.getString(R.string.inspection_submitted_for_review) }
    }

    @Test
    fun j92_offlineCompleteWaitsForTheSync() {
        val overview = openAnswered()
        offline()
        // The connection drops after the refresh on opening, so the answers are present but the
        // tap runs offline.
        listOf(R.id.btnInspectionComplete, R.id.btnInspectionCompleteFull).map { overview.findViewById<View>(it) }.first { it.visibility == View.VISIBLE }.let(AppHost::tap)
        idle()
        // Offline, the app shows the connect-to-wifi message instead of submitting.
        assertEquals(overview.getString(R.string.to_complete_inspection_connect_to_wifi), AppHost.alertMessage())
        val local = InspectionDao.fetchInspectionFor(500001)!!
        // Locally the status has already moved to under review, and the row is flagged for the
        // sync.
        assertEquals(InspectionStatus.STATUS_INSPECTION_UNDER_REVIEW.value, local.inspectionStatusId)
        assertTrue(local.isNativeChange)
        // The server's copy keeps status id 1.
        assertEquals(1, stored(server, 500001).get("inspectionStatusId").asInt)
    }
}
