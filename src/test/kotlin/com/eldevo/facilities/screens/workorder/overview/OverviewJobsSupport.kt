package com.eldevo.facilities.screens.workorder.overview

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import com.eldevo.facilities.AppHost
import com.eldevo.facilities.screens.dashboard.DashboardTestSupport
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** Opens a work order's overview as the dashboard's My Tasks row does, after login and the first download. */
object OverviewJobsSupport {

    fun openWorkOrder(server: StubServer, id: Int, subTaskId: Int = 0): WorkOrderOverViewActivity {
        DashboardTestSupport.loginAndDownload(server)
        AppHost.launch(com.eldevo.facilities.screens.dashboard.DashboardActivity::class.java)
        val intent = Intent(AppHost.app, WorkOrderOverViewActivity::class.java).putExtra("maintenanceRequestId", id)
        if (subTaskId == 0) intent.putExtra("SHOW_ALERT_DIALOG", true) else intent.putExtra("SUB_TASK_ID", subTaskId)
        val overview = AppHost.launch(WorkOrderOverViewActivity::class.java, intent.putExtra("sort_mode_dashboard", 0))
        idle()
        return overview
    }

    /** Runs the main looper [times] times 20 ms on (the clock moves, as it does on a device). */
    fun idle(times: Int = 30) = repeat(times) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); Thread.sleep(20) }

    fun waitUntil(what: String, done: () -> Boolean) {
        repeat(1500) { if (done()) return; idle(1) }
        throw AssertionError("timed out waiting for $what")
    }

    fun goOffline() = shadowOf(AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    fun click(v: View) { v.let(AppHost::tap); idle(5) }

    /** A finger swipes [row] from its right side to the left (MotionEvents through the window). */
    fun swipeLeft(row: View) {
        AppHost.onScreen(row)
        val at = IntArray(2).also { row.getLocationInWindow(it) }
        val y = at[1] + row.height / 2f
        val x = at[0] + row.width - 40f
        val start = android.os.SystemClock.uptimeMillis()
        fun touch(action: Int, dx: Float, t: Long) =
            row.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + t, action, x - dx, y, 0))
        touch(android.view.MotionEvent.ACTION_DOWN, 0f, 0)
        for (i in 1..10) touch(android.view.MotionEvent.ACTION_MOVE, i * 20f, i * 16L)
        touch(android.view.MotionEvent.ACTION_UP, 200f, 200)
        idle(30)
    }

    /** Android's soft keyboard opens (or closes): the window's content gives up 260 dp at its bottom, as adjustResize does. */
    fun keyboard(activity: android.app.Activity, open: Boolean) {
        activity.findViewById<View>(android.R.id.content).apply { setPadding(0, 0, 0, if (open) (260 * resources.displayMetrics.density).toInt() else 0) }
        idle(5)
    }

    /** The app's alert on screen (CustomNativeAlertDialog), once it shows. */
    fun alert(): android.app.Dialog {
        waitUntil("alert") {
            org.robolectric.shadows.ShadowDialog.getShownDialogs().any { it is com.eldevo.facilities.dialogs.CustomNativeAlertDialog && it.isShowing } }
        return org.robolectric.shadows.ShadowDialog.getShownDialogs().last { it is com.eldevo.facilities.dialogs.CustomNativeAlertDialog && it.isShowing }
    }

    /** Presses [button] (R.id.btnYes, btnNo or btnNeutral) on the app's alert. */
    fun answerAlert(button: Int) { alert().findViewById<View>(button).let(AppHost::tap); idle() }
}
