/*
 * Drives the attachment details screen by filling the view from the injected attachment. It then
 * turns save, delete and back-press events into a network request or a local database update,
 * chosen by the isOnline flag each event carries. Network results arrive through the repository
 * callbacks this class implements, while the offline paths call the same success callbacks
 * directly, so both routes end in the same progress and alert flow. Note edits, visibility values
 * and change flags are written onto the shared attachment object before it is saved or returned.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails.attachmentdetails

import com.eldevo.facilities.extensions.boolToInt
import com.eldevo.facilities.extensions.trueOrFalse
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.EFEventActions
import com.eldevo.facilities.utils.EFEventCategories
import com.eldevo.facilities.utils.EFEventName
import com.eldevo.facilities.utils.deleteImageFileFromDownLoadDirectory
import com.eldevo.facilities.utils.deleteImageFileFromLocalDirectory
import com.eldevo.facilities.utils.isFileExistInDownloadDirectory
import com.eldevo.facilities.utils.isFileExistInLocalDirectory
import com.google.firebase.crashlytics.FirebaseCrashlytics

class AttachmentDetailsPresenterImpl(private val view: AttachmentDetailsContract.View,
                                     private val modelAttachment: ModelAttachment?,
                                     private val workOrderReadOnlyMode: Boolean,
                                     private val position: Int,
                                     private val repository: AttachmentDetailsContract.Repository)
    : AttachmentDetailsContract.Presenter, AttachmentDetailsContract.Repository.OnSaveNoteResponse,
		AttachmentDetailsContract.Repository.OnDeleteAttachmentResponse, AttachmentDetailsContract.Repository.OnSaveVisibleToResidentResponse {

    /**
     * The check runs at construction so an invalid screen closes before any UI loads, and it is
     * repeated after most actions.
     */
    init {
        informUsAndCloseScreenIfInvalid()
    }

    override fun setUpInitialUi() {
        view.setUpInitialUi()
    }

    override fun loadAttachment() {
        modelAttachment?.let {
            // The download-directory copy wins, and the local-directory copy is shown only when no
            // download exists. If neither exists, no image is set. The first half of each pair
            // says whether the file exists, and the second is the path handed to the view.
            val pair = it.fileAssociationId.toString().isFileExistInDownloadDirectory()
            if (pair.first) {
                view.setAttachment(pair.second)
            } else {
                val pairIsFileExistInLocalDirectory = it.fileAssociationId.toString().isFileExistInLocalDirectory()
                if (pairIsFileExistInLocalDirectory.first) {
                    view.setAttachment(pairIsFileExistInLocalDirectory.second)
                }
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
        modelAttachment?.let {
            it.modelWorkOrder?.let { modelWorkOrder ->
                view.showAttachmentVisibleToResidentView(modelWorkOrder.isAttachmentVisibleToResident)
                // Reads back the visibility set by the previous line. The stored value and the
                // read-only lock are therefore applied only when the work order lets attachments
                // be shown to residents.
                if (view.isAttachmentVisibleToResidentViewIsVisible()) {
                    view.setAttachmentVisibleToResidentToView(modelAttachment.attachmentVisibleToResident.trueOrFalse())
                    if (workOrderReadOnlyMode) {
                        view.disableVisibleToResidentInReadOnlyMode()

                    }
                }
            }
        }
    }

    override fun isWorkOrderInReadOnlyMode(): Boolean = workOrderReadOnlyMode

    /**
     * With no attachment the screen is closed and an empty string is returned.
     */
    override fun getAttachmentNote(): String {
        modelAttachment?.let {
            return it.fileNote
        }
        informUsAndCloseScreenIfInvalid()
        return ""
    }

    //region: ButtonClicks
    override fun onDeleteAttachmentClicked() {
        view.showDeleteAttachmentConfirmationDialog()
    }

    override fun onSaveClicked(isOnline: Boolean) {
        modelAttachment?.let {
            view.showProgressDialog(true)
            // The switch value is copied onto the attachment only while the switch is shown.
            // Otherwise the stored value is saved unchanged.
            if (view.isAttachmentVisibleToResidentViewIsVisible()) {
                it.attachmentVisibleToResident = view.getAttachmentVisibleToResidentValue().boolToInt()
            }
            when {
                isOnline -> repository.callSaveNoteApiRequest(modelAttachment, this@AttachmentDetailsPresenterImpl)
                else ->  {
                    // An offline save flags the attachment and its work order as changed on the
                    // device and stores them locally. It then reports success at once, with no
                    // network call.
                    modelAttachment.isNativeChange = true
                    modelAttachment.modelWorkOrder?.isNativeChange = true
                    repository.updateAttachmentToLocalDatabase(modelAttachment)
                    onSaveNoteSuccess()
                }
            }
        }
        informUsAndCloseScreenIfInvalid()
    }
    //endregion

    //region: AfterDeleteAttachment
    override fun deleteAttachment(isOnline: Boolean) {
        modelAttachment?.let {
            val id = it.fileAssociationId.toString()
            // Branch order matters here. A file in the local directory is removed from disk and
            // database with no API call, even when online. Only when it is absent does isOnline
            // choose between the API and an offline soft delete.
            val pair = id.isFileExistInLocalDirectory()
            view.showProgressDialog(true)
            when {
                pair.first -> {
                    id.deleteImageFileFromLocalDirectory()
                    repository.deleteAttachmentFromLocalDatabase(modelAttachment)
                    onDeleteAttachmentSuccess(-1)
                }
                isOnline -> {
                    repository.callDeleteAttachmentApiRequest(modelAttachment, this)
                }
                else -> {
                    id.isFileExistInDownloadDirectory()
                    id.deleteImageFileFromDownLoadDirectory()
                    // An offline delete keeps the row, marking it deleted and changed instead of
                    // removing it.
                    modelAttachment.isDeleted = true
                    modelAttachment.isNativeChange = true
                    modelAttachment.modelWorkOrder?.isNativeChange = true
                    repository.updateAttachmentToLocalDatabase(modelAttachment)
                    onDeleteAttachmentSuccess(-1)
                }
            }
        }
        informUsAndCloseScreenIfInvalid()
    }
    //endregion

    //region: TextWatcher
    override fun setUserEnteredNote(note: String) {
        // Updates the shared attachment as the text changes, and the next save through the
        // repository persists it.
        modelAttachment?.fileNote = note
    }
    //endregion

    //region: CallBackAfterNoteSave
    override fun onSaveNoteSuccess() {
        view.showProgressDialog(false)
        view.showNativeAlertDialog(view.getAttachmentNoteEditedMessage(), false)
    }

    override fun onSaveNoteFailed(message: String?) {
        view.showProgressDialog(false)
        view.showNativeAlertDialog(message, false)
    }

    //endregion

    //region: CallBackAfterNoteDelete
    override fun onDeleteAttachmentResponseDialogClicked() {
        modelAttachment?.let {
            // Returns the attachment and its position to the caller, flagged as deleted.
            view.setResultAttachmentEditedAndCloseScreen(position, it, true)
        }
        informUsAndCloseScreenIfInvalid()
    }

    override fun onDeleteAttachmentSuccess(workOrderID: Int) {
        // Both local delete paths pass -1 here, so they never log an analytics event. Only IDs
        // other than -1 are logged.
        if (workOrderID != -1) logDeleteAttachment(workOrderID)
        view.showProgressDialog(false)
        view.showNativeAlertDialog(view.getAttachmentNoteDeletedMessage(), true)
    }

    override fun onDeleteAttachmentFailed(message: String?) {
        view.showProgressDialog(false)
        view.showNativeAlertDialog(message, true)
    }

    override fun onBackPressClicked(isOnline: Boolean) {
        modelAttachment?.let {
            // Back press saves only when the switch is shown and differs from the stored value.
            // For example, stored false with the switch on triggers a save, and the screen closes
            // after success. When the value is unchanged, the screen just finishes.
            if (view.isAttachmentVisibleToResidentViewIsVisible() && modelAttachment.attachmentVisibleToResident.trueOrFalse() != view.getAttachmentVisibleToResidentValue()) {
                view.showProgressDialog(true)
                modelAttachment.attachmentVisibleToResident = view.getAttachmentVisibleToResidentValue().boolToInt()
                when {
                    isOnline -> repository.callVisibleToResidentAPIRequest(modelAttachment, this@AttachmentDetailsPresenterImpl)
                    else ->  {
                        modelAttachment.isNativeChange = true
                        modelAttachment.modelWorkOrder?.isNativeChange = true
                        repository.updateAttachmentToLocalDatabase(modelAttachment)
                        onSaveVisibleToResidentSuccess()
                    }
                }
            } else {
                view.finishScreen()
            }
        }
    }
    override fun onSaveVisibleToResidentSuccess() {
        view.showProgressDialog(false)
        modelAttachment?.let {
            // Closing through the result path returns the updated attachment instead of finishing
            // plainly.
            view.setResultAttachmentEditedAndCloseScreen(position, it, false)
        }
        informUsAndCloseScreenIfInvalid()
    }

    override fun onSaveVisibleToResidentFailed(message: String?) {
        view.showProgressDialog(false)
        // On failure the screen stays open and shows the separate visibility alert.
        view.showNativeAlertDialogForVisibleToResident(message)
    }

    override fun onSaveNoteResponseDialogClicked() {
        modelAttachment?.let {
            view.setResultAttachmentEditedAndCloseScreen(position, it, false)
        }
        informUsAndCloseScreenIfInvalid()
    }

    private fun informUsAndCloseScreenIfInvalid() {
        // A position of -1 counts as invalid even when the attachment exists, so a success path
        // can still close the screen here.
        if (modelAttachment == null || position == -1) {
            FirebaseCrashlytics.getInstance().recordException(
                    Exception("modelAttachment == null || position == -1, while operating on it"))
            view.finishScreen()
        }
    }
    //endregion

    //region: ->->>>->->->-> Log
    private fun logDeleteAttachment(workOrderID: Int) {
        AnalyticsUtils.addAnalyticsEvent(EFEventName.Attachment_Deleted.event, AnalyticsUtils.logWorkOrderEventParams(EFEventCategories.WORK_ORDER_TAB.category, EFEventActions.Attachment_Deleted.action, workOrderID))
    }
    //endregion
}
