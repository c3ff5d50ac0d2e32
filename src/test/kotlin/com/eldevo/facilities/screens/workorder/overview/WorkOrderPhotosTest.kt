package com.eldevo.facilities.screens.workorder.overview

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.screens.add_attachment.AddAttachmentActivity
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.waitUntil
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.answerAlert
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.alert
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.click
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.goOffline
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.idle
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.keyboard
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport
import com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails.attachmentdetails.AttachmentDetailsActivity
import com.eldevo.facilities.utils.isFileExistInDownloadDirectory
import com.eldevo.facilities.utils.isFileExistInLocalDirectory
import com.eldevo.facilities.models.AttachmentDao
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.util.ReflectionHelpers
import androidx.core.content.FileProvider
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer

/** J66-J69: the photos of work order 1000001 (its photo 700001 is on the stand-in). */
@RunWith(AppTestRunner::class)
class WorkOrderPhotosTest {
    private lateinit var server: StubServer
    private lateinit var overview: WorkOrderOverViewActivity

    @Before
    fun setUp() {
        server = StubServer.start()
        // Each test has its own storage directories; FileProvider keeps the roots it read first.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        // The device has a camera (the app offers Camera only then).
        shadowOf(AppHost.app.getSystemService(android.hardware.camera2.CameraManager::class.java))
            .addCamera("0", org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics())
        AppHost.bootDevice()
        DashboardTestSupport.loginAndDownload(server)
        overview = WorkOrderOverviewSupport.open(1000001)
        idle()
        // The photo screens re-lay themselves out on every layout pass (their keyboard watcher
        // invalidates the menu); frames then come only as the clock moves, not within idle().
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun tearDown() = server.stop()

    private fun grid() = overview.findViewById<RecyclerView>(R.id.rvAttachments)

    private fun storedPhotos() = server.store.attachments.filter { it.get("maintenanceRequestId").asInt == 1000001 && !(it.get("_deleted")?.asBoolean ?: false) }

    private fun png(): ByteArray = java.io.ByteArrayOutputStream().also {
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    /** Taps "Add a photo", picks [option] in the dialog and grants what the app asks for. */
    private fun addPhotoWith(option: Int) {
        click(grid().getChildAt(0).findViewById(R.id.lvAddAPhotoLayout))
        ShadowDialog.getLatestDialog().findViewById<View>(option).let(AppHost::tap)
        val asked = shadowOf(overview).lastRequestedPermission
        shadowOf(AppHost.app).grantPermissions(*asked.requestedPermissions)
        overview.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        idle(5)
    }

    /** The camera app: writes its picture where the app asked and returns RESULT_OK; then the note screen. */
    private fun takePhoto(note: String) {
        addPhotoWith(R.id.txtCamera)
        val camera = shadowOf(overview).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        shadowOf(AppHost.app).nextStartedActivity
        AppHost.app.contentResolver.openOutputStream(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(png()) }
        shadowOf(overview).receiveResult(camera, Activity.RESULT_OK, null)
        idle(5)
        val add = AppHost.followNext() as AddAttachmentActivity
        writeNote(add, note)
        AppHost.returnFromFinished()
        idle()
    }

    /** "Add note" in the menu brings up the keyboard and with it the note field and its Save. */
    private fun writeNote(screen: Activity, note: String) {
        shadowOf(screen).clickMenuItem(R.id.menu_add_edit_note)
        keyboard(screen, true)
        val field = screen.findViewById<EditText>(R.id.tvDescription).let(AppHost::onScreen) as EditText
        field.setText(note)
        // A layout pass while the note is edited leaves the cursor where the user put it.
        field.setSelection(1)
        field.requestLayout()
        idle()
        assertEquals(1, field.selectionStart)
        click(screen.findViewById(R.id.btnSave))
    }

    /** J66: a camera photo with its note is uploaded to the work order and shows in the grid. */
    @Test
    fun addPhotoWithTheCamera() {
        takePhoto("Spout after the repair")
        assertEquals(listOf("Drip under the spout", "Spout after the repair"), storedPhotos().map { it.get("fileNote").asString })
        waitUntil("grid") { grid().adapter!!.itemCount == 3 }
    }

    /** J66 offline: the photo is kept in the local database for the upload, and shows in the grid. */
    @Test
    fun addPhotoWithTheCameraOffline() {
        goOffline()
        takePhoto("Spout after the repair")
        val local = WorkOrderDao.fetchWorkOrderFor(1000001)!!.foreignCollectionAttachment!!.filter { it.isNativeChange }
        assertEquals(listOf("Spout after the repair"), local.map { it.fileNote })
        assertEquals(3, grid().adapter!!.itemCount)
        assertEquals(1, storedPhotos().size)
    }

    /** The gallery picker: returns the path of a photo on the device. */
    private fun pickFromGallery() {
        addPhotoWith(R.id.txtGallery)
        val picker = shadowOf(overview).nextStartedActivityForResult
        val photo = File(AppHost.app.filesDir, "picked.png").apply { writeBytes(png()) }
        shadowOf(overview).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("images", arrayOf(photo.path)))
        idle()
    }

    /** J67: photos chosen in the gallery picker are uploaded to the work order. */
    @Test
    fun addPhotosFromTheGallery() {
        pickFromGallery()
        waitUntil("upload") { storedPhotos().size == 2 }
    }

    /** J67 offline: the chosen photo becomes a local attachment, with its file, marked for the upload. */
    @Test
    fun addPhotosFromTheGalleryOffline() {
        goOffline()
        pickFromGallery()
        val local = WorkOrderDao.fetchWorkOrderFor(1000001)!!.foreignCollectionAttachment!!.filter { it.isNativeChange }
        assertTrue(local.single().fileAssociationId.toString().isFileExistInLocalDirectory().first)
        assertEquals(1, storedPhotos().size)
    }

    /** The photo's screen, once its first frames are drawn (frames come as the clock moves). */
    private fun openPhoto() = (AppHost.also { click(grid().getChildAt(1).findViewById(R.id.ivAttachment)) }.followNext() as AttachmentDetailsActivity).also { idle(5) }

    /** J68: a photo opened from the grid gets a new note, is hidden from the resident, then deleted. */
    @Test
    fun viewEditHideAndDeleteAPhoto() {
        fun open() = openPhoto()
        fun okAlert() { alert(); idle(5); answerAlert(R.id.btnNeutral) } // the paused frames lay the alert out
        var details = open()
        writeNote(details, "Washer replaced")
        okAlert()
        AppHost.returnFromFinished()
        assertEquals("Washer replaced", storedPhotos().single().get("fileNote").asString)

        details = open()
        details.findViewById<CheckBox>(R.id.chkAttachmentVisibleToResident).takeIf { it.isChecked }?.let(AppHost::tap)
        details.onBackPressed()
        waitUntil("hidden") { details.isFinishing }
        AppHost.returnFromFinished()
        assertEquals(0, storedPhotos().single().get("attachmentVisibleToResident").asInt)

        details = open()
        shadowOf(details).clickMenuItem(R.id.menu_delete_attachment)
        idle(5)
        answerAlert(R.id.btnYes)
        okAlert()
        AppHost.returnFromFinished()
        assertTrue(storedPhotos().isEmpty())
        assertEquals(1, grid().adapter!!.itemCount)
    }

    /** J68 offline: the new note is kept in the local database for the upload. */
    @Test
    fun editPhotoNoteOffline() {
        goOffline()
        writeNote(openPhoto(), "Washer replaced")
        answerAlert(R.id.btnNeutral)
        AppHost.returnFromFinished()
        val local = AttachmentDao.dao.queryForAll().single { it.fileAssociationId == 700001L }
        assertEquals("Washer replaced", local.fileNote)
        assertTrue(local.isNativeChange)
        assertEquals("Drip under the spout", storedPhotos().single().get("fileNote").asString)
    }

    /** J69: the photo's file is fetched from the stand-in into the download directory for its thumbnail. */
    @Test
    fun downloadsThePhotos() {
        waitUntil("download") { "700001".isFileExistInDownloadDirectory().first }
        assertTrue(server.store.requestsFor("getMaintenanceAttachments").any { it.params.get("files")?.asString == "700001" })
    }
}
