package com.eldevo.facilities.screens.createworkorder

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.provider.MediaStore
import android.widget.EditText
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.alertTap
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.alertText
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.fillWorkOrder
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.openFromMoreSheet
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.photo
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.problem
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.rows
import com.eldevo.facilities.screens.createworkorder.CreateWorkOrderSupport.tap
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.keyboard
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.loginAndDownload
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.fromLauncher
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import com.ixdeZo.ImagePickerTest
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import stubs.server.StubServer
import stubs.server.int
import stubs.server.long
import stubs.server.str

/** Jobs J47, J48, J110: photos for a new work order from the camera or the image picker, edited, sent or thrown away. */
@RunWith(AppTestRunner::class)
class WorkOrderPhotosTest {
    private lateinit var server: StubServer
    private lateinit var screen: CreateWorkOrderActivity

    @Before
    fun setUp() {
        AppHost.bootDevice()
        server = StubServer.start()
        loginAndDownload(server)
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen = openFromMoreSheet(fromLauncher())
        fillWorkOrder(screen, "Cracked tile by the tub")
    }

    @After
    fun tearDown() = server.stop()

    private fun cells() = rows(problem(screen).findViewById<RecyclerView>(R.id.rvAttachment))

    /**
     * The photo screen the app opened next: "Add note" in its menu brings up the keyboard (the window's content shrinks)
     * and with it the note field and its Save. Its keyboard watcher re-lays the screen out on every layout pass (the
     * menu is rebuilt each time), so frames come only as the clock moves, not within each idle.
     */
    private fun writeNote(note: String) {
        ShadowChoreographer.setPaused(true)
        val photo = AppHost.followNext()!!
        shadowOf(photo).clickMenuItem(R.id.menu_add_edit_note)
        keyboard(photo, true)
        val field = AppHost.onScreen(photo.findViewById(R.id.tvDescription)) as EditText
        field.setText(note)
        // A layout pass while the note is edited leaves the cursor where the user put it.
        field.setSelection(1)
        field.requestLayout()
        CreateWorkOrderSupport.idle()
        assertEquals(1, field.selectionStart)
        tap(photo.findViewById(R.id.btnSave))
        AppHost.returnFromFinished()
        ShadowChoreographer.setPaused(false) // the photo screen is gone
        CreateWorkOrderSupport.idle()
    }

    /** "Add a photo" → the camera or gallery choice. */
    private fun addPhoto(choice: Int) {
        tap(cells().first().findViewById(R.id.lvAddAPhotoLayout))
        tap(ShadowDialog.getLatestDialog().findViewById(choice)); CreateWorkOrderSupport.idle()
    }

    /** The device holds [count] photos (the test plays the media store); the user picks the first [picked] in the image picker. */
    private fun pickFromGallery(count: Int, picked: Int) {
        Robolectric.setupContentProvider(ImagePickerTest.MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        (1..count).map { photo(File(AppHost.app.filesDir, "DCIM/Camera/IMG_$it.png")) }.forEachIndexed { i, file ->
            AppHost.app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.Images.ImageColumns.DATA, file.path); put(MediaStore.Images.ImageColumns.BUCKET_ID, "11")
                put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "Camera"); put(MediaStore.Images.ImageColumns.DATE_TAKEN, 1000L + i)
            })
        }
        addPhoto(R.id.txtGallery)
        val picker = AppHost.followNext()!!
        val grid = picker.findViewById<RecyclerView>(com.ixdeZo.R.id._rv_images)
        waitFor("images") { (grid.adapter?.itemCount ?: 0) >= minOf(count, 20) } // the picker loads 20 at a time
        rows(grid).take(picked).forEach { tap(it) }
        tap(picker.findViewById(com.ixdeZo.R.id.btAdd))
        AppHost.returnFromFinished()
    }

    private fun create(): List<com.google.gson.JsonObject> {
        tap(screen.findViewById(R.id.btnCreate))
        // The answer (its dialog) comes once the stand-in has stored the work order and its photos.
        waitFor("created") { runCatching { alertText() == screen.getString(R.string.service_request_created) }.getOrDefault(false) }
        val id = server.store.workOrders.last().int("maintenanceRequestId")
        return server.store.attachments.filter { it.int("maintenanceRequestId") == id }
    }

    /** J47: the test plays the camera app; the photo's note is edited before the work order is sent. */
    @Test
    fun cameraPhotoEditedBeforeSending() {
        // A new device for this test: FileProvider keeps the roots it read (the app's files folder) in a static cache.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        shadowOf(AppHost.app.getSystemService(Context.CAMERA_SERVICE) as CameraManager)
            .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        addPhoto(R.id.txtCamera)
        val camera = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val shot = photo(File(AppHost.app.cacheDir, "shot.png")).readBytes()
        // The camera writes the photo where the Uri points: the app's "files" root (res/xml/file_paths.xml).
        File(AppHost.app.filesDir, camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!.removePrefix("/files/")).writeBytes(shot)
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null)
        writeNote("Crack")
        tap(cells()[1].findViewById(R.id.ivAttachment))
        writeNote("Crack runs along the grout")

        val sent = create().single()
        assertEquals("Crack runs along the grout", sent.str("fileNote"))
        assertTrue(server.store.files[sent.long("fileAssociationId")]!!.isNotEmpty())
    }

    /** J110: photos picked in the image picker from a device full of them (the test plays the media store) are attached and reach the stand-in. */
    @Test
    fun pickerPhotosReachTheStandIn() {
        pickFromGallery(25, 2)
        assertEquals(3, cells().size) // "Add a photo" and the two photos

        val sent = create()
        assertEquals(2, sent.size)
        sent.forEach { assertTrue(server.store.files[it.long("fileAssociationId")]!!.isNotEmpty()) }
    }

    /** J48: leaving the screen asks first; throwing the draft away deletes its photos from the device. */
    @Test
    fun draftThrownAwayDeletesPhotos() {
        pickFromGallery(1, 1)
        val stored = File(AppHost.app.filesDir, "images").listFiles()!!
        assertEquals(1, stored.size)

        screen.onBackPressed()
        assertEquals(screen.getString(R.string.delete_create_work_order_data), alertText())
        alertTap(R.id.btnYes)
        assertTrue(screen.isFinishing)
        assertFalse(stored.single().exists())
    }
}
