/*
 * Touch listener that returns true, so every touch counts as handled and the view's own touch
 * handling never runs.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.unitdetails

import android.view.MotionEvent
import android.view.View

internal object ConsumeTouchListener : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        return true
    }
}
