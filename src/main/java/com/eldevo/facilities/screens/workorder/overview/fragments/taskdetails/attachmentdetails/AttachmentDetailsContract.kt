/*
 * Defines the three roles of the attachment details screen. The View draws the image, the note and
 * the visible-to-resident switch, and it shows dialogs. The Presenter takes screen events and
 * picks local or network persistence. The Repository does the database writes and API calls, and
 * the three nested callback interfaces return network outcomes to the presenter, one per request.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails.attachmentdetails

import com.eldevo.facilities.models.ModelAttachment

interface AttachmentDetailsContract {

    interface View {
        fun setUpInitialUi()
        fun setAttachment(imagePath: String)
        fun setNote(note: String?)
        /**
         * isForDelete is true for delete outcomes and false for note-save outcomes. On failure the
         * message comes straight from the repository callback and may be null.
         */
        fun showNativeAlertDialog(message: String?, isForDelete: Boolean)
        fun showNativeAlertDialogForVisibleToResident(message: String?)
        fun showDeleteAttachmentConfirmationDialog()
        fun showProgressDialog(isShow: Boolean)
        /**
         * isForDelete is true only after a deletion. The presenter sends false after note and
         * visibility saves.
         */
        fun setResultAttachmentEditedAndCloseScreen(position: Int, modelAttachment: ModelAttachment, isForDelete: Boolean)
        fun finishScreen()
        fun showAttachmentVisibleToResidentView(isShow: Boolean)
        fun setAttachmentVisibleToResidentToView(isShow: Boolean)
        fun getAttachmentNoteDeletedMessage(): String
        fun getAttachmentNoteEditedMessage(): String
        fun getAttachmentVisibleToResidentValue(): Boolean
        fun isAttachmentVisibleToResidentViewIsVisible(): Boolean
        fun disableVisibleToResidentInReadOnlyMode()
    }

    interface Presenter {
        fun setUpInitialUi()
        fun loadAttachment()
        fun loadNote()
        fun loadVisibleToResident()
        fun isWorkOrderInReadOnlyMode(): Boolean
        fun getAttachmentNote(): String
        fun onSaveClicked(isOnline: Boolean)
        fun onDeleteAttachmentClicked()
        fun onDeleteAttachmentResponseDialogClicked()
        fun onSaveNoteResponseDialogClicked()
        fun setUserEnteredNote(note: String)
        fun deleteAttachment(isOnline: Boolean)
        fun onBackPressClicked(isOnline: Boolean)
    }

    /**
     * The presenter treats both local-database methods as done when they return and fires its own
     * success callback right after. Only the three call methods answer through listeners.
     */
    interface Repository {
        fun deleteAttachmentFromLocalDatabase(modelAttachment: ModelAttachment)
        fun updateAttachmentToLocalDatabase(modelAttachment: ModelAttachment)
        fun callSaveNoteApiRequest(modelAttachment: ModelAttachment, onSaveNoteResponse: OnSaveNoteResponse)
        fun callDeleteAttachmentApiRequest(modelAttachment: ModelAttachment, onDeleteAttachmentResponse: OnDeleteAttachmentResponse)
        fun callVisibleToResidentAPIRequest(modelAttachment: ModelAttachment, onSaveVisibleToResidentResponse: OnSaveVisibleToResidentResponse)

        interface OnSaveNoteResponse {
            fun onSaveNoteSuccess()
            fun onSaveNoteFailed(message: String?)
        }

        interface OnDeleteAttachmentResponse {
            /**
             * The presenter skips its analytics event when workOrderID is -1.
             */
            fun onDeleteAttachmentSuccess(workOrderID: Int)
            fun onDeleteAttachmentFailed(message: String?)
        }

        interface OnSaveVisibleToResidentResponse {
            fun onSaveVisibleToResidentSuccess()
            fun onSaveVisibleToResidentFailed(message: String?)
        }
    }
}
