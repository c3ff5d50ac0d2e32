/*
 * Declares the view and presenter roles for a screen that shows one work-order attachment and lets
 * the user edit its note and resident visibility, then save or delete it. The presenter pushes
 * state into the View through setters. The View reports the visibility toggle back through its two
 * getters, which the presenter reads on save.
 */
package com.eldevo.facilities.screens.createworkorder.createworkorderproblem.attachmentdetails

import com.eldevo.facilities.models.ModelAttachment

interface CreateWorkOrderAttachmentDetailsContract {
    interface View {
        fun setUpInitialUi()
        fun showDeleteAttachmentConfirmationDialog()
        /**
         * position is passed back unchanged from the presenter's constructor argument. isForDelete
         * is true only from the delete path and false from save.
         */
        fun setResultAttachmentEditedAndCloseScreen(position: Int,modelAttachment: ModelAttachment, isForDelete: Boolean)
        fun goToBackScreen()
        fun setNote(note: String?)
        fun setAttachment(imagePath: String) //setting image in image view
        fun showAttachmentVisibleToResidentView(isShow: Boolean)
        fun setAttachmentVisibleToResidentToView(value: Boolean)
        fun getAttachmentVisibleToResidentValue(): Boolean
        fun isAttachmentVisibleToResidentVisible(): Boolean
    }

    interface Presenter {
        fun setUpInitialUi()
        fun onDeleteAttachmentClick()
        fun onBackPressed()
        fun loadAttachment()
        fun loadNote()
        fun onSaveClicked()
        fun setUserEnteredNote(note: String)
        fun deleteAttachment()
        fun getAttachmentNote(): String
        fun loadVisibleToResident()
    }
}
