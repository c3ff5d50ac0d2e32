package com.eldevo.facilities.screens.inspection_redesign

import com.eldevo.facilities.AppHost
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import org.robolectric.RuntimeEnvironment
import com.eldevo.facilities.R
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.BearerAuthenticationInterceptor
import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.screens.login.LoginRepository
import com.eldevo.facilities.utils.EFConstants
import com.pixplicity.easyprefs.library.Prefs
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.ModelPropertyTimeZone
import com.eldevo.facilities.models.PropertyTimeZoneDao
import com.eldevo.facilities.utils.setCurrentPropertiesInPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.eldevo.facilities.AppTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** J84: the overview opened on an inspection shows it with the server's latest data. */
@RunWith(AppTestRunner::class)
class InspectionOverviewTest {
    private lateinit var server: StubServer

    @Before
    fun signIn() {
        server = StubServer.start()
        // A device has an ANDROID_ID; Robolectric's settings start without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708")
        val login = LoginRepository()
        Prefs.putString(EFConstants.KEY_SUB_DO_MAIN, server.subdomain)
        login.updateSelectedCloudDomainInPreferences(server.cloudDomain)
        val api = ApiBuilder().addInterceptor(BearerAuthenticationInterceptor()).setBaseUrl(server.baseUrl()).build()
            .create(ApiRequests::class.java)
        val token = api.authenticateUser(Request(Authentication(password = "Grove#2024", username = "jsmith"),
            method = ApiMethod(ApiMethod.Method.GET_ACCESS_TOKEN))).execute().body()!!.response.result.accessToken
        login.updateAccessTokenInPreferences(token)
        // The inspection as the sync writes it: the server's row through the app's DAO.
        val result = api.sendInspectionServerRequest(Request(Authentication(), method = ApiMethod(ApiMethod.Method.GET_INSPECTIONS,
            Params(propertyIds = intArrayOf(1001), inspectionIds = 500001)))).execute().body()!!.response.result
        // Property 1001 is among the current properties, as after property selection.
        PropertyDao.getDao().createOrUpdate(ModelProperty().apply { propertyId = 1001; isCurrentProperty = true })
        intArrayOf(1001).setCurrentPropertiesInPrefs()
        PropertyTimeZoneDao.insertOrUpdatePropertyTimeZones(listOf(ModelPropertyTimeZone().apply {
            id = 1; propertyId = 1001; timeZoneName = "America/Chicago"; timeZoneAbbr = "CST"; gmtOffset = "-06:00" }))
        val job = InspectionDao.insertOrUpdateAllInspections(result.modelInspectionList!!, 0)
        while (!job.isCompleted) shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun overviewShowsTheInspectionAfterRefreshingItFromTheServer() {
        server.store.inspections.first { it.get("inspectionId").asInt == 500001 }.addProperty("name", "Move-In Inspection (rev 2)")
        val activity = openOverview()
        assertEquals("getInspections", server.store.requests.last().methodName)
        assertEquals("Move-In Inspection (rev 2)", activity.findViewById<TextView>(R.id.tvInspectionOverViewTitle).text)
    }

    /** J86: a note saved on the task tab reaches the server. */
    @Test
    fun savedNoteReachesTheServer() {
        val activity = openOverview()
        activity.findViewById<AppCompatEditText>(R.id.edNote).setText("Smoke detector replaced")
        activity.findViewById<View>(R.id.btnSave).let(AppHost::tap)
        idle()
        assertEquals("Smoke detector replaced", server.store.inspections.first { it.get("inspectionId").asInt == 500001 }.get("notes").asString)
    }

    private fun idle() = repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    private fun openOverview(): NewInspectionOverViewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), NewInspectionOverViewActivity::class.java)
            .putExtra("inspectionId", 500001)
        return Robolectric.buildActivity(NewInspectionOverViewActivity::class.java, intent).setup().get().also { idle() }
    }
}
