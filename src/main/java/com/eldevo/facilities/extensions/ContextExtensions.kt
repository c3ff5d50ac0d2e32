/*
 * Context helpers for inflating a layout without a parent, checking a runtime permission and
 * starting an activity by its class.
 */
package com.eldevo.facilities.extensions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import androidx.annotation.LayoutRes

fun Context?.inflateLayout(@LayoutRes layoutRes: Int): View = View.inflate(this, layoutRes, null)

fun Context.hasPermissionOf(permission: String): Boolean {
    // Below API 23 permissions are granted at install time, so this returns true without calling
    // checkSelfPermission.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}

fun <T> Context.launchNewActivity(cls: Class<T>) {
    startActivity(Intent(this, cls))
}
