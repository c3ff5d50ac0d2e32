/*
 * Base activity that fixes the setup order of every screen: super.onCreate runs, then
 * initializeViewBinding, then observeViewModel. It also wraps runtime permission checks for two
 * flows. The camera flow needs camera and storage permission, and the gallery flow needs storage
 * only. When the permissions are already held, onPermissionGranted is called at once with the
 * flow's code. Otherwise the missing permissions are requested under that code, and
 * onRequestPermissionsResult checks them again before calling onPermissionGranted.
 */
package com.eldevo.facilities.screens.base

import android.Manifest
import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.ixdeZo.GalleryPicker
import com.eldevo.facilities.R
import com.eldevo.facilities.extensions.hasPermissionOf
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.showDialogIfPermissionDenied

abstract class NewBaseActivity : BaseActivity() {

    /**
     * The two codes serve as permission request codes and as the argument to onPermissionGranted,
     * so they must stay distinct for the when in onRequestPermissionsResult to route each result
     * to its flow.
     */
    companion object {
        const val GALLERY_PERMISSION = 1
        const val CAMERA_PERMISSION = 2
        private const val STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE
        private const val DEVICE_CAMERA_PERMISSION = Manifest.permission.CAMERA

    }

    /**
     * Used when initializing/binding views and settings/actions.
     */
    protected abstract fun initializeViewBinding()

    /**
     * Subscribe and observe changes to ViewModel LiveData.
     */
    abstract fun observeViewModel()


    /**
     * Binding is created before observers are registered so that observers can touch views. A
     * subclass overriding onCreate can use its binding only after calling super.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initializeViewBinding()
        observeViewModel()
    }

    fun isInternetAvailable() = this.checkInternetConnection()

    /**
     * The parameter is a color resource id, resolved to an actual color through
     * ContextCompat.getColor before it is assigned.
     */
    @Suppress("DEPRECATION")
    fun setStatusBarColor(@ColorRes color: Int) {
        window.statusBarColor = ContextCompat.getColor(this, color)
    }

    /**
     * The default does nothing. Subclasses receive GALLERY_PERMISSION or CAMERA_PERMISSION here,
     * either right away or after the permission dialog once the permissions are confirmed held.
     */
    open fun onPermissionGranted(permission: Int) {}

    /**
     * Only the permissions still missing are requested. With camera granted but storage not, just
     * WRITE_EXTERNAL_STORAGE is requested under CAMERA_PERMISSION; with both held, no dialog
     * appears and the callback runs synchronously.
     */
    fun launchCameraWithPermissionIfNotAvailable() {
        val permissions = arrayListOf<String>()
        if (!hasCameraAccessPermission())
            permissions.add(DEVICE_CAMERA_PERMISSION)
        if (!hasStorageAccessPermission())
            permissions.add(STORAGE_PERMISSION)

        if (permissions.isNotEmpty())
            requestPermissions(permissions.toTypedArray(), CAMERA_PERMISSION)
        else onPermissionGranted(CAMERA_PERMISSION)
    }

    fun launchGalleryWithPermissionIfNotAvailable() {
        if (!hasStorageAccessPermission()) requestPermissions(
            arrayOf(STORAGE_PERMISSION),
            GALLERY_PERMISSION,
        )
        else {
            onPermissionGranted(GALLERY_PERMISSION)
        }
    }

    private fun hasStorageAccessPermission(): Boolean =
        hasPermissionOf(STORAGE_PERMISSION)

    private fun hasCameraAccessPermission(): Boolean =
        hasPermissionOf(DEVICE_CAMERA_PERMISSION)

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The grant is checked again through hasPermissionOf rather than read from grantResults.
        // If the user denies, onPermissionGranted is not called at all.
        when (requestCode) {
            GALLERY_PERMISSION -> {
                GalleryPicker().requestCode(30).withPackage(packageName).withActivity(this)
                    .showPermission()
                if (hasStorageAccessPermission()) onPermissionGranted(GALLERY_PERMISSION)
            }
            // The camera flow continues only when both storage and camera are held; one grant
            // without the other ends here with no callback.
            CAMERA_PERMISSION -> {
                this.showDialogIfPermissionDenied(permissions, grantResults,
                    resources.getString(R.string.permission_messege))
                if (hasStorageAccessPermission() && hasCameraAccessPermission())
                    onPermissionGranted(CAMERA_PERMISSION)
            }
        }
    }
}
