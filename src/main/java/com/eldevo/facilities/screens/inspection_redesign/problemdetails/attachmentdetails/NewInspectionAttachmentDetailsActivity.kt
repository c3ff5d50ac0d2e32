/*
 * Shows one inspection attachment's image full screen with pinch zoom and lets the user delete it,
 * acting as the view in a view–presenter–repository trio. onCreate reads the attachment, read-only
 * flag and position from the intent before building the presenter, which then calls back into
 * setUpInitialUi and setAttachment. A delete goes from the menu to the presenter, then to a
 * confirmation dialog, back to the presenter, and ends in
 * setResultAttachmentDeletedAndCloseScreen, which returns result code 102 with the position. The
 * isPresenterInitialized checks make menu, dialog and observer callbacks do nothing if the
 * presenter field was never assigned.
 */
package com.eldevo.facilities.screens.inspection_redesign.problemdetails.attachmentdetails

import android.annotation.SuppressLint
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import androidx.core.content.ContextCompat
import coil.api.load
import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.dialogs.CustomNativeAlertDialog
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.screens.inspection_redesign.NewInspectionOverViewActivity
import com.eldevo.facilities.screens.inspection_redesign.base.InspectionBaseActivity
import java.io.File

/**
 * Shows a single inspection attachment with pinch to zoom. It registers itself as
 * [NewInspectionOverViewActivity.AttachmentUpdatedObserver] so the image is reloaded
 * when the attachment gets updated.
 */
class NewInspectionAttachmentDetailsActivity : InspectionBaseActivity(),
    NewInspectionAttachmentDetailsContract.View, NewInspectionOverViewActivity.AttachmentUpdatedObserver {

    override var layoutResourceId: Int = R.layout.activity_inspection_problem_attachment_details
    private var inspectionReadOnlyMode: Boolean = false
    private lateinit var modelAttachment: ModelAttachment
    /**
     * -1 is the default when the intent has no position, and the presenter treats it as invalid
     * and closes the screen.
     */
    private var position: Int = -1
    private lateinit var presenter: NewInspectionAttachmentDetailsContract.Presenter

    override fun onCreate() {
        // Must run before the presenter is built, because the constructor reads the lateinit
        // modelAttachment.
        getAndSetIntentData()
        presenter = NewInspectionAttachmentDetailsPresenterImpl(
            this,
            modelAttachment,
            inspectionReadOnlyMode,
            position,
            NewInspectionAttachmentDetailsRepositoryImpl()
        )
        // Order matters: the observer is registered first, so an update that arrives while the
        // image loads still triggers a reload.
        presenter.setUpInitialUi()
        presenter.onLoadAttachment()
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, so the shared context points at this screen whenever it returns to
        // the foreground.
        EFApplication.currentActivityContext = this
    }

    override fun onDestroy() {
        // Unregisters even if no image ever loaded, which is the case the success callback never
        // reached.
        NewInspectionOverViewActivity.unRegisterAttachmentUpdatedObserver()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.attachment_details_top_menu, menu)
        menu?.findItem(R.id.menu_add_edit_note)?.isVisible = false
        // In read-only mode delete stays visible but can't be tapped, while the note item is
        // always hidden on this screen.
        if (isPresenterInitialized() && presenter.isInspectionOpenedInReadOnlyMode()) {
            menu?.findItem(R.id.menu_delete_attachment)?.isEnabled = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Both handled items return true, so the event is consumed even when there is no presenter
        // to forward it to.
        return when (item?.itemId) {
            android.R.id.home -> {
                if (isPresenterInitialized()) {
                    presenter.onBackPressed()
                }
                true
            }
            R.id.menu_delete_attachment -> {
                if (isPresenterInitialized()) {
                    presenter.onDeleteAttachmentClick()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun setUpInitialUi() {
        // While registered, onUpdate reloads the image when the attachment changes. The observer
        // is unregistered after the first successful load or when the screen is destroyed.
        NewInspectionOverViewActivity.registerAttachmentUpdatedObserver(attachmentUpdatedObserver = this)
        window?.statusBarColor =
            ContextCompat.getColor(this, R.color.black)
        setSupportActionBar(findViewById(R.id.toolbar))
    }

    override fun showDeleteAttachmentConfirmationDialog() {
        val dialog = CustomNativeAlertDialog(
            this,
            message = getString(R.string.delete_attachment_message),
            positiveButtonTitle = getString(R.string.yes),
            negativeButtonTitle = getString(R.string.no)
        )
        // Yes closes the dialog before asking the presenter to delete; No only closes it.
        dialog.positiveNegativeBtnListener = 
            object : CustomNativeAlertDialog.PositiveNegativeButtonClickListener {
                override fun onPositiveButtonClick() {
                    dialog.dismissDialog()
                    if (isPresenterInitialized()) {
                        presenter.deleteAttachment()
                    }
                }

                override fun onNegativeButtonClick() {
                    dialog.dismissDialog()
                }
            }
        
        dialog.showDialog()
    }

    override fun setAttachment(imagePath: String) {
        loadAttachmentOnImageView(imagePath)
    }

    override fun onUpdate() {
        if (isPresenterInitialized()) {
            presenter.onLoadAttachment()
        }
    }

    override fun goToBackScreen() {
        onBackPressed()
    }

    override fun setResultAttachmentDeletedAndCloseScreen(position: Int) {
        // The launching intent is reused as the result data, so the caller reads "position" from
        // it when it gets result code 102.
        intent.putExtra("position", position)
        setResult(102, intent)
        finish()
    }

    private fun getAndSetIntentData() {
        intent.apply {
            modelAttachment = getParcelableExtra("attachments")
            inspectionReadOnlyMode = getBooleanExtra("inspectionReadOnlyMode", false)
            position = getIntExtra("position", -1)
        }
    }

    fun isPresenterInitialized(): Boolean = ::presenter.isInitialized

    @SuppressLint("CheckResult")
    private fun loadAttachmentOnImageView(imagePath: String) {
        // Lazy, so the touch handler is created only when a load succeeds and onSuccess first
        // reads it.
        val imageMatrixTouchHandler by lazy {
            ImageMatrixTouchHandler(this).apply {
                setDoubleTapZoomFactor(0.0f)
                setDoubleTapZoomOutFactor(0.0f)
            }
        }

        val imageView: ImageView = findViewById(R.id.imgAttachmentInspectionProblem)
        val file = File(imagePath)
        imageView.load(file) {
            allowHardware(false)
            placeholder(R.drawable.camera)
            // A custom target takes over from Coil's default, so the success branch must set the
            // drawable itself, then attach zoom and unregister the observer so later updates stop
            // reloading.
            target(
                onSuccess = {
                    imageView.setImageDrawable(it)
                    imageView.setOnTouchListener(imageMatrixTouchHandler)
                    NewInspectionOverViewActivity.unRegisterAttachmentUpdatedObserver()
                }
            )
        }
    }
}
