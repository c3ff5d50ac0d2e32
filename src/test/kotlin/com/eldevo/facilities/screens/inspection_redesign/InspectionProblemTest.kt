/*
 * Drives one full result recording for the kitchen problem: it taps the first selected-action
 * chip, types a note, takes a camera photo and saves, then reads back what the stub server stored.
 * The camera is simulated with Robolectric shadows. Permissions are granted, a camera is
 * registered, a small JPEG is written to the capture intent's output URI, and a successful result
 * is delivered back to the activity. The test waits until the server holds an attachment for
 * problem 710001 before pressing Save and Complete, so the save always follows the finished photo
 * upload.
 */
package com.eldevo.facilities.screens.inspection_redesign

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.clickInRow
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.idle
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.openOverview
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.storedProblem
import com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm.InspectionProblemDetailsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer

/** J89 record a problem's result: an action, a note and a camera photo. */
@RunWith(AppTestRunner::class)
class InspectionProblemTest {
    /**
     * Started again in signIn for each test and stopped in stop, so the attachments and stored
     * problems read below belong only to this test.
     */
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
    fun j89_failedProblemWithActionNoteAndCameraPhotoReachesTheServer() {
        val problem = InspectionJobSupport.openKitchenProblem(R.id.rcvUnAnsweredProblems, R.id.imgAddActions)
        // Taps the chip in the first row of the selected-actions list. The final assertion expects
        // this tap to leave action 610101 marked as selected on the server.
        InspectionJobSupport.rowView(problem.findViewById(R.id.rvSelectedActions), 0).findViewById<View>(R.id.chip)
            .findViewById<View>(R.id.parentLayout).let(AppHost::tap) // "Repair"
        problem.findViewById<android.widget.EditText>(R.id.etNote).setText("Drips under the sink")
        // The camera: permissions held, one camera on the device; it writes its picture at EXTRA_OUTPUT.
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(AppHost.app.getSystemService(Context.CAMERA_SERVICE) as CameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        clickInRow(problem.findViewById(R.id.rvInspectionProblemAttachments), 0, R.id.lvAddAPhotoLayout)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtCamera).let(AppHost::tap)
        // Takes the capture request that the dialog's Camera entry launched. Its intent supplies
        // both the action checked next and the URI the picture must be written to.
        val capture = shadowOf(problem).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The app reads the photo back from the URI it chose itself. So a 40 by 30 bitmap,
        // compressed to JPEG at quality 90, is written there before the result is returned.
        AppHost.app.contentResolver.openOutputStream(output)!!.use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(problem).receiveResult(capture.intent, Activity.RESULT_OK, null)
        // The wait polls the server store rather than idling the looper, so the upload can
        // complete on whichever thread it runs before the save starts.
        DashboardTestSupport.waitFor("photo upload") { server.store.attachments.any { it.get("_problemId")?.asInt == 710001 } }
        AppHost.click(problem, R.id.btnSaveAndComplete)
        DashboardTestSupport.waitFor("problem saved") { problem.isFinishing }
        val saved = storedProblem(server, 500001, 710001)
        assertEquals(true, saved.get("isFailed").asBoolean)
        assertEquals("Drips under the sink", saved.get("note").asString)
        // first() throws if action 610101 is absent from the stored actions, which fails the test
        // just as a false isSelected would.
        assertTrue(saved.getAsJsonArray("actions").map { it.asJsonObject }.first { it.get("actionId").asInt == 610101 }.get("isSelected").asBoolean)
    }
}
