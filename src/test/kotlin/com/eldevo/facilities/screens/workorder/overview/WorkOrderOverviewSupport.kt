package com.eldevo.facilities.screens.workorder.overview

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.TextView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.R
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.StubServer

/** Shared setup of the work-order overview tests: login and first download, then the overview as the app opens it. */
object WorkOrderOverviewSupport {

    fun signIn(server: StubServer) {
        AppHost.bootDevice()
        DashboardTestSupport.loginAndDownload(server)
    }

    /** The intent My Tasks builds for a top-level work order's row. */
    fun open(id: Int, extras: Intent.() -> Unit = {}): WorkOrderOverViewActivity {
        val intent = Intent(AppHost.app, WorkOrderOverViewActivity::class.java)
            .putExtra("maintenanceRequestId", id).putExtra("SHOW_ALERT_DIALOG", true).putExtra("sort_mode_dashboard", 0)
        intent.extras()
        return AppHost.launch(WorkOrderOverViewActivity::class.java, intent).also { settle() }
    }

    /** Runs the main looper a while, as the app's calls to the stand-in come back. */
    fun settle() = repeat(40) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(25) }

    fun offline() {
        val cm = AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
    }

    /** Waits for the app's alert and answers it with its single button (or Yes). */
    fun answerAlert(expected: String) {
        DashboardTestSupport.waitFor("alert '$expected'") { AppHost.alertMessage() == expected }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val button = dialog.findViewById<TextView>(R.id.btnNeutral)?.takeIf { it.isShown } ?: dialog.findViewById(R.id.btnYes)
        button.let(AppHost::tap)
        settle()
    }

    /** Null while the view is not there yet (the tabs are made after the activity starts). */
    fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id)?.text?.toString()
}

/** Picks [name] in the status sheet the overview has opened, then Done. */
fun pickStatus(activity: androidx.fragment.app.FragmentActivity, name: String) {
    DashboardTestSupport.waitFor("status sheet") {
        activity.supportFragmentManager.fragments.any { it is com.eldevo.facilities.ui.bottomsheet.EFStatusBottomSheet && it.view != null }
    }
    val sheet = activity.supportFragmentManager.fragments.first { it is com.eldevo.facilities.ui.bottomsheet.EFStatusBottomSheet }.requireView()
    val rv = sheet.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvSingleItemCheck)
    (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvItemTitle) }.first { it.text == name }.let(AppHost::tap)
    sheet.findViewById<android.view.View>(R.id.tvPositiveAction).let(AppHost::tap)
    WorkOrderOverviewSupport.settle()
}

/** Sets a property preference of the stand-in (read by the app at login). */
fun StubServer.propertyPreference(propertyId: Int, name: String, value: String) {
    val prefs = store.property(propertyId)!!.getAsJsonArray("propertyPreferences")
    prefs.removeAll { it.asJsonObject.get("preference").asString == name }
    prefs.add(com.google.gson.JsonObject().apply { addProperty("preference", name); addProperty("value", value) })
}

/** Taps the row showing [name] in the list [listId] of the bottom sheet of type [T] the screen has opened. */
inline fun <reified T : androidx.fragment.app.Fragment> tapInSheet(activity: androidx.fragment.app.FragmentActivity, listId: Int, name: String) {
    DashboardTestSupport.waitFor("sheet") { activity.supportFragmentManager.fragments.any { it is T && it.view != null } }
    val rv = activity.supportFragmentManager.fragments.first { it is T }.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(listId)
    tapRow(rv, name)
}

fun tapRow(rv: androidx.recyclerview.widget.RecyclerView, name: String) {
    val row = (0 until rv.childCount).map { rv.getChildAt(it) }.first { row -> texts(row).contains(name) }
    val label = allViews(row).filterIsInstance<TextView>().first { it.text.toString() == name }
    if (label.hasOnClickListeners()) label.let(AppHost::tap) else row.let(AppHost::tap)
    WorkOrderOverviewSupport.settle()
}

private fun allViews(v: android.view.View): List<android.view.View> =
    listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())

private fun texts(v: android.view.View) = allViews(v).filterIsInstance<TextView>().map { it.text.toString() }
