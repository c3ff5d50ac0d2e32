/*
 * Tests the resident signature flow for an inspection whose problems are all answered. The flow
 * goes from the overview to the resident list and on to the pad, where one stroke is drawn and
 * accepted, and the list is then used to complete the inspection. signIn marks every problem of
 * the server's inspection 500001 as not failed before the download, so the device receives it
 * fully answered. signTheResident runs that shared path and returns the resident list once the pad
 * has finished. Each test then checks either online completion, replacing the drawn signature
 * under its existing id, or offline completion.
 */
package com.eldevo.facilities.screens.inspection_redesign

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.clickInRow
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.idle
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.openOverview
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.stored
import com.eldevo.facilities.screens.inspection_redesign.residentlist.view.ResidentSignatureListActivity
import com.eldevo.facilities.screens.inspection_redesign.signature.InspectionSignatureActivity
import com.eldevo.facilities.ui.signature.SignatureView
import com.eldevo.facilities.utils.isFileExistInLocalDirectory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer
import java.io.File

/** J93 resident signatures and completion from the list, J94 draw or replace a signature. */
@RunWith(AppTestRunner::class)
class InspectionSignatureTest {
    private lateinit var server: StubServer

    @Before
    fun signIn() {
        server = StubServer.start()
        AppHost.bootDevice()
        // every problem answered, so the overview offers the signatures and completion
        stored(server, 500001).getAsJsonArray("locations").flatMap { it.asJsonObject.getAsJsonArray("problems") }
            .forEach { it.asJsonObject.addProperty("isFailed", false) }
        // The edit above has to happen first, because the device only gets the server's inspection
        // data through this download.
        DashboardTestSupport.loginAndDownload(server)
    }

    @After
    fun stop() = server.stop()

    /** A stroke on the pad from ([x], 10) down to ([x] + 80, 90), then Accept. */
    private fun sign(pad: InspectionSignatureActivity, x: Float) {
        val view = AppHost.onScreen(pad.findViewById<SignatureView>(R.id.signatureView))
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_UP to 80f).forEach { (action, d) ->
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x + d, 10f + d, 0))
        }
        AppHost.click(pad, R.id.btnAcceptSignature)
        DashboardTestSupport.waitFor("signature saved") { pad.isFinishing }
    }

    /** Overview → resident signatures; the only resident, unsigned, goes straight to the pad, signs, and comes back. */
    private fun signTheResident(): ResidentSignatureListActivity {
        AppHost.click(openOverview(500001), R.id.btnResidentSignature)
        val list = AppHost.followNext() as ResidentSignatureListActivity
        idle()
        // the pad first asks the server for a stored signature; a user draws once it has answered
        val asked = server.store.requestsFor("getMaintenanceAttachments").size
        val pad = AppHost.followNext() as InspectionSignatureActivity
        DashboardTestSupport.waitFor("stored signature asked for") { server.store.requestsFor("getMaintenanceAttachments").size > asked }
        idle()
        // With x = 20 the stroke runs from (20, 10) to (100, 90).
        sign(pad, 20f)
        return (AppHost.returnFromFinished() as ResidentSignatureListActivity).also { idle() }
    }

    @Test
    fun j93_signedInspectionCompletedFromTheListReachesTheServer() {
        val list = signTheResident()
        AppHost.click(list, R.id.btnCompleteInspection)
        DashboardTestSupport.waitFor("completion") { AppHost.alertMessage() == list.getString(R.string.inspection_submitted_for_review) }
        // Status id 3 is what the server must hold for the inspection after the online completion.
        assertEquals(3, stored(server, 500001).get("inspectionStatusId").asInt)
        // single() fails if the server holds no signature, or more than one, for inspection
        // 500001.
        assertEquals(500101, server.store.signatures.single { it.get("inspectionId").asInt == 500001 }.get("customerId").asInt)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnNeutral).let(AppHost::tap)
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        assertTrue((AppHost.returnFromFinished()).isFinishing) // the overview closes too
    }

    @Test
    fun j94_signatureDrawnThenReplacedUnderTheSameId() {
        val list = signTheResident()
        val signatureId = InspectionDao.fetchInspectionFor(500001)!!.inspectionSignatureId
        // The inspection's signature id, as a string, is handed to the helper, and the second part
        // of its result is used as the local file path.
        val file = File(signatureId.toString().isFileExistInLocalDirectory().second)
        assertTrue(signatureId > 0 && file.exists())
        // the row now shows the signature; tapping it reopens the pad with it, to clear and draw again
        clickInRow(list.findViewById<RecyclerView>(R.id.rvResidents), 0, R.id.imgResidentSignature)
        val pad = AppHost.followNext() as InspectionSignatureActivity
        idle()
        assertEquals(View.VISIBLE, pad.findViewById<View>(R.id.signatureImageView).visibility)
        AppHost.click(pad, R.id.btnClearSignature)
        // Setting the modification time to 0 means the final check detects a rewrite of this same
        // file, not just that the file exists.
        file.setLastModified(0)
        // With x = 120 the new stroke runs from (120, 10) to (200, 90), clear of the first
        // drawing.
        sign(pad, 120f)
        // The replacement must keep the inspection's signature id unchanged rather than create a
        // new one.
        assertEquals(signatureId, InspectionDao.fetchInspectionFor(500001)!!.inspectionSignatureId)
        assertNotEquals(0L, file.lastModified()) // the new drawing written over the old file
    }

    @Test
    fun j93_offlineCompleteFromTheListWaitsForTheSync() {
        val list = signTheResident()
        InspectionJobSupport.offline()
        AppHost.click(list, R.id.btnCompleteInspection)
        DashboardTestSupport.waitFor("offline message") { AppHost.alertMessage() == list.getString(R.string.to_complete_inspection_connect_to_wifi) }
        val local = InspectionDao.fetchInspectionFor(500001)!!
        // Offline, the local record still reaches status id 3 and is flagged as a native change,
        // while no inspections request reaches the server.
        assertEquals(3 to true, local.inspectionStatusId to local.isNativeChange)
        assertTrue(server.store.requestsFor("sendInspectionsRequest").isEmpty())
    }
}
