/*
 * Provides display metrics and dp-to-pixel conversion for an Activity.
 */
package com.eldevo.facilities.extensions

import android.app.Activity
import android.util.DisplayMetrics

fun Activity.getDisplayMetrics(): DisplayMetrics {
    val metrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(metrics)
    return metrics
}

fun Activity.dpToPx(dp: Int): Int {
    // Scales by densityDpi over 160 and truncates, so 5 dp at 240 dpi gives 7 px.
    return (dp * (resources.displayMetrics.densityDpi / 160f)).toInt()
}
