/*
 * Shows a full-screen translucent loader dialog with a spinning circle while the caller's root
 * layout is hidden behind a blur view. onCreate inflates the layout, picks the circle drawable by
 * loader type and colors the status bar. Attaching to the window starts the blur and an endless
 * rotation, and detaching stops it and restores the root layout. showProgressDialog calls show or
 * dismiss, which trigger those attach and detach steps.
 */
package com.eldevo.facilities.dialogs

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.eldevo.facilities.R
import com.eldevo.facilities.ui.BlurringView
import com.eldevo.facilities.utils.EFConstants
import kotlinx.android.synthetic.main.dialog_layout_circular_loader.*

class EFCircularLoaderDialog(
    val activityContext: Context,
    val rootLayout: ViewGroup,
    var blurView: BlurringView,
    val loaderType: EFConstants.LoaderType
) :
    Dialog(activityContext, android.R.style.Theme_Translucent_NoTitleBar) {

    // Kept only while the dialog is attached, so onDetachedFromWindow can cancel the endlessly
    // repeating rotation; null otherwise.
    private var loaderAnimator: ObjectAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_layout_circular_loader)
        init(loaderType)
        window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        setStatusBarColor()
    }

    private fun init(loaderType: EFConstants.LoaderType) {

        // Every loader type other than WHITE gets the red circle.
        if (loaderType == EFConstants.LoaderType.WHITE) {
            txtCircularLoading.background = ContextCompat.getDrawable(activityContext, R.drawable.white_circle)
        } else {
            txtCircularLoading.background = ContextCompat.getDrawable(activityContext, R.drawable.red_circle)
        }
    }

    private fun setStatusBarColor() {
        window?.statusBarColor = ContextCompat.getColor(activityContext, R.color.colorPrimary)
    }

    private fun startAnimation() {
        blurView()
        txtCircularLoading.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        val animator = ObjectAnimator.ofFloat(txtCircularLoading, "rotation", 0f, 360f)
        // One full turn from 0 to 360 degrees takes 800 ms and repeats without end, at constant
        // speed because of the linear interpolator.
        animator.duration = 800
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.interpolator = LinearInterpolator()
        animator.start()
        loaderAnimator = animator
    }

    private fun blurView() {
        // The root layout is hidden and handed to the blur view as its source, then the blur view
        // is shown and redrawn; unBlurView reverses the two visibilities.
        rootLayout.visibility = View.INVISIBLE
        blurView.setBlurredView(rootLayout)
        blurView.visibility = View.VISIBLE
        blurView.invalidate()
    }

    private fun unBlurView() {
        rootLayout.visibility = View.VISIBLE
        blurView.visibility = View.INVISIBLE
    }

    // Detaching undoes what onAttachedToWindow set up, so each show and dismiss pair starts and
    // stops one animator.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        loaderAnimator?.cancel()
        loaderAnimator = null
        unBlurView()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation()
    }

    fun showProgressDialog(isShow: Boolean) {
        if (isShow) show() else dismiss()
    }

    // Back press is ignored while the loader is shown
    override fun onBackPressed() {

    }

}
