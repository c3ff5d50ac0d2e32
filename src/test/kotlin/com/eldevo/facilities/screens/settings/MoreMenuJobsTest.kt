/*
 * Robolectric tests of the dashboard's More sheet and the screens it leads to: the about dialog,
 * language choice, notification settings, property selection and feedback. setUp boots the device
 * through AppHost, starts a StubServer, logs in, downloads and starts the dashboard. Each test
 * opens the sheet through MoreMenuSupport, taps views through AppHost, follows the activity
 * started next, and checks the server's recorded requests, Prefs or the local DAOs. Only the
 * server is stopped afterwards; the dashboard's controller is not kept, so the activity is not
 * torn down.
 */
package com.eldevo.facilities.screens.settings

import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.dialogs.AppDetailsDialog
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.UserDao
import com.eldevo.facilities.models.UserLocalPreferenceKeys
import com.eldevo.facilities.models.UserLocalPreferencesDao
import com.eldevo.facilities.screens.dashboard.DashboardActivity
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.loginAndDownload
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.startDashboard
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import com.eldevo.facilities.screens.feedback.EMOJI_TYPE
import com.eldevo.facilities.screens.feedback.NewFeedbackActivity
import com.eldevo.facilities.screens.language.SelectLanguageActivity
import com.eldevo.facilities.screens.notificationsetting.NotificationSettingActivity
import com.eldevo.facilities.screens.property_loading.PropertyLoadingActivity
import com.eldevo.facilities.screens.propertyselection.PropertySelectionActivity
import com.eldevo.facilities.screens.settings.MoreMenuSupport.openMore
import com.eldevo.facilities.screens.settings.MoreMenuSupport.openSettings
import com.eldevo.facilities.services.PushNotificationService
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.utils.getLoggedInUserId
import com.pixplicity.easyprefs.library.Prefs
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer

/** Jobs J98-J103: the More sheet of a logged-in user. */
@RunWith(AppTestRunner::class)
class MoreMenuJobsTest {

    private lateinit var server: StubServer
    private lateinit var dashboard: DashboardActivity

    @Before
    fun setUp() {
        // Runs before the server starts and before login, so both happen on the booted device.
        AppHost.bootDevice()
        server = StubServer.start()
        loginAndDownload(server)
        // Only the activity is kept; the controller is dropped, so no test drives this dashboard's
        // lifecycle.
        dashboard = startDashboard().get()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Reads a view's text as a String so it can be compared with assertEquals.
     */
    private fun text(view: View, id: Int) = view.findViewById<EFTextView>(id).text.toString()

    @Test
    fun j98_profileAndAppDetails() {
        val more = openMore(dashboard)
        assertEquals("Jordan Smith", text(more, R.id.tvUserFullName))
        // The initials are read from the sheet's own view, next to the full name.
        assertEquals("JS", text(more, R.id.tvAssignedToInitials))
        assertEquals("jsmith@maplegrove.test", text(more, R.id.tvEmailAddress))
        more.findViewById<View>(R.id.tvAbout).let(AppHost::tap)
        // The cast fails the test if the newest dialog is not the about dialog.
        val about = ShadowDialog.getLatestDialog() as AppDetailsDialog
        assertEquals("Version 1.4.5 Build 53", about.findViewById<EFTextView>(R.id.tvAppInfoVersionTitle).text.toString())
        assertEquals("Updated 01/01/2024", about.findViewById<EFTextView>(R.id.tvUpdatedTitle).text.toString())
        about.findViewById<View>(R.id.imgAppInfoClose).let(AppHost::tap)
        // The close button must dismiss the dialog, not only hide its content.
        assertFalse(about.isShowing)
    }

    @Test
    fun j99_changeLanguageResyncsAndShowsTheAppInFrench() {
        openSettings(dashboard).findViewById<View>(R.id.tvLanguage).let(AppHost::tap)
        val select = AppHost.followNext() as SelectLanguageActivity
        // RecyclerView's children are only the rows laid out now; a language below the visible
        // area would be missing from this list.
        val rows = select.findViewById<RecyclerView>(R.id.rvLanguages).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
        // The expected order is the order the screen shows the languages in.
        assertEquals(listOf("English (United States)", "French (France)", "Spanish (United States)"),
            rows.map { it.findViewById<TextView>(R.id.tvLanguageName).text.toString() })
        AppHost.onScreen(rows[0].findViewById(R.id.imageView)) // the current language's tick
        AppHost.onScreen(select.findViewById(R.id.imgBackButton))
        // rows[1] is French (France) in the list checked above.
        rows[1].let(AppHost::tap)
        // The choice is saved both in Prefs and in the logged-in user's record.
        assertEquals("fr_FR", Prefs.getString("userPreferredLocale", ""))
        assertEquals("fr_FR", UserDao.fetchLoggedInUser()!!.userPreferredLocale)
        // Changing the language starts the loading screen, which must already run in the new
        // locale.
        val loading = AppHost.followNext() as PropertyLoadingActivity
        assertEquals(Locale("fr", "FR"), loading.resources.configuration.locales[0])
        waitFor("resync") { loading.isFinishing }
        // The loading screen finished, so control returns to whatever it had started; the next
        // activity must be a new dashboard.
        AppHost.returnFromFinished()
        val french = AppHost.followNext() as DashboardActivity
        assertEquals(listOf("Mes tâches", "Bons de travail", "Inspections", "Plus"),
            listOf(R.id.tvMyTask, R.id.tvWorkOrder, R.id.tvInspection, R.id.tvMore).map { text(french.window.decorView, it) })
        val more = openMore(french)
        assertEquals(listOf("Envoyer un commentaire", "À propos", "Paramètres"),
            listOf(R.id.tvSendFeedback, R.id.tvAbout, R.id.tvSettings).map { text(more, it) })
    }

    @Test
    fun j100_notificationPreferencesAreSentAndSaved() {
        // The token given here must reappear as deviceToken in the registration sent on save.
        Robolectric.setupService(PushNotificationService::class.java).onNewToken("fcm-token-1") // Firebase hands the app its token
        openSettings(dashboard).findViewById<View>(R.id.tvNotifications).let(AppHost::tap)
        val settings = AppHost.followNext() as NotificationSettingActivity
        settings.findViewById<RadioButton>(R.id.radioButtonNewSREmergencySROnly).let(AppHost::tap)
        settings.findViewById<RadioButton>(R.id.radioButtonAssignedToMeAll).let(AppHost::tap)
        val reminder = settings.findViewById<CheckBox>(R.id.chkScheduledReminderSelection)
        // Ticking the reminder shows its default interval; unticking it again makes the saved
        // value false.
        reminder.let(AppHost::tap)
        assertTrue(reminder.isChecked)
        assertEquals("10 minutes", settings.findViewById<TextView>(R.id.tvBorderedViewText).text.toString())
        reminder.let(AppHost::tap) // and off again
        assertFalse(reminder.isChecked)
        settings.findViewById<View>(R.id.btnSave).let(AppHost::tap)
        waitFor("saved") { settings.isFinishing }
        // single fails if the save sent no registration or more than one.
        val sent = server.store.deviceRegistrations.single()
        assertEquals(true, sent.get("emergencyNewServiceRequest").asBoolean)
        assertEquals(true, sent.get("assignedToMe").asBoolean)
        assertEquals("fcm-token-1", sent.get("deviceToken").asString)
        assertEquals(false, sent.get("scheduledReminders").asBoolean)
        // Reads a value saved for the logged-in user under PreferenceForTab.NONE, as a string.
        fun saved(key: UserLocalPreferenceKeys) = UserLocalPreferencesDao.fetchUserLocalPreferenceFor(getLoggedInUserId(), key, PreferenceForTab.NONE)
        // The stored values are compared as strings.
        assertEquals("1", saved(UserLocalPreferenceKeys.PUSH_NEW_SERVICE_REQUEST))
        assertEquals("2", saved(UserLocalPreferenceKeys.PUSH_ASSIGNED_TO_ME))
    }

    @Test
    fun j101_notificationsOffOpensTheSystemSettings() {
        val nm = AppHost.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The shadow notification manager now reports notifications as disabled for the app.
        shadowOf(nm).setNotificationsEnabled(false)
        openSettings(dashboard).findViewById<View>(R.id.tvNotifications).let(AppHost::tap)
        // The cast only checks that the notification settings screen opened; it must also show the
        // alert read below.
        AppHost.followNext() as NotificationSettingActivity
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.btnYes).let(AppHost::tap)
        // Read from the application's shadow, where the started settings intent is recorded.
        val intent = shadowOf(AppHost.app).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.action)
        // The intent names this app's package, so the system opens this app's notification
        // settings.
        assertEquals(AppHost.app.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun j102_changeSelectedPropertiesOpensPropertySelection() {
        val part = openSettings(dashboard)
        // The label counts the properties selected for the logged-in user.
        assertEquals("2 properties selected", text(part, R.id.tvPropertySelection))
        part.findViewById<View>(R.id.tvPropertySelection).let(AppHost::tap)
        // Checks only the name of the activity started; it is not launched.
        assertEquals(PropertySelectionActivity::class.java.name, AppHost.startedActivity())
    }

    @Test
    fun j103_feedbackNeedsACommentWhenNegativeThenReachesTheStandIn() {
        openMore(dashboard).findViewById<View>(R.id.tvSendFeedback).let(AppHost::tap)
        val feedback = AppHost.followNext() as NewFeedbackActivity
        listOf(R.id.ivUnsatisfied, R.id.ivNeutral, R.id.ivSatisfied).forEach { AppHost.onScreen(feedback.findViewById(it)) }
        // Choosing the unsatisfied face makes a comment required.
        feedback.findViewById<View>(R.id.layUnsatisfied).let(AppHost::tap)
        waitFor("required") { feedback.findViewById<View>(R.id.tvRequired).visibility == View.VISIBLE }
        feedback.findViewById<View>(R.id.btn_send_feedback).let(AppHost::tap)
        // With the comment empty, sending must not reach the server.
        assertTrue(server.store.requestsFor("sendFeedback").isEmpty())
        feedback.findViewById<EditText>(R.id.et_feedback_comment).setText("Filters are hard to find")
        feedback.findViewById<View>(R.id.btn_send_feedback).let(AppHost::tap)
        // Waits for both the stored feedback and the confirmation dialog, since either can come
        // first.
        waitFor("feedback sent") { server.store.feedback.isNotEmpty() && ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ivClose) != null }
        val sent = server.store.feedback.single()
        assertEquals("Filters are hard to find", sent.get("feedbackMessage").asString)
        // The unsatisfied face is sent as the NOT_GREAT value.
        assertEquals(EMOJI_TYPE.NOT_GREAT.value, sent.get("smiley").asInt)
        assertEquals("jsmith@maplegrove.test", sent.get("emailAddress").asString)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ivClose).let(AppHost::tap)
        // Closing the confirmation dialog also finishes the feedback screen.
        assertTrue(feedback.isFinishing)
    }
}
