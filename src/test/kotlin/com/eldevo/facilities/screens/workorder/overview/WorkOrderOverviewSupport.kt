package com.eldevo.facilities.screens.workorder.overview

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.R
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport
import com.eldevo.facilities.screens.dashboard.fragments.mytasks.MyTasksFragment
import com.eldevo.facilities.screens.dashboard.fragments.workorders.WorkOrdersFragment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.StubServer

/** Shared setup of the work-order overview tests: login and first download, then the overview from the launcher. */
object WorkOrderOverviewSupport {

    fun signIn(server: StubServer) {
        AppHost.bootDevice()
        DashboardTestSupport.loginAndDownload(server)
    }

    /**
     * The overview as a user reaches it: the launcher, the dashboard's row of [id] (My Tasks, else the Work orders tab; rows
     * show the description), a tap on it. A subtask's row opens its parent, which opens the subtask. [beforeTap] runs once the
     * dashboard's own refresh has ended (a test's change to the stand-in or the network).
     */
    fun open(id: Int, beforeTap: () -> Unit = {}): WorkOrderOverViewActivity {
        val stored = WorkOrderDao.fetchWorkOrderFor(id)!!
        val dashboard = DashboardTestSupport.fromLauncher()
        fun list(fragment: Class<*>, listId: Int) = dashboard.supportFragmentManager.fragments.first { fragment.isInstance(it) }
            .requireView().findViewById<RecyclerView>(listId).also { rv ->
                DashboardTestSupport.waitFor("rows") { !SinglePropertyLoadApi.isLoadingInProgress() && (rv.adapter?.itemCount ?: 0) > 0 }
            }
        val tasks = list(MyTasksFragment::class.java, R.id.rvTasks)
        beforeTap()
        val row = runCatching { DashboardTestSupport.row(tasks, R.id.tvDescription, stored.problemDescription) }.getOrElse {
            dashboard.findViewById<View>(R.id.tvWorkOrder).let(AppHost::tap)
            DashboardTestSupport.row(list(WorkOrdersFragment::class.java, R.id.rvWorkOrders), R.id.tvDescription, stored.problemDescription)
        }
        row.findViewById<View>(R.id.tvDescription).let(AppHost::tap)
        var overview = AppHost.followNext() as WorkOrderOverViewActivity
        if (stored.parentMaintenanceRequestId > 0) {
            DashboardTestSupport.waitFor("the subtask opened by its parent") { AppHost.startedActivity() != null }
            overview = AppHost.followNext() as WorkOrderOverViewActivity
        }
        return overview.also { settle() }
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
