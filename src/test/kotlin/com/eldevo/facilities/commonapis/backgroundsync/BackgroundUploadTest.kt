package com.eldevo.facilities.commonapis.backgroundsync

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.work.WorkManager
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.commonapis.CheckForUpdateApi
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.models.AttachmentDao
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.loginAndDownload
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.StubServer
import stubs.server.Store
import stubs.server.str

/** Jobs J20, J21: changes made offline reach the stand-in through the app's WorkManager workers. */
@RunWith(AppTestRunner::class)
class BackgroundUploadTest {
    private lateinit var server: StubServer

    @Before fun setUp() {
        server = StubServer.start()
        // The device's network is up and validated, which the workers' CONNECTED constraint needs.
        val connectivity = AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        // Login comes after the network is set up, so the download in it sees a connected device.
        loginAndDownload(server)
    }

    @After fun tearDown() {
        SinglePropertyLoadApi.clearOutEverythingWithCallsAndProperties()
        // The status is shared across tests: left COMPLETED, it would end the next test's wait in
        // uploadAndWait at once.
        WorkOrderBackgroundSync.backgroundSyncStatus = BackgroundSyncStatus.IDLE
        server.stop()
    }

    /**
     * True once any run of the unique work is in a finished state (succeeded, failed or
     * cancelled), so a failed worker also ends the wait.
     */
    private fun finished(name: String) =
        WorkManager.getInstance(AppHost.app).getWorkInfosForUniqueWork(name).get().any { it.state.isFinished }

    /** As the app starts the upload once it is online: the update check enqueues the work-order worker. */
    private fun uploadAndWait(vararg workers: String) {
        CheckForUpdateApi.callApi(CheckForUpdateApi.CheckForUpdateFrom.ANY_OTHER_SCREEN)
        // Each worker is waited on in the order given.
        for (name in workers) waitFor("$name run by WorkManager") { finished(name) }
        // The workers finishing is not enough: the upload's sync must report COMPLETED and no
        // property load may still run.
        waitFor("the upload and the sync after it") {
            WorkOrderBackgroundSync.backgroundSyncStatus == BackgroundSyncStatus.COMPLETED && !SinglePropertyLoadApi.isLoadingInProgress()
        }
    }

    @Test fun j20WorkOrderChangedOfflineIsSentWithItsPhoto() {
        // isNativeChange marks the work order as a local change waiting to be sent.
        val workOrder = WorkOrderDao.fetchWorkOrderFor(1000002)!!.apply { problemDescription = "Breaker tripped in unit A-103"; isNativeChange = true }
        WorkOrderDao.update(workOrder)
        // Attachment 990001 belongs to the work order and is itself flagged as a pending change.
        AttachmentDao.add(ModelAttachment().apply { fileAssociationId = 990001; fileNote = "Breaker panel"; isNativeChange = true; modelWorkOrder = workOrder })
        // The photo file is named after the attachment's fileAssociationId, in the app's images
        // folder.
        File(AppHost.app.filesDir, "images").apply { mkdirs() }.resolve("990001.jpg").writeBytes(Store.png(java.awt.Color.RED))
        uploadAndWait("workOrderWorker")
        val sent = server.store.requestsFor("sendWorkOrderRequest").single()
        // The one file is the attachment's photo.
        assertEquals(1, sent.files.size)
        assertEquals("Breaker tripped in unit A-103", server.store.workOrder(1000002)!!.str("problemDescription"))
        assertEquals("Breaker panel", server.store.attachmentsOf(1000002).last().str("fileNote"))
        // After a successful send the local flag is cleared.
        assertFalse(WorkOrderDao.fetchWorkOrderFor(1000002)!!.isNativeChange)
    }

    @Test fun j21InspectionNoteWrittenOfflineIsSent() {
        InspectionDao.updateInspectionNote(500001, "Keys are at the front desk", true)
        // The work-order worker runs as well, since the update check starts the upload with it.
        uploadAndWait("workOrderWorker", "inspectionWorker")
        assertEquals("Keys are at the front desk", server.store.inspection(500001)!!.str("notes"))
        assertFalse(InspectionDao.fetchInspectionFor(500001)!!.isNativeChange)
    }

    @Test fun maintenanceDuringTheUploadKeepsTheChangeAndPhotoForLater() {
        val workOrder = WorkOrderDao.fetchWorkOrderFor(1000002)!!.apply { problemDescription = "Breaker tripped"; isNativeChange = true }
        WorkOrderDao.update(workOrder)
        AttachmentDao.add(ModelAttachment().apply { fileAssociationId = 990001; fileNote = "Breaker panel"; isNativeChange = true; modelWorkOrder = workOrder })
        File(AppHost.app.filesDir, "images").apply { mkdirs() }.resolve("990001.jpg").writeBytes(Store.png(java.awt.Color.RED))
        server.store.scheduledMaintenance = "Back at 02:00"
        CheckForUpdateApi.callApi(CheckForUpdateApi.CheckForUpdateFrom.ANY_OTHER_SCREEN)
        waitFor("the upload tried") { server.store.requestsFor("sendWorkOrderRequest").isNotEmpty() }
        // 50 rounds of idling and a 20 ms sleep give the answer about a second to be handled.
        repeat(50) { ShadowLooper.idleMainLooper(); Thread.sleep(20) } // the 503 answer comes back
        // After the 503 the work order is still flagged, so a later upload sends it again.
        assertTrue(WorkOrderDao.fetchWorkOrderFor(1000002)!!.isNativeChange)
        // The attachment is not marked deleted, so its photo is still there to send.
        assertFalse(WorkOrderDao.fetchWorkOrderFor(1000002)!!.foreignCollectionAttachment!!.single { it.fileAssociationId == 990001L }.isDeleted)
        server.store.scheduledMaintenance = null // maintenance over: the next upload sends the photo
        uploadAndWait("workOrderWorker")
        // The retried request carries the photo.
        assertEquals(1, server.store.requestsFor("sendWorkOrderRequest").last().files.size)
    }
}
