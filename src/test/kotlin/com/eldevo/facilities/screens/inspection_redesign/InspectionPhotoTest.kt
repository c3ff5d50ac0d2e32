/*
 * Checks viewing a problem's photo and deleting it, with the deletion reaching the stub server.
 * Before signing in, setup marks problem 710002 (Refrigerator not cooling) as failed in the store.
 * It also registers an attachment for that problem with PNG bytes under its file id, so the
 * download brings both the answer and the photo. The test opens the problem from the Kitchen
 * location's answered list and deletes the photo from its detail screen. It then saves the problem
 * and reads the store's attachment record.
 */
package com.eldevo.facilities.screens.inspection_redesign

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
import com.eldevo.facilities.screens.inspection_redesign.problemdetails.attachmentdetails.NewInspectionAttachmentDetailsActivity
import com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm.InspectionProblemDetailsActivity
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.Store
import stubs.server.StubServer

/** J90 view a problem's photo and delete it. */
@RunWith(AppTestRunner::class)
class InspectionPhotoTest {
    /**
     * A new server for every test; setup fills its store with the photo.
     */
    private lateinit var server: StubServer

    @Before
    fun signIn() {
        server = StubServer.start()
        AppHost.bootDevice()
        // "Refrigerator not cooling" already failed, with a photo on the server
        storedProblem(server, 500001, 710002).addProperty("isFailed", true)
        // The file id maps to the image bytes that the store serves when the app downloads the
        // photo.
        server.store.files[700500L] = Store.png(Store.colorFor(5))
        // The underscore keys link the attachment to the inspection, location and problem in the
        // store.
        server.store.attachments += JsonObject().apply {
            addProperty("fileAssociationId", 700500L); addProperty("fileName", "faucet.png"); addProperty("fileNote", "")
            addProperty("createdOn", Store.now()); addProperty("attachmentVisibleToResident", 0)
            addProperty("_inspectionId", 500001); addProperty("_locationId", 700001); addProperty("_problemId", 710002)
        }
        DashboardTestSupport.loginAndDownload(server)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun j90_photoOpenedAndDeletedIsRemovedOnTheServer() {
        // Opened from the answered list by tapping the problem's title.
        val problem = InspectionJobSupport.openKitchenProblem(R.id.rcvAnsweredProblems, R.id.tvInspectionProblem)
        val photos = problem.findViewById<RecyclerView>(R.id.rvInspectionProblemAttachments)
        // Waits for the download until the list has two items; the photo is at position 1.
        DashboardTestSupport.waitFor("photo download") { photos.adapter!!.itemCount == 2 }
        clickInRow(photos, 1, R.id.ivAttachment)
        val photo = AppHost.followNext() as NewInspectionAttachmentDetailsActivity
        idle()
        // clickMenuItem fires the delete item without opening the menu.
        shadowOf(photo).clickMenuItem(R.id.menu_delete_attachment)
        // The latest dialog is the delete confirmation.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes).let(AppHost::tap)
        // Confirming closes the photo screen straight away.
        assertTrue(photo.isFinishing)
        AppHost.returnFromFinished()
        idle()
        // After returning, one item is left in the list.
        assertEquals(1, photos.adapter!!.itemCount)
        // Saving and completing the problem is the step that sends the deletion.
        AppHost.click(problem, R.id.btnSaveAndComplete)
        DashboardTestSupport.waitFor("problem saved") { problem.isFinishing }
        // The store keeps the record and marks it with _deleted. The safe call makes a missing
        // flag fail the check instead of throwing.
        assertTrue(server.store.attachments.first { it.get("fileAssociationId").asLong == 700500L }.get("_deleted")?.asBoolean == true)
    }
}
