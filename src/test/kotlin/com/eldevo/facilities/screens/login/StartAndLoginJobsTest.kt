/*
 * Robolectric tests of the app's entry paths against a StubServer: splash to login, the tutorial
 * pager, form validation, password login with domain fallback and error alerts, SAML login through
 * an HTTPS post to the server's sign-in page, subdomain help and the forgot-password mail. Every
 * test boots the device and points the app at a fresh server, and most start from openLogin, which
 * launches the splash as the launcher would and follows it to NewLoginActivity. Helpers act as the
 * user: fillLogin and click fill and submit the form, swipeLeft dispatches touch events, and
 * postFromPage replays the page's JavaScript message on a background thread. Outcomes are read
 * from started activities, Prefs, the app's DAOs and the server's recorded requests and outbox.
 */
package com.eldevo.facilities.screens.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import android.view.View
import android.widget.EditText
import androidx.viewpager2.widget.ViewPager2
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppHost.alertMessage
import com.eldevo.facilities.AppHost.click
import com.eldevo.facilities.AppHost.type
import com.eldevo.facilities.AppHost.waitUntil
import com.eldevo.facilities.R
import com.eldevo.facilities.dialogs.SubDomainDialog
import com.eldevo.facilities.models.DomainsDao
import com.eldevo.facilities.models.UserDao
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.forgotpassword.ForgotPasswordActivity
import com.eldevo.facilities.screens.property_loading.PropertyLoadingActivity
import com.eldevo.facilities.screens.propertyselection.PropertySelectionActivity
import com.eldevo.facilities.screens.saml_login.SamlLoginWebViewActivity
import com.eldevo.facilities.screens.splash.SplashActivity
import com.eldevo.facilities.screens.tutorial.TutorialActivity
import com.eldevo.facilities.ui.EFEditText
import com.eldevo.facilities.ui.EFSimpleEditText
import com.pixplicity.easyprefs.library.Prefs
import java.net.URL
import java.net.URLEncoder
import java.security.KeyStore
import java.time.Duration
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.eldevo.facilities.AppTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer

/** Jobs J1-J9: launch, tutorial, login (password and SAML), subdomain help, forgot password. */
@RunWith(AppTestRunner::class)
class StartAndLoginJobsTest {

    private lateinit var server: StubServer

    @Before
    fun setUp() {
        AppHost.bootDevice()
        server = StubServer.start()
        AppHost.pointAt(server)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Defaults to the server's own subdomain, so tests pass another value only to exercise an
     * unknown one.
     */
    private fun fillLogin(login: Activity, user: String, password: String, subdomain: String = server.subdomain) =
        AppHost.fillLogin(login, user, password, subdomain)

    /** The launcher opens the app; on a fresh install it goes from the splash to the login screen. */
    private fun openLogin(): NewLoginActivity {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(AppHost.app, SplashActivity::class.java)
        AppHost.launch(SplashActivity::class.java, launcher)
        // Idling a second lets the splash screen move on; the cast fails if anything other than
        // the login screen was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return AppHost.followNext() as NewLoginActivity
    }

    /**
     * Returns the login screen after the Login tap, not the screen it leads to; callers wait on
     * startedActivity for that.
     */
    private fun logIn(user: String, password: String) = openLogin().also {
        fillLogin(it, user, password)
        click(it, R.id.btnLogin)
    }

    /**
     * Finds the toolbar's close icon by type, as its first ImageButton child, and taps it; first
     * throws if the toolbar has none.
     */
    private fun closeToolbar(toolbar: Toolbar) =
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.let(AppHost::tap)

    /** The sign-in page of the SAML screen opened from the login screen; returns the screen and the page's message. */
    private fun samlSignIn(password: String): Pair<SamlLoginWebViewActivity, String> {
        val login = openLogin()
        type(login, R.id.et_sub_domain, server.subdomain)
        // The SAML link does not show at once after the subdomain is typed, so its visibility is
        // awaited before the tap.
        waitUntil { login.findViewById<View>(R.id.tv_saml_login).visibility == View.VISIBLE }
        click(login, R.id.tv_saml_login)
        // The SAML screen must be started for a result under its request code, because its
        // RESULT_OK is later handed back to the login screen.
        assertEquals(SamlLoginWebViewActivity.REQUEST_SAML_LOGIN_SCREEN, shadowOf(login).peekNextStartedActivityForResult().requestCode)
        val saml = AppHost.followNext() as SamlLoginWebViewActivity
        // The test fetches the sign-in URL the app passes to the web view itself, outside the
        // WebView.
        val url = saml.intent.getStringExtra(SamlLoginWebViewActivity.KEY_SAML_LOGIN_URL)!!
        // The test plays the sign-in page: it posts the form, and the page posts its message.
        return saml to signInOnSamlPage(url, "pnair", password)
    }

    /** The page's script calls the JavaScript interface, which a WebView does on a background thread. */
    private fun postFromPage(saml: SamlLoginWebViewActivity, message: String) {
        // The interface is taken from the shadow WebView under the name samlUserLogin; the cast
        // fails if the activity registered another type there.
        val webInterface = shadowOf(saml.findViewById<android.webkit.WebView>(R.id.webViewSamlLogin))
            .getJavascriptInterface("samlUserLogin") as SamlLoginWebViewActivity.SamlUserLoginWebAppInterface
        // A new thread calls postMessage and is joined, mirroring the WebView's background call;
        // the main looper is then idled so work posted to the UI thread runs before the asserts.
        Thread { webInterface.postMessage(message) }.apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A swipe of a finger from right to left across [view]. */
    private fun swipeLeft(view: View) {
        val w = view.width.toFloat()
        val y = view.height / 2f
        val t = SystemClock.uptimeMillis()
        // Every event shares the down time t, so the view sees one gesture, while dt moves the
        // event time forward.
        fun event(action: Int, x: Float, dt: Long) =
            MotionEvent.obtain(t, t + dt, action, x, y, 0).also { view.dispatchTouchEvent(it); it.recycle() }
        // For a 1000-pixel-wide view, the finger goes down at x=900, moves in ten steps of 80 to
        // x=100 over 100 ms, and lifts at x=100 at 110 ms.
        event(MotionEvent.ACTION_DOWN, w * 0.9f, 0)
        for (i in 1..10) event(MotionEvent.ACTION_MOVE, w * (0.9f - 0.08f * i), 10L * i)
        event(MotionEvent.ACTION_UP, w * 0.1f, 110)
        // Idling a second lets the pager finish settling, so currentItem reflects the swipe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Taps the latest dialog's neutral button to close the alert before the next step.
     */
    private fun dismissAlert() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnNeutral).let(AppHost::tap)

    @Test
    fun j1_freshInstallGoesFromSplashToLogin() {
        val login = openLogin()
        // On a fresh screen only the subdomain field shows its right-hand text; the empty password
        // field offers no Show/Hide yet.
        assertTrue(login.findViewById<View>(R.id.et_sub_domain).findViewById<View>(R.id.tvPasswordChange).isShown)
        assertFalse(login.findViewById<View>(R.id.et_password).findViewById<View>(R.id.tvPasswordChange).isShown)
    }

    @Test
    fun j2_tutorialPagesEndInPropertySelection() {
        logIn("jsmith", "Grove#2024")
        waitUntil { AppHost.startedActivity() == TutorialActivity::class.java.name }
        val tutorial = AppHost.followNext()!!
        click(tutorial, R.id.btn_check_it_out)
        val pager = tutorial.findViewById<ViewPager2>(R.id.view_pager_tutorial)
        // The pager has four pages, so three swipes from page 0 reach the last index, 3, where Get
        // started is tapped.
        assertEquals(4, pager.adapter!!.itemCount)
        repeat(3) { swipeLeft(pager) }
        assertEquals(3, pager.currentItem)
        click(tutorial, R.id.btn_get_started)
        assertEquals(PropertySelectionActivity::class.java.name, AppHost.startedActivity())
        // Finishing the walkthrough marks the logged-in user as having viewed it; the !! fails the
        // test if no user is stored.
        assertTrue(UserDao.fetchLoggedInUser()!!.hasViewedWalkthroughScreens)
    }

    @Test
    fun j3_lastUsernameAndSubdomainArePrefilled() {
        // These values are written as if by an earlier login, and the login screen must copy them
        // into its fields when it opens.
        Prefs.putString("KEY_USER_NAME", "jsmith")
        Prefs.putString("KEY_SUB_DO_MAIN", "maplegrove")
        val login = openLogin()
        assertEquals("jsmith", login.findViewById<EFEditText>(R.id.et_user_name).getText())
        assertEquals("maplegrove", login.findViewById<EFEditText>(R.id.et_sub_domain).getText())
    }

    @Test
    fun j4_loginButtonEnabledOnlyForAValidForm() {
        val login = openLogin()
        val button = login.findViewById<View>(R.id.btnLogin)
        // Grove#2 keeps the button disabled, Grove #2024 with a space does too, and only
        // Grove#2024 enables it.
        fillLogin(login, "jsmith", "Grove#2")
        assertFalse(button.isEnabled)
        type(login, R.id.et_password, "Grove #2024")
        assertFalse(button.isEnabled)
        type(login, R.id.et_password, "Grove#2024")
        assertTrue(button.isEnabled)
        // Once typed, the password field offers Show/Hide.
        assertTrue(login.findViewById<View>(R.id.et_password).findViewById<View>(R.id.tvPasswordChange).isShown)
    }

    @Test
    fun j5_loginFallsBackToTheNextCloudDomainAndReachesTheTutorial() {
        // The first domain cannot be reached, so the login succeeds only if the app moves on to
        // the next cloud domain, which must then be stored as current.
        AppHost.pointAt(server, "unreachable.example")
        val login = logIn("jsmith", "Grove#2024")
        waitUntil { AppHost.startedActivity() == TutorialActivity::class.java.name }
        assertTrue(login.isFinishing)
        assertTrue(Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", false))
        assertEquals(server.cloudDomain, DomainsDao.fetchCurrentSelectedDomain().domainName)
        assertEquals(1, server.store.requestsFor("getFacilityAppPreference").size)
    }

    @Test
    fun j5_loginErrorsShowTheirAlerts() {
        // Three failures follow in turn: a wrong password, an unknown subdomain, then no active
        // network, each expected to show its own string resource.
        val login = logIn("jsmith", "Wrong#2024")
        waitUntil { alertMessage() != null }
        assertEquals(login.getString(R.string.username_or_password_incorrect), alertMessage())
        dismissAlert()
        fillLogin(login, "jsmith", "Grove#2024", subdomain = "nosuchco")
        click(login, R.id.btnLogin)
        waitUntil { alertMessage() != null }
        assertEquals(login.getString(R.string.unable_to_load_database_error_message), alertMessage())
        dismissAlert()
        val connectivity = login.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the alert is expected at once, so no wait comes before the
        // assert.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        click(login, R.id.btnLogin)
        assertEquals(login.getString(R.string.internet_error_message), alertMessage())
        assertFalse(Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", false))
    }

    @Test
    fun j6_samlLinkShownForASamlSubdomain() {
        val login = openLogin()
        val samlLink = login.findViewById<View>(R.id.tv_saml_login)
        // The link follows the field's value: it shows for the server's SAML subdomain and hides
        // again for an unknown one.
        type(login, R.id.et_sub_domain, server.subdomain)
        waitUntil { samlLink.visibility == View.VISIBLE }
        type(login, R.id.et_sub_domain, "nosuchco")
        waitUntil { samlLink.visibility == View.GONE }
    }

    @Test
    fun j7_samlLoginThroughTheWebPageThenTheOnePropertyTutorialEndsOnTheDashboard() {
        val (saml, message) = samlSignIn("Birch#2024")
        postFromPage(saml, message)
        // The SAML screen finishes with RESULT_OK, and returnFromFinished brings back the login
        // screen beneath it.
        assertEquals(Activity.RESULT_OK, shadowOf(saml).resultCode)
        val login = AppHost.returnFromFinished()
        waitUntil { AppHost.startedActivity() == TutorialActivity::class.java.name }
        assertEquals("pnair", Prefs.getString("KEY_USER_NAME", ""))
        // J2 with the one property pnair has: the tutorial's close icon opens the property loading screen.
        val tutorial = AppHost.followNext()!!
        closeToolbar(tutorial.findViewById(R.id.toolbar))
        assertEquals(PropertyLoadingActivity::class.java.name, AppHost.startedActivity())
        val loading = AppHost.followNext()!!
        // The loading screen finishes by itself once its work ends, after which the
        // parsing-completed flag must be set.
        waitUntil { loading.isFinishing }
        assertTrue(Prefs.getBoolean("ALL_APP_PARSING_IS_COMPLETED_PROPERLY", false))
        AppHost.returnFromFinished()
        // The dashboard opens and the tutorial finishes, while the login screen stays alive
        // underneath.
        assertEquals(DashboardActivity::class.java.name, AppHost.startedActivity())
        assertTrue(tutorial.isFinishing)
        assertFalse(login.isFinishing)
    }

    @Test
    fun j7_samlFailureMessageStaysOnScreen() {
        val (saml, message) = samlSignIn("Wrong#2024")
        postFromPage(saml, message)
        // On a failed sign-in the page's message is shown as an alert, and the SAML screen stays
        // open for another try.
        assertEquals("Invalid username or password", alertMessage())
        assertFalse(saml.isFinishing)
    }

    private fun signInOnSamlPage(url: String, username: String, password: String): String {
        // The store from StubServer.trustStoreFile becomes this connection's only trust source, so
        // the HTTPS post succeeds against the server's certificate.
        val trust = KeyStore.getInstance("PKCS12")
            .apply { StubServer.trustStoreFile().inputStream().use { load(it, "stubserver".toCharArray()) } }
        val trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trust) }
        val connection = URL(url).openConnection() as HttpsURLConnection
        connection.sslSocketFactory = SSLContext.getInstance("TLS").apply { init(null, trustManagers.trustManagers, null) }.socketFactory
        connection.doOutput = true
        // doOutput makes this a form POST; the password is URL-encoded because it contains '#',
        // while the username is written as is.
        connection.outputStream.use { it.write("username=$username&password=${URLEncoder.encode(password, "UTF-8")}".toByteArray()) }
        val page = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        // The lazy group takes the JSON inside the saml-message script tag; without DOTALL that
        // JSON must sit on one line, and the !! fails the test if the tag is absent.
        return Regex("<script id=\"saml-message\" type=\"application/json\">(.*?)</script>").find(page)!!.groupValues[1]
    }

    @Test
    fun j8_subdomainHelpFromTheLoginAndForgotPasswordScreens() {
        val login = openLogin()
        // The subdomain field's right-hand text opens SubDomainDialog; the cast fails if another
        // dialog appeared.
        login.findViewById<View>(R.id.et_sub_domain).findViewById<View>(R.id.tvPasswordChange).let(AppHost::tap)
        val help = ShadowDialog.getLatestDialog() as SubDomainDialog
        closeToolbar(help.findViewById(R.id.toolBar))
        assertFalse(help.isShowing)
        click(login, R.id.tv_forgot_password)
        val forgot = AppHost.followNext() as ForgotPasswordActivity
        // The forgot-password form offers the same help through its subdomain field's right icon.
        forgot.findViewById<EFSimpleEditText>(R.id.etSubdomain).findViewById<View>(R.id.tvRightIcon).let(AppHost::tap)
        assertTrue(ShadowDialog.getLatestDialog() is SubDomainDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun j9_forgotPasswordSendsTheResetEmail() {
        click(openLogin(), R.id.tv_forgot_password)
        val forgot = AppHost.followNext() as ForgotPasswordActivity
        // Text is set directly on the inner EditText of each EFSimpleEditText wrapper rather than
        // typed.
        forgot.findViewById<EFSimpleEditText>(R.id.etEmail).findViewById<EditText>(R.id.editText).setText("jsmith@maplegrove.test")
        forgot.findViewById<EFSimpleEditText>(R.id.etSubdomain).findViewById<EditText>(R.id.editText).setText(server.subdomain)
        click(forgot, R.id.btnSendPasswordReset)
        waitUntil { alertMessage() != null }
        assertEquals(forgot.getString(R.string.email_sent), alertMessage())
        // Exactly one mail must be in the server's outbox; single() throws on none or on more.
        assertEquals("jsmith@maplegrove.test", server.store.outboxEmails.single().get("to")?.asString)
        dismissAlert()
        // Closing the confirmation also finishes the forgot-password screen.
        assertTrue(forgot.isFinishing)
    }
}
