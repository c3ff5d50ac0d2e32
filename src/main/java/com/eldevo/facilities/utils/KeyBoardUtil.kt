package com.eldevo.facilities.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Reports when the soft keyboard opens or closes. The keyboard counts as open when the visible
 * part of the window is more than a quarter shorter than the window itself.
 */
object KeyBoardUtil {

    interface SoftKeyboardToggleListener {
        fun onToggleSoftKeyboard(isVisible: Boolean)
    }

    private val listeners = HashMap<SoftKeyboardToggleListener, Pair<View, ViewTreeObserver.OnGlobalLayoutListener>>()

    /**
     * The listener is told the current state once and then on every change.
     */
    fun addKeyboardToggleListener(activity: Activity, listener: SoftKeyboardToggleListener) {
        removeKeyboardToggleListener(listener)
        val rootView: View = activity.findViewById(android.R.id.content) ?: return
        var wasVisible: Boolean? = null
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val visibleFrame = Rect()
            rootView.getWindowVisibleDisplayFrame(visibleFrame)
            val screenHeight = rootView.rootView.height
            val isVisible = screenHeight > 0 && screenHeight - visibleFrame.height() > screenHeight / 4
            if (isVisible != wasVisible) {
                wasVisible = isVisible
                listener.onToggleSoftKeyboard(isVisible)
            }
        }
        listeners[listener] = rootView to layoutListener
        rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun removeKeyboardToggleListener(listener: SoftKeyboardToggleListener) {
        listeners.remove(listener)?.let { (rootView, layoutListener) ->
            rootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
    }
}
