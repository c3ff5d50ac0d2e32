/*
 * Drives the email and text screens reached from work order 1000001's unit tab against a
 * StubServer. Results are checked in the server store's email and SMS outboxes. openContact takes
 * a test from the overview to the unit tab, then to the chosen button, and returns the
 * ContactActivity that follows.
 */
package com.eldevo.facilities.screens.contact

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.AppTestRunner
import com.eldevo.facilities.R
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport.waitFor
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.answerAlert
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.click
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.idle
import com.eldevo.facilities.screens.workorder.overview.OverviewJobsSupport.openWorkOrder
import com.eldevo.facilities.screens.workorder.overview.WorkOrderOverViewActivity
import com.eldevo.facilities.ui.EFCustomNote
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServer

/** J79, J80: email and text the resident of work order 1000001 from its unit tab. */
@RunWith(AppTestRunner::class)
class ContactJobsTest {
    /**
     * Each test starts its own server in setUp, and tearDown stops it.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() { server = StubServer.start() }

    @After
    fun tearDown() = server.stop()

    /**
     * The button is R.id.tvEmail or R.id.tvSms; both open the same ContactActivity class.
     */
    private fun openContact(button: Int): ContactActivity {
        val overview = openWorkOrder(server, 1000001)
        // The second tab must be clicked first so that the fragment with the SECOND_FRAGMENT tag
        // exists; otherwise the !! lookup below throws.
        click(overview.findViewById(R.id.tvSecondTab))
        click(overview.supportFragmentManager.findFragmentByTag(WorkOrderOverViewActivity.SECOND_FRAGMENT)!!.requireView().findViewById(button))
        return AppHost.followNext() as ContactActivity
    }

    /** The toolbar's navigation button, the back arrow a user sees at its start. */
    private fun ContactActivity.backArrow(): View = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolBar).let { bar ->
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is android.widget.ImageButton && it.drawable != null } }

    /** J79, J80: the email and the text screens are left by the toolbar's back arrow, back on the unit tab, sending nothing. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun leavesByTheToolbarsBackArrow() {
        val email = openContact(R.id.tvEmail)
        // The NATIVE graphics mode on this test lets the back arrow be drawn into a saved image.
        AppHost.saveScreen(email.backArrow(), "J79-email")
        click(email.backArrow())
        assertTrue(email.isFinishing)
        // The overview comes back still on the unit tab, so the text button is found without
        // clicking the tab again.
        val overview = AppHost.returnFromFinished() as WorkOrderOverViewActivity
        click(overview.supportFragmentManager.findFragmentByTag(WorkOrderOverViewActivity.SECOND_FRAGMENT)!!.requireView().findViewById(R.id.tvSms))
        val text = AppHost.followNext() as ContactActivity
        AppHost.saveScreen(text.backArrow(), "J80-text")
        click(text.backArrow())
        assertTrue(text.isFinishing)
        AppHost.returnFromFinished()
        // Leaving by the back arrow must leave both outboxes empty.
        assertTrue(server.store.outboxEmails.isEmpty() && server.store.outboxSms.isEmpty())
    }

    /**
     * The text is set on what the note view's textWatcher() returns, not on the view itself.
     */
    private fun ContactActivity.type(id: Int, text: String) = findViewById<EFCustomNote>(id).textWatcher().setText(text)

    /** J79: an email with a photo from the gallery reaches the resident's address, then the screen closes. */
    @Test
    fun emailsTheResidentWithAPhoto() {
        val contact = openContact(R.id.tvEmail)
        contact.type(R.id.etSubject, "Faucet repair visit")
        contact.type(R.id.etBody, "We will come by on Tuesday morning.")
        val grid = contact.findViewById<RecyclerView>(R.id.rvAttachments)
        // The first cell of the attachments grid is the add-photo cell.
        click(grid.getChildAt(0).findViewById(R.id.lvAddAPhotoLayout))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtGallery).let(AppHost::tap)
        // Robolectric does not answer permission requests on its own. The test grants the
        // permission and passes the result of the last request to the activity; if no request was
        // made, it skips this.
        shadowOf(AppHost.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(contact).lastRequestedPermission?.let { contact.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED)) }
        idle(5)
        // The picker intent is read from the activity started for a result, so the result can be
        // matched to its request code.
        val picker = shadowOf(contact).nextStartedActivityForResult
        // An 8 by 8 PNG written to the app's files folder is returned as the photo picked from the
        // gallery.
        val photo = File(AppHost.app.filesDir, "sink.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // The picked photo comes back as a path in the "images" string array.
        shadowOf(contact).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("images", arrayOf(photo.path)))
        idle(5)
        click(contact.findViewById(R.id.btSend))
        // The alert shown after Send is answered with its neutral button before the outbox is
        // read.
        answerAlert(R.id.btnNeutral)
        // single() fails unless exactly one email was sent.
        val email = server.store.outboxEmails.single()
        assertEquals("maria.lopez@example.test", email.get("to").asString)
        assertEquals("Faucet repair visit", email.get("subject").asString)
        // Exactly one attachment, the picked photo, must reach the server.
        assertEquals(1, email.getAsJsonArray("attachments").size())
        assertTrue(contact.isFinishing)
    }

    /** J80: a text message reaches the resident's phone, then the screen closes. */
    @Test
    fun textsTheResident() {
        val contact = openContact(R.id.tvSms)
        contact.type(R.id.etMessage, "On my way")
        click(contact.findViewById(R.id.btSend))
        answerAlert(R.id.btnNeutral)
        val sms = server.store.outboxSms.single()
        assertEquals("(555) 010-2231", sms.get("to").asString)
        assertEquals("On my way", sms.get("message").asString)
        assertTrue(contact.isFinishing)
    }

    /** J80 offline: the app says there is no connection and sends nothing. */
    @Test
    fun textOfflineIsRefused() {
        val contact = openContact(R.id.tvSms)
        contact.type(R.id.etMessage, "On my way")
        // The network is removed only after typing, so the screen is open but offline when Send is
        // pressed.
        shadowOf(contact.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        click(contact.findViewById(R.id.btSend))
        // The refusal is shown as an alert whose message is the internet error string.
        assertEquals(contact.getString(R.string.internet_error_message),
            OverviewJobsSupport.alert().findViewById<android.widget.TextView>(R.id.txtMessage).text.toString())
        assertTrue(server.store.outboxSms.isEmpty())
    }
}
