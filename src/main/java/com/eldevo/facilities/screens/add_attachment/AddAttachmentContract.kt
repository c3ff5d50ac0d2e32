/*
 * Declares the three roles of the add-attachment screen. The presenter asks the View to draw and
 * close the screen, and asks the Repository to store the attachment or send it to the server. The
 * Repository reports upload results back through OnAddAttachmentNoteResponse. The presenter
 * implements that callback, so success or failure comes back to it as a method call instead of a
 * return value.
 */
package com.eldevo.facilities.screens.add_attachment

import android.net.Uri

import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder

interface AddAttachmentContract {

    interface View {
        fun setUpInitialUi()
        fun setAttachment(imagePathUri: Uri)
        /**
         * Hands the finished attachment, the source screen and the original image URI string back,
         * so the caller can act on the result.
         */
        fun setResultAttachmentAddedAndCloseScreen(modelAttachment: ModelAttachment, addAttachmentSource: AddAttachmentSource, imageUriString: String?)
        fun goToBackScreen()
        fun showProgressDialog(isShow: Boolean)
        /**
         * The boolean tells the dialog whether the attachment was added, so success and failure
         * can be handled differently.
         */
        fun showNativeAlertDialog(message: String?, isAttachmentSuccessfullyAdded: Boolean)
        fun getAttachmentAddedMessage(): String
        fun showAttachmentVisibleToResidentView(isShow: Boolean)
        fun isAttachmentVisibleToResidentViewIsVisible(): Boolean
        fun getAttachmentVisibleToResidentValue():Boolean
        fun setVisibleToResidentValue(isChecked:Boolean)
    }

    interface Presenter {
        fun setUpInitialUi()
        fun getAttachmentNote(): String
        fun onSaveAttachmentNoteResponseDialogClicked()
        fun setUserEnteredNote(note: String)
        fun loadAttachment()
        fun onSaveClicked(isOnline: Boolean)
        fun onBackPressed()
        fun getAddAttachmentSource(): AddAttachmentSource
        fun loadVisibleToResident()
    }

    interface Repository {
        fun saveAttachmentToLocalDatabase(modelAttachment: ModelAttachment)
        /**
         * Returns nothing: the outcome arrives later through onAddAttachmentNoteResponse.
         */
        fun callAddAttachmentNoteApiRequest(filePath: String, modelAttachment: ModelAttachment, onAddAttachmentNoteResponse: OnAddAttachmentNoteResponse)
        /**
         * Returns null when no work order is stored for this id.
         */
        fun fetchWorkOrderFor(maintenanceRequestId: Int): ModelWorkOrder?

        interface OnAddAttachmentNoteResponse {
            fun onAddAttachmentNoteSuccess()
            fun onAddAttachmentNoteFailed(message: String?)
        }
    }
}
