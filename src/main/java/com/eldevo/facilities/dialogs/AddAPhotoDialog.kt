/*
 * Bottom-anchored, titleless dialog that offers gallery, camera or cancel and reports the choice
 * to the listener given at construction. onCreate configures the window before setContentView,
 * hides the camera option when the device lists no cameras, then wires all three options to the
 * single onClick. That handler forwards camera or gallery taps to the listener and dismisses the
 * dialog after any tap.
 */
package com.eldevo.facilities.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import com.eldevo.facilities.R
import com.eldevo.facilities.ui.EFTextView

class AddAPhotoDialog(var activity: Activity, private val onAddAPhotoDialogClickListener: OnAddAPhotoDialogClickListener) : Dialog(activity),View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val win = this.window
        // requestFeature must be called before setContentView, which is why the window is set up
        // first.
        if(win != null) {
            win.requestFeature(Window.FEATURE_NO_TITLE)
            win.setGravity(Gravity.BOTTOM)
            win.setBackgroundDrawableResource(android.R.color.transparent)
        }
        setContentView(R.layout.layout_media_options)
        setCancelable(true)

        checkIfCamerasSupports()
        events()
    }

    private fun events(){
        findViewById<EFTextView>(R.id.txtGallery).setOnClickListener(this)
        findViewById<EFTextView>(R.id.txtCamera).setOnClickListener(this)
        findViewById<EFTextView>(R.id.txtCancel).setOnClickListener(this)
    }

    private fun checkIfCamerasSupports() {
        // If the camera service is unavailable the camera option stays visible; only an empty
        // camera id list hides it.
        val mgr = activity.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
        if(mgr!=null) {
            val ids = mgr.cameraIdList
            if (ids.isEmpty()) {
                findViewById<EFTextView>(R.id.txtCamera).visibility = View.GONE
            }
        }
    }

    interface OnAddAPhotoDialogClickListener{

        fun onGalleryClicked()
        fun onCameraClicked()
    }

    override fun onClick(view: View?) {

        // Cancel matches no branch, so it only reaches dismiss().
        when(view?.id){

            R.id.txtCamera -> onAddAPhotoDialogClickListener.onCameraClicked()

            R.id.txtGallery -> onAddAPhotoDialogClickListener.onGalleryClicked()
        }

        dismiss()
    }
}
