/*
 * A base fragment for screens that capture or pick media. It checks the camera and storage
 * permissions and requests only the missing ones. Once they are held, it calls the subclass's
 * onPermissionGranted with GALLERY_PERMISSION or CAMERA_PERMISSION. It also keeps fileUri in the
 * saved state.
 */
package com.eldevo.facilities

import android.Manifest
import android.net.Uri
import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import com.ixdeZo.GalleryPicker
import com.eldevo.facilities.extensions.hasPermissionOf
import com.eldevo.facilities.utils.showDialogIfPermissionDenied

abstract class MediaPermissionsBaseFragment : Fragment() {

    /**
     * Holds the output Uri of a pending camera capture. It is set just before the capture intent
     * starts and cleared once the result has been passed on; it is kept in the saved state, so it
     * survives a recreation while the camera is open.
     */
    protected var fileUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores fileUri only when the key was saved; otherwise the field keeps its current
        // value.
        savedInstanceState?.getParcelable<Uri>("fileUri")?.let { fileUri = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key is written only when a capture is pending, which matches the null check on
        // restore.
        fileUri?.let { outState.putParcelable("fileUri", it) }
    }

    /**
     * Capturing needs both the camera and storage permissions. If neither is missing,
     * onPermissionGranted runs at once with no system dialog. Otherwise only the missing ones are
     * requested.
     */
    fun launchCameraWithPermissionIfNotAvailable() {
        val list: MutableList<String> = arrayListOf()
        if (!hasCameraAccessPermission()) {
            list.add(DEVICE_CAMERA_PERMISSION)
        }
        if (!hasStorageAccessPermission()) {
            list.add(STORAGE_PERMISSION)
        }

        if (list.isNotEmpty()) {
            requestPermissions(list.toTypedArray(), CAMERA_PERMISSION)
        } else {
            onPermissionGranted(CAMERA_PERMISSION)
        }
    }

    fun launchGalleryWithPermissionIfNotAvailable() {
        if (!hasStorageAccessPermission()) {
            requestPermissions(arrayOf(STORAGE_PERMISSION), GALLERY_PERMISSION)
        } else {
            onPermissionGranted(GALLERY_PERMISSION)
        }
    }

    /**
     * Returns false while the fragment is detached, so it then counts as lacking the permission.
     */
    private fun hasStorageAccessPermission() =
        activity?.let { it.hasPermissionOf(STORAGE_PERMISSION) } ?: false

    private fun hasCameraAccessPermission() =
        activity?.let { it.hasPermissionOf(DEVICE_CAMERA_PERMISSION) } ?: false

    @CallSuper
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each branch re-checks the live permission state rather than reading grantResults before
        // it calls onPermissionGranted.
        when (requestCode) {
            GALLERY_PERMISSION -> {
                // Whatever the grant result, a GalleryPicker is set up with PICKER_REQUEST_CODE,
                // the package name and this fragment, and showPermission is called.
                GalleryPicker()
                    .requestCode(PICKER_REQUEST_CODE)
                    .withPackage(requireContext().packageName)
                    .withFragment(this)
                    .showPermission()
                if (hasStorageAccessPermission()) {
                    onPermissionGranted(GALLERY_PERMISSION)
                }
            }
            CAMERA_PERMISSION -> {
                activity?.let {
                    // Passes the permissions and results so the activity can show the permission
                    // message for a denial.
                    it.showDialogIfPermissionDenied(permissions,
                        grantResults,
                        resources.getString(R.string.permission_messege))
                }
                if (hasStorageAccessPermission() && hasCameraAccessPermission()) {
                    onPermissionGranted(CAMERA_PERMISSION)
                }
            }
        }
    }

    abstract fun onPermissionGranted(permission: Int)

    companion object {
        // These request codes go to requestPermissions and come back to onPermissionGranted, where
        // subclasses branch on them.
        const val GALLERY_PERMISSION = 1
        const val CAMERA_PERMISSION = 2
        private const val DEVICE_CAMERA_PERMISSION = Manifest.permission.CAMERA
        private const val STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE
        const val PICKER_LIMIT = 10
        const val PICKER_REQUEST_CODE = 30
    }

}
