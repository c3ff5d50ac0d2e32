package com.eldevo.facilities.screens.dashboard

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.models.Domain
import com.eldevo.facilities.models.DomainsDao
import com.eldevo.facilities.models.PropertyDao
import com.eldevo.facilities.models.PropertySyncDao
import com.eldevo.facilities.network.SyncType
import com.eldevo.facilities.screens.login.LoginRepository
import com.eldevo.facilities.screens.login.LoginViewModel
import com.eldevo.facilities.screens.splash.SplashActivity
import com.eldevo.facilities.utils.setCurrentPropertiesInPrefs
import com.pixplicity.easyprefs.library.Prefs
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StubServer

/**
 * Shared setup of the dashboard tests: the server stand-in, then login and the first download of
 * both of jsmith's properties through the app's own login view model and sync, then the dashboard
 * from the launcher.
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

    /** The launcher icon tapped by the logged-in user: the splash screen leads to the dashboard. */
    fun fromLauncher(): DashboardActivity {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(AppHost.app, SplashActivity::class.java)
        AppHost.launch(SplashActivity::class.java, launcher)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return AppHost.followNext() as DashboardActivity
    }

    /** The row at [position] of [list], scrolled to as a user scrolls the list. */
    fun rowAt(list: RecyclerView, position: Int): View? {
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        return list.findViewHolderForAdapterPosition(position)?.itemView
    }

    /** The texts of the rows' views with [viewId], in list order, scrolling through the list. */
    fun rowTexts(list: RecyclerView, viewId: Int): List<String> =
        (0 until (list.adapter?.itemCount ?: 0)).mapNotNull {
            rowAt(list, it)?.findViewById<android.widget.TextView>(viewId)?.text?.toString()
        }

    /** The row of [list] whose [viewId] shows [text], scrolled into view. */
    fun row(list: RecyclerView, viewId: Int, text: String): View =
        (0 until (list.adapter?.itemCount ?: 0)).firstNotNullOf { i ->
            rowAt(list, i)?.takeIf { it.findViewById<android.widget.TextView>(viewId)?.text?.toString() == text }
        }
}
