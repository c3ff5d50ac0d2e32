package com.eldevo.facilities

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.models.Domain
import com.eldevo.facilities.models.DomainsDao
import com.eldevo.facilities.screens.login.NewLoginActivity
import com.eldevo.facilities.ui.EFEditText
import com.eldevo.facilities.ui.EFTextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.StubServer

/**
 * Plays Android's part for the app under Robolectric, and nothing more: it launches the activities
 * the app starts (pausing, stopping and destroying the ones underneath as Android does), runs the
 * main looper while the app's network answers come in, and gives the device an id. Used by the
 * README's start command and the job tests.
 */
object AppHost {

    private val stack = ArrayList<ActivityController<out Activity>>()

    val app: EFApplication get() = RuntimeEnvironment.getApplication() as EFApplication

    /** A device has an ANDROID_ID; the app sends it with every login. */
    fun bootDevice() {
        stack.clear()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "robolectric-device-1")
    }

    /** The Domain table the app seeds names the stand-in's cloud domain, after [otherDomainsFirst]. */
    fun pointAt(server: StubServer, vararg otherDomainsFirst: String) {
        EFDatabaseHelper.writableDatabase // created and seeded as the app does on its first query
        DomainsDao.dao.deleteBuilder().delete()
        otherDomainsFirst.forEachIndexed { i, name -> DomainsDao.dao.create(Domain(name, i == 0, i + 1)) }
        DomainsDao.dao.create(Domain(server.cloudDomain, otherDomainsFirst.isEmpty(), otherDomainsFirst.size + 1))
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T {
        val below = stack.lastOrNull()?.takeIf { !it.get().isDestroyed }
        below?.pause()
        val controller = Robolectric.buildActivity(cls, intent).setup()
        below?.stop()
        if (below != null && below.get().isFinishing) below.destroy()
        stack += controller
        return controller.get()
    }

    /**
     * The activity on top has finished: Android hands its result to the one below (when that one
     * started it for a result), brings that one back to the front and destroys the finished one.
     */
    fun returnFromFinished(): Activity {
        val finished = stack.removeAt(stack.size - 1)
        check(finished.get().isFinishing)
        finished.pause()
        val below = stack.last()
        val result = shadowOf(finished.get())
        if (shadowOf(below.get()).peekNextStartedActivityForResult() != null)
            shadowOf(below.get()).receiveResult(finished.get().intent, result.resultCode, result.resultIntent)
        below.restart().resume()
        finished.stop().destroy()
        return below.get()
    }

    /** The activity the app started last, launched as Android would; null when it started none. */
    fun followNext(): Activity? {
        val intent = shadowOf(app).nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        return launch(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun startedActivity(): String? = shadowOf(app).peekNextStartedActivity()?.component?.className

    /** Runs the main looper until [condition] holds, while the app's calls go to the stand-in. */
    fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<EFEditText>(id).setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun click(activity: Activity, id: Int) = tap(activity.findViewById(id))

    /**
     * What a finger can tap: the view is first scrolled into its window, as a user scrolls to it, and
     * must then be shown, with a size, inside the window. A view that fails this can't be tapped.
     */
    fun onScreen(view: View): View {
        shadowOf(Looper.getMainLooper()).idle()
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        shadowOf(Looper.getMainLooper()).idle()
        val seen = Rect()
        val name = runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.toString())
        check(view.isShown) { "$name is not shown" }
        check(view.width > 0 && view.height > 0) { "$name is ${view.width}x${view.height} px" }
        check(view.getGlobalVisibleRect(seen) && seen.width() > 0 && seen.height() > 0 &&
            Rect(0, 0, view.rootView.width, view.rootView.height).contains(seen.centerX(), seen.centerY())) {
            "$name lies outside its window"
        }
        return view
    }

    /** A tap on [view] as a finger does it (see [onScreen]). */
    fun tap(view: View) {
        onScreen(view).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun fillLogin(login: Activity, user: String, password: String, subdomain: String) {
        type(login, R.id.et_user_name, user)
        type(login, R.id.et_sub_domain, subdomain)
        type(login, R.id.et_password, password)
    }

    /** Opens the login screen and logs in; the app's calls then run against [server]. */
    fun logIn(server: StubServer, user: String, password: String): NewLoginActivity {
        val login = launch(NewLoginActivity::class.java)
        fillLogin(login, user, password, server.subdomain)
        click(login, R.id.btnLogin)
        return login
    }

    /** Saves what the window of [view] shows as target/screens/[name].png (drawn when the test runs @GraphicsMode NATIVE). */
    fun saveScreen(view: View, name: String): android.graphics.Bitmap {
        shadowOf(Looper.getMainLooper()).idle()
        val root = view.rootView
        val bitmap = android.graphics.Bitmap.createBitmap(root.width, root.height, android.graphics.Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        java.io.File("target/screens").apply { mkdirs() }.resolve("$name.png").outputStream()
            .use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        return bitmap
    }

    /** The message of the alert on screen, or null. */
    fun alertMessage(): String? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }
        ?.findViewById<EFTextView>(R.id.txtMessage)?.text?.toString()
}
