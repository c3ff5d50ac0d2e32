/*
 * Shows one inspection problem's name, selected actions, note and photo attachments, lets the user
 * add photos from the camera or gallery, and sends edits through
 * InspectionProblemDetailsViewModel. onCreate reads the problem id and read-only flag from the
 * intent, builds the views, registers observers and then starts the load, and each LiveData
 * callback fills one section of the screen. Saving collects the note, the action adapter's list
 * and the attachment adapter's list, shows a loader and hands them to the view model. The view
 * model then either signals a finish or a validation error. Camera and gallery flows first check
 * runtime permissions, and their results come back through onActivityResult by request code.
 */
package com.eldevo.facilities.screens.inspection_redesign.problemdetails.mvvm

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.method.ScrollingMovementMethod
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.ixdeZo.GalleryPicker
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.InspectionSelectedActionAdapter
import com.eldevo.facilities.adapters.NewInspectionProblemDetailsAttachmentAdapter
import com.eldevo.facilities.dialogs.AddAPhotoDialog
import com.eldevo.facilities.dialogs.EFCircularLoaderDialog
import com.eldevo.facilities.extensions.hasPermissionOf
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.inspections.ModelInspectionAction
import com.eldevo.facilities.screens.inspection_redesign.NewInspectionOverViewActivity
import com.eldevo.facilities.screens.inspection_redesign.problemdetails.attachmentdetails.NewInspectionAttachmentDetailsActivity
import com.eldevo.facilities.ui.BlurringView
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.closeKeyBoard
import com.eldevo.facilities.utils.getOutputMediaFile
import com.eldevo.facilities.utils.getOutputMediaFileUri
import com.eldevo.facilities.utils.hideKeyboard
import com.eldevo.facilities.utils.showDialogIfPermissionDenied
import com.eldevo.facilities.utils.showKeyboard
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.activity_inspection_problem_details.*
import java.io.File

@AndroidEntryPoint
class InspectionProblemDetailsActivity : Hilt_InspectionProblemDetailsActivity(),
    NewInspectionProblemDetailsAttachmentAdapter.OnAttachmentSectionItemClickedListener,
    AddAPhotoDialog.OnAddAPhotoDialogClickListener {

    /**
     * Scoped to this activity by viewModels(), so it outlives configuration changes while the
     * views are rebuilt.
     */
    private val viewModel: InspectionProblemDetailsViewModel by viewModels()
    /**
     * Falls back to 0 when the intent has no "id"; used both for loading and for the save call.
     */
    private var inspectionLocationProblemId: Int = 0
    /**
     * When true, the save button and note editing are disabled, and the home arrow only closes the
     * screen.
     */
    private var readOnlyMode: Boolean = false
    /**
     * Replaced with a new adapter on every attachmentLiveData emission; its list is what a save
     * sends.
     */
    lateinit var newInspectionProblemDetailsAttachmentAdapter: NewInspectionProblemDetailsAttachmentAdapter
    /**
     * Assigned only when a non-empty action list arrives, so readers guard it with
     * isActionsAdapterIsInitialized.
     */
    lateinit var actionAdapter: InspectionSelectedActionAdapter
    private lateinit var circularProgressDialog: EFCircularLoaderDialog

    companion object {
        /**
         * Request code under which GalleryPicker returns the picked image paths to
         * onActivityResult.
         */
        const val PICKER_REQUEST_CODE: Int = 30
        const val GALLERY_PERMISSION = 1
        /**
         * Used as the permission request code and also as the request code of the camera capture
         * activity.
         */
        const val CAMERA_PERMISSION = 2
        private const val DEVICE_CAMERA_PERMISSION = Manifest.permission.CAMERA
        private const val STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE
        /**
         * Upper bound on how many images one gallery pick may return.
         */
        const val PICKER_LIMIT: Int = 10
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inspection_problem_details)
        inspectionLocationProblemId = intent.getIntExtra("id", 0)
        readOnlyMode = intent.getBooleanExtra(
            "inspectionReadOnlyMode",
            readOnlyMode
        )
        // Views are set up before observers are registered, since every observer writes into them.
        initUi()
        setObserver()
        viewModel.loadInspectionProblemDetails(inspectionLocationProblemId, readOnlyMode)
    }

    private fun setObserver() {
        viewModel.problemNameLiveData.observe(this, Observer {
            setInspectionLocationAndProblemName(it)
        })
        viewModel.actionListLiveData.observe(this, Observer {
            setSelectedActionList(it)
        })
        viewModel.noteLiveData.observe(this, Observer {
            setInspectionProblemNote(it)
        })
        // The emitted value is ignored: any emission switches the screen to read-only.
        viewModel.readOnlyLiveData.observe(this, Observer {
            showViewsForReadOnlyMode()
        })
        // Only re-renders the list the current adapter already holds and tells the overview
        // screen.
        viewModel.refreshAdapterForAttachmentsLiveData.observe(this, Observer {
            updateAndNotifyAttachments()
        })
        viewModel.attachmentLiveData.observe(this, Observer {
            setAttachmentSection(it.first, it.second)
        })
        // The save was accepted, so the loader is hidden and the screen closes with RESULT_OK.
        viewModel.finishLoadingAndSaveFinishedLiveData.observe(this, Observer {
            showLoading(false)
            onSaveButtonClick()
        })
        // The flag picks which of two validation messages is shown; nothing here hides the label
        // again afterwards.
        viewModel.showErrorForPhotosOrActionsLiveData.observe(this, Observer {
            showLoading(false)
            if (it)
                showError(getString(R.string.require_photo_location_problem_actions))
            else
                showError(getString(R.string.require_photo_location_problem))
        })
    }

    private fun initUi() {
        setSupportActionBar(toolBar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The loader blurs the scroll container through blurringView while a save is in progress.
        circularProgressDialog = EFCircularLoaderDialog(
            this, scInspectionProblemDetails, blurringView as BlurringView,
            EFConstants.LoaderType.RED
        )
        btnSaveAndComplete.setOnClickListener {
            sendUpdatedDataToServer()
        }
        // Touching the scroll area or either list closes the keyboard; returning false leaves
        // scrolling and clicks to the view's own handling.
        scInspectionProblemDetails.setOnTouchListener { view, _ ->
            this.closeKeyBoard(scInspectionProblemDetails.windowToken)
            view.performClick()
            false
        }
        rvSelectedActions.setOnTouchListener { view, _ ->
            this.closeKeyBoard(scInspectionProblemDetails.windowToken)
            view.performClick()
            false
        }
        rvInspectionProblemAttachments.setOnTouchListener { view, _ ->
            this.closeKeyBoard(scInspectionProblemDetails.windowToken)
            view.performClick()
            false
        }

        // Lets the note scroll its own text, and requestDisallowInterceptTouchEvent stops the
        // outer scroll view from taking that gesture.
        etNote?.movementMethod = ScrollingMovementMethod()
        etNote?.setOnTouchListener { _, _ ->
            etNote.isCursorVisible = true
            etNote.parent.requestDisallowInterceptTouchEvent(true)
            etNote.showKeyboard(this)
            false
        }
        etNote?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) etNote.hideKeyboard()
        }
    }

    /**
     * In edit mode the home arrow saves instead of closing; the screen closes only after the view
     * model reports success. Every menu item is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (readOnlyMode)
                    finish()
                else
                    sendUpdatedDataToServer()
            }
        }
        return true
    }

    private fun sendUpdatedDataToServer() {
        val note = etNote.text.toString()
        // With no action list shown, an empty list is sent.
        val actionList =
            if (isActionsAdapterIsInitialized()) actionAdapter.actionList as ArrayList<ModelInspectionAction> else arrayListOf()
        val attachmentList = newInspectionProblemDetailsAttachmentAdapter.getAttachmentList()
        // The loader is hidden again by either the finish observer or the error observer.
        showLoading(true)
        viewModel.onSaveAndCompleteClick(
            note,
            attachmentList,
            actionList,
            this.checkInternetConnection(),
            inspectionLocationProblemId
        )
    }

    fun showLoading(isShow: Boolean) {
        if (::circularProgressDialog.isInitialized) {
            if (isShow) {
                circularProgressDialog.show()
            } else {
                circularProgressDialog.dismiss()
            }
        }
    }

    private fun setInspectionLocationAndProblemName(locationAndProblemName: String) {
        tvInspectionLocationAndProblemName.text = locationAndProblemName
    }

    fun setSelectedActionList(actionList: List<ModelInspectionAction>) {
        // An empty list hides the whole action group and leaves actionAdapter unassigned.
        if (actionList.isEmpty()) groupAction.visibility = View.GONE
        else {
            // Rows wrap, so action items flow across as many lines as needed.
            val flexboxLayoutManager = FlexboxLayoutManager(this)
            flexboxLayoutManager.flexDirection = FlexDirection.ROW
            flexboxLayoutManager.flexWrap = FlexWrap.WRAP
            rvSelectedActions.layoutManager = flexboxLayoutManager
            actionAdapter = InspectionSelectedActionAdapter(actionList)
            rvSelectedActions.adapter = actionAdapter
        }
    }

    fun setInspectionProblemNote(note: String) {
        etNote.setText(note)
        // The cursor stays hidden until the note is touched, whose listener turns it back on.
        etNote.isCursorVisible = false
    }

    fun showViewsForReadOnlyMode() {
        btnSaveAndComplete.isEnabled = false
        btnSaveAndComplete.alpha = 0.3f
        etNote.alpha = 0.3f
        // Without a key listener the text cannot be typed into, and removing the touch listener
        // keeps the keyboard from opening.
        etNote.keyListener = null
        etNote.isFocusable = true
        etNote.setOnTouchListener(null)
        etNote.setOnClickListener(null)
        if (isActionsAdapterIsInitialized()) actionAdapter.setIsClickable(false)
    }

    private fun setAttachmentSection(
        attachmentList: ArrayList<ModelAttachment>,
        isInReadOnlyMode: Boolean
    ) {
        // Three-column grid; the adapter gets this activity as its click listener for adding
        // photos and opening attachments.
        rvInspectionProblemAttachments.layoutManager =
            GridLayoutManager(this, 3)
        newInspectionProblemDetailsAttachmentAdapter =
            NewInspectionProblemDetailsAttachmentAdapter(
                this, attachmentList, isInReadOnlyMode, this
            )
        rvInspectionProblemAttachments.adapter =
            newInspectionProblemDetailsAttachmentAdapter
    }

    override fun onAddAPhotoClicked() {
        AddAPhotoDialog(this, this).show()
    }

    override fun onAttachmentClicked(
        position: Int,
        inspectionReadOnlyMode: Boolean,
        attachment: ModelAttachment
    ) {
        openInspectionProblemAttachmentDetailsActivity(position, inspectionReadOnlyMode, attachment)
    }

    private fun openInspectionProblemAttachmentDetailsActivity(
        position: Int,
        inspectionReadOnlyMode: Boolean,
        attachment: ModelAttachment
    ) {
        // Built from EFApplication.currentActivityContext rather than this activity.
        val intent =
            Intent(
                EFApplication.currentActivityContext,
                NewInspectionAttachmentDetailsActivity::class.java
            )
        intent.putExtra("position", position)
        intent.putExtra("attachments", attachment)
        intent.putExtra("inspectionReadOnlyMode", inspectionReadOnlyMode)
        // Result code 101 comes back to onActivityResult, where result 102 carries the position to
        // delete.
        startActivityForResult(intent, 101)
    }

    /**
     * Does nothing before the attachment adapter exists; otherwise also notifies the overview
     * screen's attachment observers through a static call.
     */
    private fun updateAndNotifyAttachments() {
        if (isAttachmentsAdapterIsInitialized()) {
            newInspectionProblemDetailsAttachmentAdapter.notifyDataSetChanged()
            NewInspectionOverViewActivity.notifyAttachmentObservers()
        }
    }

    private fun isActionsAdapterIsInitialized() = ::actionAdapter.isInitialized

    private fun isAttachmentsAdapterIsInitialized() =
        ::newInspectionProblemDetailsAttachmentAdapter.isInitialized

    override fun onGalleryClicked() {
        launchGalleryWithPermissionIfNotAvailable()
    }

    override fun onCameraClicked() {
        launchCameraWithPermissionIfNotAvailable()
    }

    fun onPermissionGranted(permission: Int) {
        when (permission) {
            // Opens the picker for up to PICKER_LIMIT images, answered under PICKER_REQUEST_CODE.
            GALLERY_PERMISSION -> GalleryPicker().limit(PICKER_LIMIT)
                .requestCode(PICKER_REQUEST_CODE).withActivity(this).show()

            CAMERA_PERMISSION -> {
                val intent: Intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // media type 1 is an image file
                fileUri = this.getOutputMediaFileUri(this.getOutputMediaFile(1) ?: throw NullPointerException())
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                // The camera writes to EXTRA_OUTPUT and returns no image data, so fileUri is kept
                // in a field, and in the saved state, for onActivityResult.
                startActivityForResult(intent, CAMERA_PERMISSION)
            }
        }
    }

    /**
     * Requests only the missing permissions: with camera granted but storage not, only storage is
     * asked for under code 2; with both granted the camera starts at once.
     */
    private fun launchCameraWithPermissionIfNotAvailable() {
        val permissionArray = ArrayList<String>()
        if (!hasCameraAccessPermission()) permissionArray.add(DEVICE_CAMERA_PERMISSION)
        if (!hasStorageAccessPermission()) permissionArray.add(STORAGE_PERMISSION)
        if (permissionArray.isNotEmpty())
            requestPermissions(permissionArray.toTypedArray(), CAMERA_PERMISSION)
        else
            onPermissionGranted(CAMERA_PERMISSION)
    }

    /**
     * The gallery needs only storage permission.
     */
    private fun launchGalleryWithPermissionIfNotAvailable() {
        if (!hasStorageAccessPermission())
            requestPermissions(arrayOf(STORAGE_PERMISSION), GALLERY_PERMISSION)
        else
            onPermissionGranted(GALLERY_PERMISSION)
    }

    private fun hasStorageAccessPermission(): Boolean {
        return hasPermissionOf(STORAGE_PERMISSION)
    }

    private fun hasCameraAccessPermission(): Boolean {
        return hasPermissionOf(DEVICE_CAMERA_PERMISSION)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Neither branch reads grantResults to decide; each rechecks with hasPermissionOf and
        // launches only when everything needed is now held.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            GALLERY_PERMISSION -> {
                // GalleryPicker's showPermission runs on every gallery permission result, before
                // the grant check.
                GalleryPicker()
                    .requestCode(PICKER_REQUEST_CODE)
                    .withPackage(packageName)
                    .withActivity(this).showPermission()
                if (hasStorageAccessPermission()) onPermissionGranted(GALLERY_PERMISSION)

            }

            CAMERA_PERMISSION -> {
                // Shows R.string.permission_messege in a dialog for the permissions in this result
                // that were denied.
                this.showDialogIfPermissionDenied(permissions,
                    grantResults,
                    resources.getString(R.string.permission_messege))

                if (hasStorageAccessPermission() && hasCameraAccessPermission())
                    onPermissionGranted(CAMERA_PERMISSION)
            }
        }
    }

    fun showError(message: String) {
        tvErrorLabel.visibility = View.VISIBLE
        tvErrorLabel.text = message
    }

    fun onSaveButtonClick() {
        // Hands the launching intent back as the result data.
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Set just before the camera launch; saved and restored because the activity can be recreated
     * while the camera app is in front.
     */
    private var fileUri: Uri? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("fileUri", fileUri)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        fileUri = savedInstanceState.getParcelable("fileUri")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A cancelled capture leaves fileUri unchanged; after a success it is cleared so the
            // same photo is not added twice.
            CAMERA_PERMISSION -> if (resultCode == RESULT_OK && fileUri != null) {
                viewModel.addCameraAttachment(fileUri.toString(), this.checkInternetConnection())
                fileUri = null
            }

            PICKER_REQUEST_CODE -> {
                // The picker returns file paths under "images"; each becomes a file Uri, and a
                // null or empty array adds nothing.
                val photoPaths = data?.extras?.getStringArray("images")
                if (!photoPaths.isNullOrEmpty()) {
                    val uriList = ArrayList<Uri>()
                    for (temp in photoPaths) {
                        uriList.add(Uri.fromFile(File(temp)))
                    }
                    viewModel.saveAttachmentsFromGallery(uriList)
                }
            }
            // 102: the attachment was deleted on the details screen
            101 -> if (resultCode == 102 && data != null) {
                // A missing position arrives as -1.
                viewModel.deleteAttachmentUsingPosition(
                    data.getIntExtra("position", -1)
                )
            }
        }
    }
}
