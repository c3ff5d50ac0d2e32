/*
 * Mediates the attachment-details screen: it loads the attachment's local image, note and
 * resident-visibility flag into the View, and applies edits to the same ModelAttachment instance.
 * It then hands that instance back through setResultAttachmentEditedAndCloseScreen as either an
 * edit or a delete. There is no separate edit buffer, because setUserEnteredNote writes fileNote
 * straight onto the attachment, so a later save carries it. Construction and each load, save,
 * delete and note read end with the validity check. When the attachment is null or position is -1,
 * that check records a Crashlytics exception and closes the screen.
 */
package com.eldevo.facilities.screens.createworkorder.createworkorderproblem.attachmentdetails

import com.eldevo.facilities.extensions.boolToInt
import com.eldevo.facilities.extensions.trueOrFalse
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.utils.deleteImageFileFromLocalDirectory
import com.eldevo.facilities.utils.isFileExistInLocalDirectory
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * isWorkOrderHasResident decides whether the visible-to-resident toggle is shown at all. position
 * -1 is treated as invalid by the check below.
 */
class CreateWorkOrderAttachmentDetailsPresenterImpl(private val view: CreateWorkOrderAttachmentDetailsContract.View,
                                                    private val modelAttachment: ModelAttachment?, private val isWorkOrderHasResident: Boolean,
                                                    private val position: Int) :
    CreateWorkOrderAttachmentDetailsContract.Presenter {

    /**
     * Running the check at construction means goToBackScreen can be called before setUpInitialUi
     * ever reaches the View.
     */
    init {
        informUsAndCloseScreenIfInvalid()
    }

    override fun setUpInitialUi() {
        view.setUpInitialUi()
    }

    override fun loadAttachment() {
        modelAttachment?.let {
            // The attachment's fileAssociationId, as text, names the local image. The helper
            // yields an existence flag and a path, and the image view is only set when the file
            // exists.
            val (isImagePresent, imagePath) = it.fileAssociationId.toString()
                .isFileExistInLocalDirectory()
            if (isImagePresent) {
                view.setAttachment(imagePath)
            }
        }
        informUsAndCloseScreenIfInvalid()
    }

    override fun loadNote() {
        modelAttachment?.let {
            it.fileNote?.let { note ->
                view.setNote(note)
            }
        }
        informUsAndCloseScreenIfInvalid()
    }

    override fun loadVisibleToResident() {
        view.showAttachmentVisibleToResidentView(isWorkOrderHasResident)
        if(isWorkOrderHasResident){
            // The stored flag is held as a number (save writes it with boolToInt), so trueOrFalse
            // turns it into the toggle's Boolean.
            view.setAttachmentVisibleToResidentToView(modelAttachment?.attachmentVisibleToResident.trueOrFalse())
        }
    }

    override fun onDeleteAttachmentClick() {
        view.showDeleteAttachmentConfirmationDialog()
    }

    override fun onBackPressed() {
        view.goToBackScreen()
    }

    override fun onSaveClicked() {
        modelAttachment?.let {
            // Both the attachment and its parent work order get isNativeChange set, so the edit is
            // flagged on each.
            it.isNativeChange = true
            it.modelWorkOrder?.isNativeChange = true
            // The toggle is read only when its view is visible. For a work order without a
            // resident, the stored visibility value is kept as it was.
            if(view.isAttachmentVisibleToResidentVisible()){
                it.attachmentVisibleToResident = view.getAttachmentVisibleToResidentValue().boolToInt()
            }
            view.setResultAttachmentEditedAndCloseScreen(position, it, false)
        }
        informUsAndCloseScreenIfInvalid()
    }

    override fun setUserEnteredNote(note: String) {
        modelAttachment?.fileNote = note
    }

    override fun deleteAttachment() {
        modelAttachment?.let {
            it.isDeleted = true
            it.isNativeChange = true
            it.modelWorkOrder?.isNativeChange = true
            // The local image file is removed at once. The attachment object itself is kept with
            // isDeleted set and returned, so the caller receives the deletion as a flagged record.
            it.fileAssociationId.toString().deleteImageFileFromLocalDirectory()
            view.setResultAttachmentEditedAndCloseScreen(position, it, true)
        }
        informUsAndCloseScreenIfInvalid()
    }

    override fun getAttachmentNote(): String {
        modelAttachment?.let {
            return it.fileNote
        }
        informUsAndCloseScreenIfInvalid()
        // Returns "" only when the attachment is null.
        return ""
    }

    /**
     * Invalid means either no attachment or a position of -1. Because the check only closes the
     * screen, each caller still returns normally after it.
     */
    private fun informUsAndCloseScreenIfInvalid() {
        if (modelAttachment == null || position == -1) {
            FirebaseCrashlytics.getInstance()
                .recordException(Exception("modelAttachment == null || position == -1 ,while operating on it"))
            view.goToBackScreen()
        }
    }
}
