package com.eldevo.facilities.screens.workorder.overview

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.eldevo.facilities.AppHost
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** Opens a work order's overview from the launcher through its dashboard row, after login and the first download. */
object OverviewJobsSupport {

    fun openWorkOrder(server: StubServer, id: Int): WorkOrderOverViewActivity {
        WorkOrderOverviewSupport.signIn(server)
        return WorkOrderOverviewSupport.open(id).also { idle() }
    }

    /** Runs the main looper [times] times 20 ms on (the clock moves, as it does on a device). */
    fun idle(times: Int = 30) = repeat(times) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); Thread.sleep(20) }

    fun waitUntil(what: String, done: () -> Boolean) {
        repeat(1500) { if (done()) return; idle(1) }
        throw AssertionError("timed out waiting for $what")
    }

    fun goOffline() = shadowOf(AppHost.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    fun click(v: View) { v.let(AppHost::tap); idle(5) }

    /**
     * A finger swipes the SwipeRevealLayout [row] from its right side to the left (MotionEvents through the window); the drag
     * then settles as frames are drawn (Robolectric draws none, so the row's computeScroll runs here), until its Delete shows.
     */
    fun swipeLeft(row: View) {
        AppHost.onScreen(row)
        val seen = android.graphics.Rect().also { row.getGlobalVisibleRect(it) } // the part of the row inside the window
        val y = seen.exactCenterY()
        val x = seen.right - 40f
        val start = android.os.SystemClock.uptimeMillis()
        fun touch(action: Int, dx: Float, t: Long) =
            row.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + t, action, x - dx, y, 0))
        touch(android.view.MotionEvent.ACTION_DOWN, 0f, 0)
        for (i in 1..10) touch(android.view.MotionEvent.ACTION_MOVE, i * 20f, i * 16L)
        touch(android.view.MotionEvent.ACTION_UP, 200f, 176)
        val main = (row as android.view.ViewGroup).getChildAt(1)
        waitUntil("the row's Delete revealed") {
            row.computeScroll()
            (row as com.eldevo.facilities.utils.SwipeRevealLayout).isOpened() && main.left <= row.paddingLeft - row.getChildAt(0).width
        }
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
