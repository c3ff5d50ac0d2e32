package com.eldevo.facilities.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.database.EFDatabaseHelper
import com.eldevo.facilities.screens.login.NewLoginActivity
import com.eldevo.facilities.ui.EFBorderedTextView
import com.pixplicity.easyprefs.library.Prefs

/**
 * Text of a string resource in the current screen's language.
 */
fun getTextFromResourceId(@StringRes resourceId: Int): String =
    EFApplication.currentActivityContext.getString(resourceId)

/**
 * Lets a tap through only when no other tap went through in the last MIN_CLICK_INTERVAL ms, app
 * wide, so a double tap does not open a sheet twice.
 */
fun View.shouldPerformClick(): Boolean {
    val now = SystemClock.elapsedRealtime()
    if (now - EFApplication.lastClickTime < MIN_CLICK_INTERVAL) return false
    EFApplication.lastClickTime = now
    return true
}

private const val MIN_CLICK_INTERVAL = 1000L

/**
 * Long-pressing the text copies it to the clipboard and says so.
 */
fun TextView.copyTextToClipBoard() {
    setOnLongClickListener {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        clipboard?.setPrimaryClip(ClipData.newPlainText("text", text))
        Toast.makeText(context, context.getString(R.string.text_copied_to_clipboard), Toast.LENGTH_SHORT).show()
        true
    }
}

/**
 * The bordered field's header is shown as written instead of in capitals.
 */
fun EFBorderedTextView.headerTitleToSmallCase() {
    findViewById<TextView>(R.id.tvHeaderTitle)?.isAllCaps = false
}

/**
 * When a permission was refused with "don't ask again", explains why it is needed and offers the
 * app's system settings, the only place it can still be granted.
 */
fun Activity.showDialogIfPermissionDenied(permissions: Array<out String>, grantResults: IntArray, message: String) {
    val permanentlyDenied = permissions.indices.any { index ->
        grantResults.getOrNull(index) == PackageManager.PERMISSION_DENIED &&
            !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[index])
    }
    if (!permanentlyDenied || isFinishing) return
    AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(R.string.settings) { dialog, _ ->
            dialog.dismiss()
            startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
            )
        }
        .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
        .show()
}

/**
 * Logs the user out on this device: background uploads stop, the local database and the session
 * preferences are cleared (the last user name and subdomain stay to prefill the login), and the
 * login screen replaces every open screen.
 */
fun Context?.clearAllDataOnLogOut() {
    val context = this ?: EFApplication.instance
    EFApplication.workManager.cancelAllWork()
    EFDatabaseHelper.clearAllTableData(true)
    listOf(
        EFConstants.KEY_ACCESS_TOKEN, EFConstants.REFRESH_TOKEN, EFConstants.CURRENT_PROPERTIES,
        EFConstants.CURRENT_PROPERTY_ID, EFConstants.CURRENT_PROPERTY_IS_INTEGRATED,
        EFConstants.CURRENT_PROPERTY_HAVING_INSPECTION_PERMISSION, EFConstants.LOGGED_IN_USER_USER_ID,
        EFConstants.LOGGED_IN_USER_COMPANY_EMPLOYEE_ID, EFConstants.IS_SINGLE_PROPERTY_ASSIGNED,
        EFConstants.ALL_APP_PARSING_IS_COMPLETED_PROPERLY, EFConstants.LAST_SYNC_TIME,
        EFConstants.PROPERTY_ID_FROM_DEEP_LINK_OR_NOTIFICATION,
        EFConstants.MAINTENANCE_REQUEST_ID_FROM_DEEP_LINK_OR_NOTIFICATION,
        EFConstants.INSPECTION_ID_FROM_DEEP_LINK_OR_NOTIFICATION
    ).forEach { Prefs.remove(it) }
    Prefs.putBoolean(EFConstants.KEY_IS_USER_LOGGED_IN, false)
    EFApplication.firebaseAnalytics = null
    val intent = Intent(context, NewLoginActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    context.startActivity(intent)
}

/**
 * RUNNING once a screen of the app has been shown in this process (in front or in the
 * background); KILLED when the process only runs for a broadcast and no screen was opened yet,
 * which is when the current activity context is still the application itself.
 */
fun Context.getApplicationState(): EFConstants.AppStatus =
    if (EFApplication.currentActivityContext is Activity) EFConstants.AppStatus.RUNNING else EFConstants.AppStatus.KILLED
