/*
 * Shows one inspection problem's details (selected actions, a free-text note and photo
 * attachments), lets the user edit them and hands loading and saving to a presenter that calls
 * back through the View contract. onViewCreated reads the arguments, builds the presenter and asks
 * it to load each section, and the presenter answers through the set* methods here. New photos
 * arrive through the attachment grid, the add-photo dialog, a permission check and an activity
 * result, and each result is passed to the presenter. Saving gathers the actions, the trimmed
 * note, the attachments and the connectivity state for the presenter, which then reports back
 * through the host listener or by finishing the activity.
 */
package com.eldevo.facilities.screens.inspection_redesign.problemdetails.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.ixdeZo.GalleryPicker
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.MediaPermissionsBaseFragment
import com.eldevo.facilities.R
import com.eldevo.facilities.adapters.InspectionSelectedActionAdapter
import com.eldevo.facilities.adapters.NewInspectionProblemDetailsAttachmentAdapter
import com.eldevo.facilities.dialogs.AddAPhotoDialog
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.inspections.ModelInspectionAction
import com.eldevo.facilities.screens.BaseActivity
import com.eldevo.facilities.screens.inspection_redesign.NewInspectionOverViewActivity
import com.eldevo.facilities.screens.inspection_redesign.problemdetails.NewInspectionProblemDetailsActivity
import com.eldevo.facilities.screens.inspection_redesign.problemdetails.attachmentdetails.NewInspectionAttachmentDetailsActivity
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.closeKeyBoard
import com.eldevo.facilities.utils.getOutputMediaFile
import com.eldevo.facilities.utils.getOutputMediaFileUri
import com.eldevo.facilities.utils.hideKeyboard
import com.eldevo.facilities.utils.showKeyboard
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.android.synthetic.main.fragment_inspection_problem_details.*
import java.io.File

/**
 * Acts as the presenter's view, as the click listener for the attachment grid and as the listener
 * for the add-photo dialog.
 */
class InspectionProblemDetailsFragment :
    MediaPermissionsBaseFragment(), NewInspectionProblemDetailsContract.View,
    NewInspectionProblemDetailsAttachmentAdapter.OnAttachmentSectionItemClickedListener,
    AddAPhotoDialog.OnAddAPhotoDialogClickListener {
    /**
     * Stays 0 until arguments are read, and becomes -1 when the arguments lack the "id" key.
     */
    private var inspectionLocationProblemId = 0
    /**
     * Passed both to the presenter and to the attachment adapter, and read-only mode additionally
     * dims and locks the form.
     */
    private var isInReadOnlyMode = false

    private lateinit var newInspectionProblemDetailsAttachmentAdapter: NewInspectionProblemDetailsAttachmentAdapter
    private lateinit var presenter: NewInspectionProblemDetailsContract.Presenter

    private lateinit var actionAdapter: InspectionSelectedActionAdapter

    /**
     * The host must assign this before the presenter calls setLocationAndProblemName or
     * onSaveCompleteAndNavigationClick, otherwise accessing it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var inspectionProblemDetailsListener: InspectionProblemDetailsListener

    interface InspectionProblemDetailsListener {
        fun setInspectionLocationAndProblemName(locationAndProblemName: String)
        fun onSaveButtonClick()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_inspection_problem_details, container, false)
        return view
    }

    /**
     * Arguments are read first because the presenter constructor takes the id and the read-only
     * flag by value. setReadOnlyMode comes last, and showViewsForReadOnlyMode uses actionAdapter,
     * which exists only once setSelectedActionList has run.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getAndSetArguments()

        presenter = NewInspectionProblemDetailsPresenterImpl(this,
            inspectionLocationProblemId,
            isInReadOnlyMode,
            NewInspectionProblemDetailsRepositoryImpl()
        )
        presenter.setUpInitialUi()

        presenter.loadInspectionProblemDetails()
        presenter.loadProblemName()
        presenter.loadActions()
        presenter.loadNote()
        presenter.loadAttachments()
        presenter.setReadOnlyMode()
    }



    /**
     * With no arguments bundle the fields keep their defaults of 0 and false.
     */
    private fun getAndSetArguments() {
        arguments?.let {
            inspectionLocationProblemId = it.getInt("id", -1)
            isInReadOnlyMode = it.getBoolean("inspectionReadOnlyMode")
        }
    }


    /**
     * Each touch listener returns false, so after closing the keyboard the touch still reaches
     * normal scrolling and click handling. performClick is called to keep click semantics for
     * accessibility.
     */
    override fun setUpInitialUi() {
        btnSaveAndComplete.setOnClickListener { onSaveAndCompleteClick() }

        // Touching outside the note field closes the keyboard
        scInspectionProblemDetails.setOnTouchListener { view,_ ->
            activity?.let {
                it.closeKeyBoard(scInspectionProblemDetails.windowToken)
            }
            view.performClick()
            return@setOnTouchListener false
        }

        rvSelectedActions.setOnTouchListener { view,_ ->
            activity?.let {
                it.closeKeyBoard(scInspectionProblemDetails.windowToken)
            }
            view.performClick()
            return@setOnTouchListener false
        }

        rvInspectionProblemAttachments.setOnTouchListener { view,_ ->
            activity?.let {
                it.closeKeyBoard(scInspectionProblemDetails.windowToken)
            }
            view.performClick()
            return@setOnTouchListener false
        }

        // Lets the note's text scroll inside the field itself.
        etNote?.movementMethod = ScrollingMovementMethod()

        // Let the note scroll on its own instead of the surrounding scroll view
        etNote?.setOnTouchListener { _, _ ->
            etNote.isCursorVisible = true
            // Stops the parent scroll view from taking over the drag while the note is being
            // touched.
            etNote.parent.requestDisallowInterceptTouchEvent(true)
            etNote.showKeyboard(requireContext())
            return@setOnTouchListener false
        }

        // Losing focus, for example after a touch elsewhere closes the keyboard, also hides the
        // keyboard from the note.
        etNote?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                etNote.hideKeyboard()
            }
        }

    }


    override fun setLocationAndProblemName(locationAndProblemName: String) {
        inspectionProblemDetailsListener.setInspectionLocationAndProblemName(locationAndProblemName)
    }

    /**
     * Each call builds a new adapter and drops the old one. Row direction with wrapping makes the
     * action items flow onto the next line when a row is full.
     */
    override fun setSelectedActionList(actionList: List<ModelInspectionAction>) {
        val layoutManager = FlexboxLayoutManager(activity)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.flexWrap = FlexWrap.WRAP
        rvSelectedActions.layoutManager = layoutManager
        actionAdapter = InspectionSelectedActionAdapter(actionList)
        rvSelectedActions.adapter = actionAdapter
    }

    override fun setSelectActionVisible(isVisible: Boolean) {
        groupAction.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The cursor stays hidden until the note's touch listener shows it again.
     */
    override fun setInspectionProblemNote(note: String) {
        etNote.setText(note)
        etNote.isCursorVisible = false
    }

    /**
     * Shows attachments in a grid of three columns with this fragment as the click listener, and
     * the host activity must be a BaseActivity or the cast throws.
     */
    override fun setAttachmentSection(attachmentList:  ArrayList<ModelAttachment>, isInReadOnlyMode:Boolean)  {
        rvInspectionProblemAttachments.layoutManager = GridLayoutManager(activity, 3)
            newInspectionProblemDetailsAttachmentAdapter =
            NewInspectionProblemDetailsAttachmentAdapter(
                activity as BaseActivity,
                attachmentList,
                isInReadOnlyMode,
                this
            )
        rvInspectionProblemAttachments.adapter = newInspectionProblemDetailsAttachmentAdapter
    }

    /**
     * A null keyListener blocks typing, and clearing the touch and click listeners stops the note
     * from showing the keyboard or the cursor.
     */
    override fun showViewsForReadOnlyMode() {
        btnSaveAndComplete.isEnabled = false
        btnSaveAndComplete.alpha = 0.3f
        etNote.alpha = 0.3f
        etNote.keyListener = null

        etNote.isFocusable = true
        etNote.setOnTouchListener(null)
        etNote.setOnClickListener(null)
        actionAdapter.setIsClickable(false)
    }

    override fun onAddAPhotoClicked() {
        val dialog = AddAPhotoDialog(activity as BaseActivity, this)
        dialog.show()
    }

    override fun onAttachmentClicked(
        position: Int,
        inspectionReadOnlyMode: Boolean,
        attachment: ModelAttachment
    ) {
        openInspectionProblemAttachmentDetailsActivity(
            position,
            inspectionReadOnlyMode,
            attachment
        )
    }

    override fun onGalleryClicked() {
        launchGalleryWithPermissionIfNotAvailable()
    }

    override fun onCameraClicked() {
        launchCameraWithPermissionIfNotAvailable()
    }

    /**
     * Value 1 opens GalleryPicker for up to 10 images under request code 30, and value 2 starts
     * the camera under request code 2.
     */
    override fun onPermissionGranted(permission: Int) {
        if (permission == 1) {
            GalleryPicker()
                .limit(10).requestCode(30)
                .withFragment(this)
                .show()
        } else if (permission == 2) {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val mediaFile = context?.let { it.getOutputMediaFile(1) }
            // The camera writes the photo to this Uri, so it is kept in fileUri and read back when
            // the result arrives.
            fileUri = context?.let { it.getOutputMediaFileUri(mediaFile!!) }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            startActivityForResult(cameraIntent, 2)
        }

    }

    /**
     * Request codes match the launches: 2 is the camera, 30 the gallery picker and 101 the
     * attachment details screen. The presenter checks skip results that arrive before
     * onViewCreated has assigned it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            2 -> {
                if (resultCode == Activity.RESULT_OK && fileUri != null) {
                    if (isPresenterInitialized()) {
                        presenter.addAttachment(fileUri.toString())
                    }
                    // Cleared after use so a later camera result cannot add the same photo a
                    // second time.
                    fileUri = null
                }
            }
            30 -> {
                val selectedImages = data?.extras?.getStringArray("images")
                if (selectedImages != null && selectedImages.isNotEmpty()) {
                    val imageList = ArrayList<Uri>()
                    for (item in selectedImages) {
                        imageList.add(Uri.fromFile(File(item)))
                    }
                    if (isPresenterInitialized()) {
                        presenter.saveAttachmentsFromGallery(imageList)
                    }
                }
            }
            101 -> {
                // Attachment was deleted on the details screen
                if (resultCode == 102) {
                    if (data != null)
                        if (isPresenterInitialized()) {
                            presenter.deleteAttachmentUsingPosition(
                                data.getIntExtra(
                                    "position",
                                    -1
                                )
                            )
                        }
                }
            }
        }

    }

    private fun openInspectionProblemAttachmentDetailsActivity(
        position: Int,
        inspectionReadOnlyMode: Boolean,
        attachment: ModelAttachment
    ) {
        // Started through this fragment's startActivityForResult, so the result comes back to this
        // fragment's onActivityResult under code 101.
        val intent = Intent(EFApplication.currentActivityContext, NewInspectionAttachmentDetailsActivity::class.java)
        intent.putExtra("position", position)
        intent.putExtra("attachments", attachment)

        intent.putExtra("inspectionReadOnlyMode", inspectionReadOnlyMode)
        startActivityForResult(
            intent,
            101
        )
    }

    /**
     * Runs only once the grid adapter exists. It redraws the grid and also notifies the overview
     * screen's attachment observers.
     */
    override fun updateAndNotifyAttachments() {
        if (isAttachmentsAdapterIsInitialized()) {
            newInspectionProblemDetailsAttachmentAdapter.notifyDataSetChanged()
            NewInspectionOverViewActivity.notifyAttachmentObservers()
        }
    }

    override fun sendExceptionToCrashlytics(message: String) {
        FirebaseCrashlytics.getInstance().recordException(Exception(message))
    }

    override fun goToBackScreen() {
        activity?.finish()
    }

    /**
     * Does nothing until the presenter exists. The note is trimmed and becomes "" when the text is
     * null, and connectivity is checked at the moment of the click.
     */
    fun onSaveAndCompleteClick() {
        if (isPresenterInitialized()) {
            if (isActionsAdapterIsInitialized()) {
                // The adapter's list is cast to ArrayList for the presenter, and this step is
                // skipped when no action list has been shown.
                presenter.updateActionList(actionAdapter.actionList as ArrayList<ModelInspectionAction>)
            }
            val note = etNote.text?.toString()?.trim() ?: ""
            val savedAttachmentList = newInspectionProblemDetailsAttachmentAdapter.getAttachmentList()
            presenter.onSaveAndCompleteClick(
                note,
                savedAttachmentList,
                activity!!.checkInternetConnection())
        }
    }

    override fun getStringResource(stringResourceId: Int): String {
        return getString(stringResourceId)
    }

    override fun showError(message: String) {
        tvErrorLabel.visibility = View.VISIBLE
        tvErrorLabel.text = message
    }

    /**
     * The isInitialized checks let callers avoid UninitializedPropertyAccessException on these
     * lateinit fields.
     */
    private fun isPresenterInitialized() = ::presenter.isInitialized

    private fun isActionsAdapterIsInitialized() = ::actionAdapter.isInitialized

    private fun isAttachmentsAdapterIsInitialized() = ::newInspectionProblemDetailsAttachmentAdapter.isInitialized

    /**
     * Does nothing unless the host is NewInspectionProblemDetailsActivity.
     */
    override fun showLoading(isShow: Boolean) {
        (activity as? NewInspectionProblemDetailsActivity)?.showLoading(isShow)
    }

    override fun onSaveCompleteAndNavigationClick() {
        inspectionProblemDetailsListener.onSaveButtonClick()
    }

    /**
     * Throws if called while the fragment is detached, since activity is null then.
     */
    override fun hasInternetConnection(): Boolean {
        return activity!!.checkInternetConnection()
    }
}
