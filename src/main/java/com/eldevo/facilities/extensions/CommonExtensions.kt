/*
 * Turns a boolean into a View visibility constant, with false becoming GONE or INVISIBLE.
 */
package com.eldevo.facilities.extensions

import android.view.View

fun Boolean.visibleGone(): Int {
    return if (this) View.VISIBLE else View.GONE
}

fun Boolean.visibleInvisible(): Int {
    return if (this) View.VISIBLE else View.INVISIBLE
}
