/*
 * Exercises the overview's task tab: reassigning the inspection, passing a whole location from its
 * icon, and answering problems on a location's own screen. Each action is checked online, where
 * the stub server's store must change, and offline, where only local flags change. One case
 * refuses a photo upload after the answer has been accepted. Every test opens inspection 500001
 * through the dashboard, after a setup that flags it with isIncludeApproveAll before the download.
 * Tests in native graphics mode also save screenshots of the screens they pass through.
 */
package com.eldevo.facilities.screens.inspection_redesign

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.models.AttachmentDao
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.clickInRow
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.idle
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.openOverview
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.stored
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.storedProblem
import com.eldevo.facilities.screens.inspection_redesign.fragments.location_details.InspectionLocationDetailsActivity
import com.eldevo.facilities.ui.bottomsheet.EFNewAssignToBottomSheet
import com.eldevo.facilities.utils.isFileExistInLocalDirectory
import com.eldevo.facilities.utils.updateNativeChangeFlag
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubServer

/** J85 reassign, J87 pass a whole location, J88 inspect a location: from the overview's task tab. */
@RunWith(AppTestRunner::class)
class InspectionLocationsTest {
    /**
     * A new server for every test; the tests read its store and change it while they run.
     */
    private lateinit var server: StubServer

    @Before
    fun signIn() {
        server = StubServer.start()
        AppHost.bootDevice()
        // Set before the download so the app's copy carries the flag.
        stored(server, 500001).addProperty("isIncludeApproveAll", true)
        DashboardTestSupport.loginAndDownload(server)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun j85_reassignFromTheTaskTabReachesTheServer() {
        // The overview opens online, and the assignee label is the entry point to reassigning.
        val overview = openOverview(500001)
        overview.findViewById<View>(R.id.tvInspectionAssignedTo).let(AppHost::tap)
        idle()
        // single() fails if the tap opened no assign sheet or more than one.
        val sheet = overview.supportFragmentManager.fragments.filterIsInstance<EFNewAssignToBottomSheet>().single()
        val users = sheet.requireView().findViewById<RecyclerView>(R.id.rvSingleItemCheck)
        // rowTexts scrolls through every row, so the index found is the adapter position that
        // clickInRow needs.
        val alex = InspectionJobSupport.rowTexts(users, R.id.tvItemTitle).indexOfFirst { it.contains("Alex Kim") }
        clickInRow(users, alex, R.id.tvItemTitle)
        sheet.requireView().findViewById<View>(R.id.tvPositiveAction).let(AppHost::tap) // the sheet shows this, not btnDone, when opened from the overview
        // Polls until the label shows the chosen name; only then is the server's store read.
        DashboardTestSupport.waitFor("reassign") { overview.findViewById<android.widget.TextView>(R.id.tvInspectionAssignedTo).text.toString() == "Alex Kim" }
        // The server's inspectedBy now holds the id of the chosen user.
        assertEquals(210102, stored(server, 500001).get("inspectedBy").asInt)
    }

    /**
     * Native graphics mode makes saveScreen capture drawn pixels instead of blank views.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun j87_locationIconPassesItsUnansweredProblems() {
        val overview = openOverview(500001)
        // Captures the whole window under the given name, before and after the icon tap.
        AppHost.saveScreen(overview.window.decorView, "J87-locations-open")
        // The icon of the first row, Kitchen, passes its unanswered problems without opening the
        // location.
        clickInRow(overview.findViewById(R.id.rcvInspectionLocations), 0, R.id.imgInspectionLocation)
        AppHost.saveScreen(overview.window.decorView, "J87-locations-done")
        // Read from the local database: both Kitchen problems now have isFailed false.
        val kitchen = InspectionDao.fetchInspectionFor(500001)!!.foreignCollectionInspectionLocationList!!.first { it.locationName == "Kitchen" }
        assertEquals(listOf(false, false), kitchen.foreignCollectionInspectionProblemList!!.map { it.isFailed })
        // The inspection is flagged as locally changed.
        assertTrue(InspectionDao.fetchInspectionFor(500001)!!.isNativeChange)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun j88_problemPassedOnTheLocationScreenReachesTheServer() {
        val overview = openOverview(500001)
        // Tapping the row view, unlike the icon, opens the location's own screen.
        clickInRow(overview.findViewById(R.id.rcvInspectionLocations), 0, R.id.inspectionLocationRowView)
        val location = AppHost.followNext() as InspectionLocationDetailsActivity
        idle()
        AppHost.saveScreen(location.window.decorView, "J88-problems-open")
        // Passes the first unanswered problem on the location screen.
        clickInRow(location.findViewById(R.id.rcvUnAnsweredProblems), 0, R.id.imgInspectionProblem)
        AppHost.saveScreen(location.window.decorView, "J88-problems-one-passed")
        AppHost.click(location, R.id.btnDone)
        // Done sends the location, and the screen closes once that has ended.
        DashboardTestSupport.waitFor("location sent") { location.isFinishing }
        // 710001 is the problem passed above; the server's store now holds its answer.
        assertEquals(false, storedProblem(server, 500001, 710001).get("isFailed").asBoolean)
        // the server's answer is stored without losing the row's property, unit and assignee links
        assertTrue(InspectionDao.fetchInspectionFor(500001)!!.run { modelProperty != null && modelUnit != null && modelAssignedToUser != null })
        // back on the dashboard (the overview's back arrow saves and closes it), the inspection is still listed
        AppHost.saveScreen(AppHost.returnFromFinished().window.decorView, "J87-locations-part-done")
        InspectionJobSupport.back(overview)
        DashboardTestSupport.waitFor("overview saved") { overview.isFinishing }
        // The cast fails if closing the overview did not return to the dashboard.
        val dashboard = AppHost.returnFromFinished() as com.eldevo.facilities.screens.dashboard.DashboardActivity
        assertTrue("Move-In Inspection" in InspectionJobSupport.dashboardInspectionNames(dashboard))
    }

    /** J88 with a photo: an upload refused after the server took the answer keeps the photo for a later upload. */
    @Test
    fun j88_refusedPhotoUploadKeepsThePhotoForLater() {
        // The overview opens first, so the attachment added below is not overwritten by the
        // refresh on opening.
        val overview = openOverview(500001)
        // The local Leaking faucet problem, which the new attachment is linked to.
        val faucet = InspectionDao.fetchInspectionFor(500001)!!.foreignCollectionInspectionLocationList!!.first { it.locationName == "Kitchen" }
            .foreignCollectionInspectionProblemList!!.first { it.problemName == "Leaking faucet" }
        // A local-only attachment row flagged isNativeChange, as a photo not yet uploaded.
        AttachmentDao.add(ModelAttachment().apply { fileAssociationId = 700900L; fileName = "IMG_700900"; isNativeChange = true; modelInspectionProblem = faucet })
        // The second part of isFileExistInLocalDirectory's result is used as the file path. Three
        // bytes are written there so the upload has a file to send.
        File("700900".isFileExistInLocalDirectory().second).apply { parentFile!!.mkdirs() }.writeBytes(byteArrayOf(1, 2, 3))
        faucet.updateNativeChangeFlag() // as a photo taken offline leaves it
        clickInRow(overview.findViewById(R.id.rcvInspectionLocations), 0, R.id.inspectionLocationRowView)
        val location = AppHost.followNext() as InspectionLocationDetailsActivity
        idle()
        clickInRow(location.findViewById(R.id.rcvUnAnsweredProblems), 0, R.id.imgInspectionProblem)
        AppHost.click(location, R.id.btnDone)
        // once the server has taken the answer (and before the app has read it), the photo upload that follows is refused
        while (synchronized(server.store) { server.store.requestsFor("sendInspectionsRequest").isEmpty() }) Thread.yield()
        // From here the stub refuses requests with this maintenance message.
        server.store.scheduledMaintenance = "Back soon"
        DashboardTestSupport.waitFor("location sent") { location.isFinishing }
        // Exactly one upload was attempted.
        assertEquals(1, server.store.requestsFor("sendInspectionAttachments").size)
        // The refused photo is still flagged isNativeChange, so it stays marked as not uploaded.
        assertTrue(AttachmentDao.dao.queryForEq("fileAssociationId", 700900L).single().isNativeChange)
    }

    @Test
    fun j85_offlineReassignIsKeptForTheSync() {
        val overview = openOverview(500001)
        // Dropped after the overview has opened online, so only the reassign runs offline.
        InspectionJobSupport.offline()
        overview.findViewById<View>(R.id.tvInspectionAssignedTo).let(AppHost::tap)
        idle()
        val sheet = overview.supportFragmentManager.fragments.filterIsInstance<EFNewAssignToBottomSheet>().single()
        val users = sheet.requireView().findViewById<RecyclerView>(R.id.rvSingleItemCheck)
        clickInRow(users, InspectionJobSupport.rowTexts(users, R.id.tvItemTitle).indexOfFirst { it.contains("Alex Kim") }, R.id.tvItemTitle)
        sheet.requireView().findViewById<View>(R.id.tvPositiveAction).let(AppHost::tap) // the sheet shows this, not btnDone, when opened from the overview
        idle()
        val local = InspectionDao.fetchInspectionFor(500001)!!
        // The local row already has the new assignee, flagged for the sync with
        // isAssignedToChange.
        assertEquals(210102, local.modelAssignedToUser!!.assignedToUserId)
        assertTrue(local.isAssignedToChange)
        // The server still lists the assignee from the download.
        assertEquals(210101, stored(server, 500001).get("inspectedBy").asInt)
    }

    @Test
    fun j88_offlineDoneKeepsTheAnswerForTheSync() {
        val overview = openOverview(500001)
        clickInRow(overview.findViewById(R.id.rcvInspectionLocations), 0, R.id.inspectionLocationRowView)
        val location = AppHost.followNext() as InspectionLocationDetailsActivity
        idle()
        // Dropped after the location screen has opened, so only the answer and Done run offline.
        InspectionJobSupport.offline()
        clickInRow(location.findViewById(R.id.rcvUnAnsweredProblems), 0, R.id.imgInspectionProblem)
        AppHost.click(location, R.id.btnDone)
        idle()
        // Offline, Done still closes the location screen once the looper has run.
        assertTrue(location.isFinishing)
        assertTrue(InspectionDao.fetchInspectionFor(500001)!!.isNativeChange)
        // The server holds a JSON null for the answer, so nothing was sent.
        assertTrue(storedProblem(server, 500001, 710001).get("isFailed").isJsonNull)
    }
}
