/*
 * Lets the user draw a signature for an inspection, or view one already stored, and hands the
 * drawn bitmap to the view model to save. onCreate reads the ids from the intent, wires the
 * buttons, subscribes to signatureLiveData and only then asks the view model for the existing
 * signature. Each result in signatureLiveData either toggles between the preview image and the
 * drawing pad or finishes the screen. The clear and accept buttons are kept in step with whichever
 * of the two views is showing.
 */
package com.eldevo.facilities.screens.inspection_redesign.signature

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import coil.api.load
import com.eldevo.facilities.R
import com.eldevo.facilities.screens.inspection_redesign.signature.viewmodel.InspectionSignatureViewModel
import com.eldevo.facilities.ui.EFBorderLessButton
import com.eldevo.facilities.ui.EFTextView
import com.eldevo.facilities.ui.signature.SignatureView
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class InspectionSignatureActivity : Hilt_InspectionSignatureActivity() {
    private val viewModel: InspectionSignatureViewModel by viewModels()
    /**
     * Each id stays 0 when the intent lacks its extra, and is passed as is to both the fetch and
     * the save calls.
     */
    var inspectionSignatureId: Int = 0
    var inspectionId: Int = 0
    var customerId: Int = 0

    override var layoutResourceId: Int = R.layout.activity_inspection_signature

    var imagePath: String? = null

    override fun onCreate() {
        // The ids must be read here, before getSignature runs below, because the fetch uses
        // inspectionId and inspectionSignatureId.
        intent?.let {
            inspectionSignatureId = it.getIntExtra("inspectionSignatureId", 0)
            inspectionId = it.getIntExtra("inspectionId", 0)
            customerId = it.getIntExtra("customerId", 0)
        }
        findViewById<TextView>(R.id.btnClearSignature).setOnClickListener {

            val isPreviewShown = findViewById<AppCompatImageView>(R.id.signatureImageView).isVisible

            // Hiding the preview also makes the pad visible, so clearing always leaves an empty,
            // visible drawing pad.
            if (isPreviewShown) {
                hideSignaturePreviewImage()
            }
            findViewById<SignatureView>(R.id.signatureView).clearCanvas()
            it.visibility = View.GONE
            // Accept stays disabled until the pad reports a new stroke through the init callback
            // below.
            findViewById<EFBorderLessButton>(R.id.btnAcceptSignature).isEnabled = false
        }

        findViewById<EFBorderLessButton>(R.id.btnAcceptSignature).setOnClickListener {
            // The save result is not returned here; it arrives later through signatureLiveData and
            // is handled in setObserver.
            viewModel.saveSignature(findViewById<SignatureView>(R.id.signatureView).signatureBitmap, inspectionSignatureId, inspectionId, customerId)
        }
        findViewById<AppCompatImageView>(R.id.signatureImageView).setOnClickListener {
            it.visibility = View.GONE
            findViewById<SignatureView>(R.id.signatureView).apply {
                visibility = View.VISIBLE
                clearCanvas()
            }
        }

        val title = getString(R.string.resident_signatures)
        setScreenTitle(title)
        findViewById<Toolbar>(R.id.toolBar).setNavigationOnClickListener {
            finish()
        }
        // Only a true value changes anything; a false value leaves the buttons as they are.
        findViewById<SignatureView>(R.id.signatureView).setSignatureInitCallback {
            if (it) {
                findViewById<TextView>(R.id.btnClearSignature).visibility = View.VISIBLE
                findViewById<EFBorderLessButton>(R.id.btnAcceptSignature).isEnabled = true
            }
        }
        // The observer is attached before the fetch is requested.
        setObserver()
        getSignature()
    }

    private fun getSignature() {
        viewModel.fetchInspectionSignature(inspectionId, inspectionSignatureId)
    }

    private fun setObserver() {
        viewModel.signatureLiveData.observe(this) {
            // A save success finishes with RESULT_OK, a save error finishes with no result set,
            // and a fetch shows the stored image or, on failure, the empty pad.
            when (it) {
                is InspectionSignatureViewModel.SignatureOperation.SaveSignatureToFileSuccess -> {
                    setResultAndGotoBackScreen()
                }
                is InspectionSignatureViewModel.SignatureOperation.SaveSignatureToFileError -> {
                    goToBackScreen()
                }
                is InspectionSignatureViewModel.SignatureOperation.FetchSignatureSuccess -> {
                    showSignaturePreview(it.uri)
                }
                is InspectionSignatureViewModel.SignatureOperation.FetchSignatureToFailure -> {
                    showSignaturePreview()
                }
            }
        }
    }

    private fun setScreenTitle(title: String) {
        findViewById<EFTextView>(R.id.tvInspectionSignatureTitle).text = title
    }

    /**
     * Shows the stored signature image for the given uri,
     * or the empty drawing pad when uri is null.
     *
     * @param uri
     */
    private fun showSignaturePreview(uri: Uri? = null) {
        // With a uri the image view is shown and Coil loads the uri into it; with null the pad is
        // shown with a cleared canvas.
        uri?.let {
            showSignaturePreviewImage()

            findViewById<ImageView>(R.id.signatureImageView)
                .load(uri)
        } ?: run {
            hideSignaturePreviewImage()
            findViewById<SignatureView>(R.id.signatureView).clearCanvas()
        }
    }

    private fun goToBackScreen() {
        finish()
    }

    private fun setResultAndGotoBackScreen() {
        // The launching intent is handed back unchanged as the result data, so the caller receives
        // the same ids it sent.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun showSignaturePreviewImage() {
        findViewById<AppCompatImageView>(R.id.signatureImageView).visibility = View.VISIBLE
        findViewById<SignatureView>(R.id.signatureView).visibility = View.GONE
        findViewById<TextView>(R.id.btnClearSignature).visibility = View.VISIBLE
        // Accept is disabled while a stored signature is previewed, so that image cannot be saved
        // again without drawing a new one.
        findViewById<EFBorderLessButton>(R.id.btnAcceptSignature).isEnabled = false
    }

    private fun hideSignaturePreviewImage() {
        findViewById<AppCompatImageView>(R.id.signatureImageView).visibility = View.GONE
        findViewById<SignatureView>(R.id.signatureView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.btnClearSignature).visibility = View.GONE
        // Accept is disabled here as well; only the pad's init callback can enable it again.
        findViewById<EFBorderLessButton>(R.id.btnAcceptSignature).isEnabled = false
    }
}
