/*
 * Defines how the attachment details screen is split: the View draws the image, dialog and closing
 * result, the Presenter turns UI events into decisions, and the Repository stores attachment
 * changes.
 */
package com.eldevo.facilities.screens.inspection_redesign.problemdetails.attachmentdetails

import com.eldevo.facilities.models.ModelAttachment

interface NewInspectionAttachmentDetailsContract {
    interface View {
        fun setUpInitialUi()
        fun showDeleteAttachmentConfirmationDialog()
        fun setAttachment(imagePath: String)
        fun goToBackScreen()
        fun setResultAttachmentDeletedAndCloseScreen(position: Int)
    }

    interface Presenter {
        fun setUpInitialUi()
        fun onLoadAttachment()
        fun isInspectionOpenedInReadOnlyMode(): Boolean
        fun deleteAttachment()
        fun onDeleteAttachmentClick()
        fun onBackPressed()
    }

    interface Repository {
        fun updateAttachment(modelAttachment: ModelAttachment)
        fun deleteAttachment(modelAttachment: ModelAttachment)
    }
}
