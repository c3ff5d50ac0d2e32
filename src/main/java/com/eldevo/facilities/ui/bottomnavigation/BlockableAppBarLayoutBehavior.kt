/*
 * Locks or unlocks the app bar at runtime: it reacts to nested scrolls and direct drags only while
 * the public flag is true.
 */
package com.eldevo.facilities.ui.bottomnavigation

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout

class BlockableAppBarLayoutBehavior(context: Context, attrs: AttributeSet) :
    AppBarLayout.Behavior(context, attrs) {
    /**
     * Starts false, so the bar stays fixed until a caller sets it.
     */
    var isShouldScroll = false

    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ): Boolean {
        return isShouldScroll
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: AppBarLayout, ev: MotionEvent): Boolean {
        // When blocked, the touch never reaches the base class and is reported as unhandled.
        return isShouldScroll && super.onTouchEvent(parent, child, ev)
    }
}
