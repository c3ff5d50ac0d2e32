/*
 * Checks two save rules of the inspection problem screen. Each test runs against a freshly started
 * stub server, on a device that is logged in with its data downloaded. The test opens the kitchen
 * problem through the shared job helpers, types a note, presses Save and Complete and lets the
 * main looper idle. In the first test a property preference requires a photo, so the screen must
 * stay open with an error and send no inspections request. In the second the device is offline, so
 * the answer must be kept in the local database and the inspection flagged as a native change,
 * with nothing sent.
 */
package com.eldevo.facilities.screens.inspection_redesign

import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.clickInRow
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.idle
import com.eldevo.facilities.screens.inspection_redesign.InspectionJobSupport.openOverview
import com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm.InspectionProblemDetailsActivity
import com.eldevo.facilities.models.ModelPropertyPreference
import com.eldevo.facilities.models.PropertyPreference
import com.eldevo.facilities.models.PropertyPreferenceDao
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.inspections.InspectionProblemDao
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.server.StubServer

/** J89's rules: a photo required by the property for a failed problem; the offline save. */
@RunWith(AppTestRunner::class)
class InspectionProblemRulesTest {
    /**
     * Replaced in signIn before every test and stopped in stop after it, so no stored data or
     * recorded request carries over between tests.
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
    fun j89_failedProblemWithoutAPhotoIsRefusedWhenThePropertyRequiresOne() {
        // The block inserts a property preference with value "1" for property 1001. This test
        // expects that setting to make a photo mandatory once the problem is saved as failed with
        // a note.
        val problem = InspectionJobSupport.openKitchenProblem(R.id.rcvUnAnsweredProblems, R.id.imgAddActions) {
            PropertyPreferenceDao.insertAllPropertyPreferences(listOf(ModelPropertyPreference().apply {
                preference = PropertyPreference.REQUIRE_PHOTO_FOR_FAILED_STAFF_INSPECTION_ITEMS_WITH_A_NOTE_OR_ACTION.preference; value = "1"; propertyId = 1001 }))
        }
        problem.findViewById<android.widget.EditText>(R.id.etNote).setText("Drips under the sink")
        AppHost.click(problem, R.id.btnSaveAndComplete)
        idle()
        assertEquals(problem.getString(R.string.require_photo_location_problem), problem.findViewById<android.widget.TextView>(R.id.tvErrorLabel).text.toString())
        // Both halves are needed. The activity not finishing shows the save was refused, and the
        // empty request list shows the refusal came before any upload.
        assertTrue(!problem.isFinishing && server.store.requestsFor("sendInspectionsRequest").isEmpty())
    }

    @Test
    fun j89_offlineSaveKeepsTheAnswerForTheSync() {
        val problem = InspectionJobSupport.openKitchenProblem(R.id.rcvUnAnsweredProblems, R.id.imgAddActions)
        InspectionJobSupport.offline()
        problem.findViewById<android.widget.EditText>(R.id.etNote).setText("Drips under the sink")
        AppHost.click(problem, R.id.btnSaveAndComplete)
        idle()
        assertTrue(problem.isFinishing)
        // single() also fails the test if the offline save stored this problem twice or not at
        // all.
        val local = InspectionProblemDao.dao.queryForEq("inspectionFormLocationProblemId", 710001).single()
        assertEquals(true to "Drips under the sink", local.isFailed to local.note)
        assertTrue(InspectionDao.fetchInspectionFor(500001)!!.isNativeChange && server.store.requestsFor("sendInspectionsRequest").isEmpty())
    }
}
