/*
 * Touch listener that returns false, so every touch passes on to the view's normal touch handling.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.unitdetails

import android.view.MotionEvent
import android.view.View

internal object ResidentProfileTouchListener : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        return false
    }
}
