/*
 * Drives the add-attachment screen. It builds a ModelAttachment, decides whether to show the
 * "visible to resident" toggle, and saves the attachment when the user taps save. Save either
 * writes the attachment to the local database or returns without saving, depending on
 * connectivity, the source and whether the image file exists. The presenter then hands the
 * attachment back to the view. After construction and after loading or saving, it checks that an
 * image URI was given and that the source code is known. If either check fails, it logs the
 * problem and closes the screen.
 */
package com.eldevo.facilities.screens.add_attachment

import androidx.core.net.toUri

import com.eldevo.facilities.extensions.boolToInt
import com.eldevo.facilities.extensions.trueOrFalse
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.utils.getFileAssociationIdFromProviderUri
import com.eldevo.facilities.utils.getRequestId
import com.eldevo.facilities.utils.isFileExistInLocalDirectory
import com.eldevo.facilities.utils.writeImageFileUsingUri
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File

/**
 * addAttachmentSource arrives as a raw Int and is turned into an enum through
 * getAddAttachmentSource().
 */
class AddAttachmentPresenter(
        private val view: AddAttachmentContract.View,
        private val imageUriString: String?,
        private val maintenanceRequestId: Int,
        private val addAttachmentSource: Int,
        private val isCreateWorkOrderHasResident: Boolean,
        private val repository: AddAttachmentContract.Repository
) : AddAttachmentContract.Presenter, AddAttachmentContract.Repository.OnAddAttachmentNoteResponse {

    /**
     * This runs before modelAttachment is set up, so a bad URI or source closes the screen right
     * away. It only reads constructor properties.
     */
    init {
        informUsAndCloseScreenIfInvalid()
    }

    private lateinit var modelAttachment: ModelAttachment

    init {
        // fileName is built from the id generated here and keeps that value, even though
        // onSaveClicked later replaces fileAssociationId.
        modelAttachment = ModelAttachment().apply {
            fileAssociationId = getRequestId().toLong()
            fileName = "IMG_${fileAssociationId}"
            fileNote = ""
            modelWorkOrder = null
        }
    }

    override fun setUpInitialUi() {
        view.setUpInitialUi()
    }

    override fun loadAttachment() {
        imageUriString?.run {
            view.setAttachment(this.toUri())
        }
        informUsAndCloseScreenIfInvalid()
    }

    /**
     * For the overview source, the toggle is shown only when the stored work order allows resident
     * visibility, and it starts at the work order's resident flag. If not, the view's current
     * visibility is left as it is. For other sources, the toggle is shown only if the new work
     * order has a resident.
     */
    override fun loadVisibleToResident() {
        if (getAddAttachmentSource() == AddAttachmentSource.WORK_ORDER_OVERVIEW) {
            val workOrderData = repository.fetchWorkOrderFor(maintenanceRequestId)
            workOrderData?.run {
                if (isAttachmentVisibleToResident) {
                    view.showAttachmentVisibleToResidentView(true)
                    view.setVisibleToResidentValue(isWorkOrderHasResident)
                }
            }
        } else {
            view.showAttachmentVisibleToResidentView(isCreateWorkOrderHasResident)
            if (isCreateWorkOrderHasResident) {
                view.setVisibleToResidentValue(modelAttachment.attachmentVisibleToResident.trueOrFalse())
            }
        }

    }

    /**
     * The steps run in order: attach the stored work order (overview source only), copy the toggle
     * value if it is shown, set the id from the URI, write the image file under that id, then save
     * or go back.
     */
    override fun onSaveClicked(isOnline: Boolean) {

        modelAttachment.run {
            if (getAddAttachmentSource() == AddAttachmentSource.WORK_ORDER_OVERVIEW)
                modelWorkOrder = repository.fetchWorkOrderFor(this@AddAttachmentPresenter.maintenanceRequestId)

            if (view.isAttachmentVisibleToResidentViewIsVisible()) {
                this.attachmentVisibleToResident = view.getAttachmentVisibleToResidentValue().boolToInt()
            }

            // A null URI gives id 0. The image file is then named after this id, and the existence
            // check below looks up that same name.
            fileAssociationId = imageUriString?.run { this.getFileAssociationIdFromProviderUri() } ?: 0
            imageUriString?.toUri()?.writeImageFileUsingUri(fileAssociationId.toString())
            // When online and from the overview, the attachment is saved only if the written file
            // is found. Otherwise the screen closes without saving. In every other case, the
            // attachment and its work order are marked as native changes before they are stored.
            if (isOnline && getAddAttachmentSource() == AddAttachmentSource.WORK_ORDER_OVERVIEW) {
                val fileExistInLocalDirectory: Pair<Boolean, String> = this.fileAssociationId.toString().isFileExistInLocalDirectory()
                if (fileExistInLocalDirectory.first) {
                    repository.saveAttachmentToLocalDatabase(this)
                    onSaveAttachmentNoteResponseDialogClicked()
                }else{
                    onBackPressed()
                }

            } else {
                this.isNativeChange = true
                this.modelWorkOrder?.isNativeChange = true
                repository.saveAttachmentToLocalDatabase(this)
                onSaveAttachmentNoteResponseDialogClicked()
            }

        }
        // Checks the inputs again after saving, so a null URI or unknown source still closes the
        // screen.
        informUsAndCloseScreenIfInvalid()
    }

    override fun onBackPressed() {
        view.goToBackScreen()
    }

    override fun getAttachmentNote(): String {
        modelAttachment.run {
            return fileNote
        }
    }

    override fun setUserEnteredNote(note: String) {
        modelAttachment.run {
            fileNote = note
        }
    }

    override fun onSaveAttachmentNoteResponseDialogClicked() {
        view.setResultAttachmentAddedAndCloseScreen(modelAttachment, getAddAttachmentSource(), imageUriString)
    }

    /**
     * Both upload callbacks hide the progress dialog first, then show the result message.
     */
    override fun onAddAttachmentNoteSuccess() {
        view.showProgressDialog(false)
        view.showNativeAlertDialog(view.getAttachmentAddedMessage(), true)
    }

    override fun onAddAttachmentNoteFailed(message: String?) {
        view.showProgressDialog(false)
        view.showNativeAlertDialog(message, false)
    }

    override fun getAddAttachmentSource() = addAttachmentSource.toAddAttachmentSource()

    private fun informUsAndCloseScreenIfInvalid() {
        // Fails when the URI is null or the stored code is -1. Other unknown codes still map to
        // INCOMPATIBLE in getAddAttachmentSource but do not trigger this check.
        if (imageUriString == null || addAttachmentSource == AddAttachmentSource.INCOMPATIBLE.value) {
            FirebaseCrashlytics.getInstance().recordException(Exception("imageUriString == null || addAttachmentSource == -1, while operating on it"))
            view.goToBackScreen()
        }
    }

}
