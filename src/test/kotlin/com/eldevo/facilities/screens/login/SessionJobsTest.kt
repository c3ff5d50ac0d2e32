/*
 * Drives the app in Robolectric against a local StubServer through what follows a login: the
 * forced-update dialog, renewal of an expired access token, and logout from property selection.
 * Each test boots the device and points the app at a fresh server in setUp, then reaches a
 * logged-in state through logInFromTheLauncher, which goes from the splash to the login form to
 * the Login button. Outcomes are read from the server's recorded requests, Prefs values and
 * started activities, and tearDown stops the server so the next test starts clean.
 */
package com.eldevo.facilities.screens.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppHost.click
import com.eldevo.facilities.AppHost.waitUntil
import com.eldevo.facilities.R
import com.eldevo.facilities.dialogs.AppUpdateDialog
import com.eldevo.facilities.database.PropertyRepository
import com.eldevo.facilities.screens.propertyselection.PropertySelectionActivity
import com.eldevo.facilities.screens.splash.SplashActivity
import com.eldevo.facilities.screens.tutorial.TutorialActivity
import com.pixplicity.easyprefs.library.Prefs
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.eldevo.facilities.AppTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import stubs.server.StubServer

/** Jobs J10-J14: the update check after login, token renewal, recovery from broken data, logout. */
@RunWith(AppTestRunner::class)
class SessionJobsTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        // The device boots first, then the server starts, and only then can the app be pointed at
        // the running server.
        AppHost.bootDevice()
        server = StubServer.start()
        AppHost.pointAt(server)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Returns the login activity rather than the screen it leads to, so callers can still assert
     * on it or wait for what it starts.
     */
    private fun logInFromTheLauncher(): Activity {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(AppHost.app, SplashActivity::class.java)
        AppHost.launch(SplashActivity::class.java, launcher)
        // Idling the main looper for a second lets the splash screen's posted work run so it
        // starts the next screen, which followNext picks up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val login = AppHost.followNext()!!
        AppHost.fillLogin(login, "jsmith", "Grove#2024", server.subdomain)
        click(login, R.id.btnLogin)
        return login
    }

    @Test
    fun j10_forcedUpdateAfterLoginKeepsItsDialog() {
        // With the minimum supported version equal to the latest, the dialog is expected in its
        // forced form, without the Later option.
        server.store.settings.addProperty("minSupportedVersion", 54)
        server.store.settings.addProperty("latestVersion", 54)
        val login = logInFromTheLauncher()
        waitUntil { ShadowDialog.getLatestDialog() is AppUpdateDialog }
        val dialog = ShadowDialog.getLatestDialog()
        // Neither "Later" nor the back key leaves a forced update.
        assertFalse(dialog.findViewById<View>(R.id.tvLater).isShown)
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tvUpdateNow).let(AppHost::tap)
        // Update now starts a market: URI, yet the dialog stays up and no other screen is started,
        // so the user cannot get past it.
        assertEquals("market", shadowOf(AppHost.app).nextStartedActivity.data!!.scheme)
        assertTrue(dialog.isShowing)
        assertNull(AppHost.startedActivity())
        assertFalse(login.isFinishing)
        assertTrue(Prefs.getBoolean("SettingScreenClosed", false))
    }

    @Test
    fun j11_expiredTokenIsRenewedAndTheCallReplayed() {
        logInFromTheLauncher()
        waitUntil { AppHost.startedActivity() == TutorialActivity::class.java.name }
        // Token and check count are captured before the tokens expire, so the later asserts
        // measure only what the renewal caused.
        val oldToken = Prefs.getString("KEY_ACCESS_TOKEN", "")
        val checks = server.store.requestsFor("getAppDetails").size
        server.store.expireAccessTokens()
        // The device's network comes back: the app checks for an update.
        val connectivity = AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Every registered network callback hears onAvailable, as Android would report a returning
        // network, which triggers the app's update check.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        // Two more getAppDetails calls are expected, the rejected one and its replay, with exactly
        // one token refresh between them.
        waitUntil { server.store.requestsFor("getAppDetails").size == checks + 2 }
        assertEquals(1, server.store.requestsFor("refreshAccessToken").size)
        assertNotEquals(oldToken, Prefs.getString("KEY_ACCESS_TOKEN", ""))
    }

    @Test
    fun j13_logoutFromPropertySelectionReturnsToLogin() {
        logInFromTheLauncher()
        waitUntil { AppHost.startedActivity() == TutorialActivity::class.java.name }
        val tutorial = AppHost.followNext()!!
        click(tutorial, R.id.btn_check_it_out)
        // The tutorial's close icon leaves it as "Get started" does.
        val toolbar = tutorial.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.let(AppHost::tap)
        // The cast fails the test unless closing the tutorial leads to property selection.
        val selection = AppHost.followNext() as PropertySelectionActivity
        // The logout text is awaited rather than tapped at once, because it does not show as soon
        // as the screen opens.
        waitUntil { selection.findViewById<View>(R.id.tvRightText).visibility == View.VISIBLE }
        click(selection, R.id.tvRightText)
        assertEquals(NewLoginActivity::class.java.name, AppHost.startedActivity())
        // The default true makes a missing key fail the assert, so logout must have written false;
        // the stored properties must be gone too.
        assertFalse(Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", true))
        assertTrue(PropertyRepository.fetchAllProperties().isEmpty())
    }
}
