package com.eldevo.facilities.screens.dashboard

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.models.Domain
import com.eldevo.facilities.models.DomainsDao
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.PropertySyncDao
import com.eldevo.facilities.network.SyncType
import com.eldevo.facilities.screens.login.LoginRepository
import com.eldevo.facilities.screens.login.LoginViewModel
import com.eldevo.facilities.utils.setCurrentPropertiesInPrefs
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StubServer

/**
 * Shared setup of the dashboard tests: the server stand-in, then login and the first download of
 * both of jsmith's properties through the app's own login view model and sync, then the dashboard.
 */
object DashboardTestSupport {

    /** Runs the main looper until [done] holds (network and Rx work finish on other threads). */
    fun waitFor(what: String, timeoutMs: Long = 60000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    fun loginAndDownload(server: StubServer) {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "5f3c0a9e21b7d468") // the device's id
        EFDatabaseHelper.writableDatabase // the database is created (with its default domains) before any DAO is used
        DomainsDao.dao.update(DomainsDao.fetchCurrentSelectedDomain().apply { isCurrentSelectedDomain = false })
        DomainsDao.dao.createOrUpdate(Domain(server.cloudDomain, true, 0))
        val login = LoginViewModel(LoginRepository())
        login.onLoginClicked("jsmith", server.subdomain, "Grove#2024", true)
        // The login has stored the user and their properties once it marks the user as logged in.
        waitFor("login") { Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", false) }
        // The property selection screen's save: both properties become current, then the first download.
        val properties = PropertyDao.fetchAllProperties()
        val ids = properties.map { it.propertyId }.toIntArray()
        PropertyDao.updateCurrentPropertyInDatabase(ids, true)
        ids.setCurrentPropertiesInPrefs()
        PropertySyncDao.createPropertySyncRowsInDatabase(properties)
        SinglePropertyLoadApi.loadProperties(PropertyDao.fetchCurrentSelectedProperties(true), SyncType.INITIAL)
        waitFor("first download") { Prefs.getBoolean("ALL_APP_PARSING_IS_COMPLETED_PROPERLY", false) }
    }

    fun startDashboard(): ActivityController<DashboardActivity> =
        Robolectric.buildActivity(DashboardActivity::class.java).setup()

    /** The texts of the visible rows' views with [viewId], in list order. */
    fun rowTexts(list: RecyclerView, viewId: Int): List<String> {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).mapNotNull {
            list.getChildAt(it).findViewById<android.widget.TextView>(viewId)?.text?.toString()
        }
    }
}
