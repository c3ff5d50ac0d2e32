package com.ixdeZo

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.ixdeZo.ui.ImagePickerViewActivity

/**
 * Opens the image picker for a fragment or an activity. The chosen paths come back to
 * onActivityResult under requestCode as the String array extra "images".
 */
class GalleryPicker {

    private var limit = Int.MAX_VALUE
    private var requestCode = 0
    private var packageName: String? = null
    private var activity: Activity? = null
    private var fragment: Fragment? = null

    fun limit(limit: Int): GalleryPicker = apply { this.limit = limit }

    fun requestCode(requestCode: Int): GalleryPicker = apply { this.requestCode = requestCode }

    fun withPackage(packageName: String): GalleryPicker = apply { this.packageName = packageName }

    fun withActivity(activity: Activity): GalleryPicker = apply { this.activity = activity }

    fun withFragment(fragment: Fragment): GalleryPicker = apply { this.fragment = fragment }

    /**
     * A fragment, when given, receives the result; otherwise the activity does.
     */
    fun show() {
        val intent = Intent().putExtra(ImagePickerViewActivity.EXTRA_LIMIT, limit)
        fragment?.let {
            resources = it.resources
            ImagePickerViewActivity.startActivityForResult(it, requestCode, intent)
            return
        }
        activity?.let {
            resources = it.resources
            ImagePickerViewActivity.startActivityForResult(it, requestCode, intent)
        }
    }

    /**
     * Called after the storage permission was asked for. When it is still refused and the system
     * will not ask again, the app's settings page is opened so the user can grant it there.
     */
    fun showPermission() {
        val host = fragment?.activity ?: activity ?: return
        if (ContextCompat.checkSelfPermission(host, PERMISSION) == PackageManager.PERMISSION_GRANTED) return
        val askAgain = fragment?.shouldShowRequestPermissionRationale(PERMISSION)
            ?: ActivityCompat.shouldShowRequestPermissionRationale(host, PERMISSION)
        if (askAgain) return
        val settings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", packageName ?: host.packageName, null))
        host.startActivity(settings)
    }

    companion object {
        private const val PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE

        /** The album list screen while it is open, so the grid screen can close it. */
        @SuppressLint("StaticFieldLeak")
        var activityList: Activity? = null

        /** The resources of the screen that opened the picker, for the album names. */
        lateinit var resources: Resources

        fun setActivityDetail(activity: Activity) {
            resources = activity.resources
        }
    }
}
