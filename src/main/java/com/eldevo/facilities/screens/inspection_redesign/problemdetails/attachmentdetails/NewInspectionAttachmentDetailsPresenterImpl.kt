/*
 * Picks which image file to show and how to delete an attachment, based on where its file is on
 * disk, keyed by fileAssociationId. Loading and deleting both check the download directory first
 * and the local directory second. A null attachment or a position of -1 is checked at construction
 * and again before each operation; it records a non-fatal exception to Crashlytics and asks the
 * view to go back. Every delete ends by closing the screen with the position.
 */
package com.eldevo.facilities.screens.inspection_redesign.problemdetails.attachmentdetails

import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.utils.deleteImageFileFromDownLoadDirectory
import com.eldevo.facilities.utils.deleteImageFileFromLocalDirectory
import com.eldevo.facilities.utils.isFileExistInDownloadDirectory
import com.eldevo.facilities.utils.isFileExistInLocalDirectory
import com.google.firebase.crashlytics.FirebaseCrashlytics

class NewInspectionAttachmentDetailsPresenterImpl(
    private var view: NewInspectionAttachmentDetailsContract.View,
    private val modelAttachment: ModelAttachment?,
    private val inspectionReadOnlyMode: Boolean,
    private val position: Int,
    private val repository: NewInspectionAttachmentDetailsContract.Repository
) : NewInspectionAttachmentDetailsContract.Presenter {

    init {
        // Runs inside construction, so the view may start closing before onCreate makes its
        // remaining calls, which still go ahead.
        informUsAndCloseScreenIfInvalid()
    }

    override fun setUpInitialUi() {
        view.setUpInitialUi()
    }

    override fun onLoadAttachment() {
        if (modelAttachment != null) {
            // The string form of fileAssociationId is the lookup key in both directories, and each
            // check returns a found flag paired with a path.
            val key = modelAttachment.fileAssociationId.toString()
            val downloadDirectoryImageExistPair = key.isFileExistInDownloadDirectory()
            if (downloadDirectoryImageExistPair.first) {
                view.setAttachment(downloadDirectoryImageExistPair.second)
            } else {
                val localDirectoryImageExistPair = key.isFileExistInLocalDirectory()
                // If the file is in neither directory, the view is not called and keeps whatever
                // it already shows.
                if (localDirectoryImageExistPair.first) {
                    view.setAttachment(localDirectoryImageExistPair.second)
                }
            }
        } else {
            informUsAndCloseScreenIfInvalid()
        }
    }

    override fun isInspectionOpenedInReadOnlyMode(): Boolean {
        return inspectionReadOnlyMode
    }

    override fun deleteAttachment() {
        if (modelAttachment != null) {
            val key = modelAttachment.fileAssociationId.toString()

            val downloadDirectoryImageExistPair = key.isFileExistInDownloadDirectory()
            val imageExistInDownloadDirectory = downloadDirectoryImageExistPair.first
            // A downloaded or not yet downloaded file's record is kept and only flagged as deleted
            // and changed. A local-only file's record is removed outright.
            if (imageExistInDownloadDirectory) {
                key.deleteImageFileFromDownLoadDirectory()
                modelAttachment.isNativeChange = true
                modelAttachment.isDeleted = true
                repository.updateAttachment(modelAttachment)
            } else {
                val localDirectoryImageExistPair = key.isFileExistInLocalDirectory()
                if (localDirectoryImageExistPair.first) {
                    key.deleteImageFileFromLocalDirectory()
                    repository.deleteAttachment(modelAttachment)
                } else {
                    modelAttachment.isNativeChange = true
                    modelAttachment.isDeleted = true
                    repository.updateAttachment(modelAttachment)
                }
            }
            // Reached from all three branches, so the caller always gets the position back once
            // the stored record has changed.
            view.setResultAttachmentDeletedAndCloseScreen(position)
        } else {
            informUsAndCloseScreenIfInvalid()
        }
    }

    override fun onDeleteAttachmentClick() {
        view.showDeleteAttachmentConfirmationDialog()
    }

    override fun onBackPressed() {
        view.goToBackScreen()
    }

    private fun informUsAndCloseScreenIfInvalid() {
        // Either condition alone is enough to log and close.
        if (modelAttachment == null || position == -1) {
            FirebaseCrashlytics.getInstance()
                .recordException(Exception("modelAttachment == null|| position == -1, while operating on it"))
            view.goToBackScreen()
        }
    }
}
