/*
 * Declares the contract for the inspection problem details screen, split into a View, a Presenter
 * and a Repository. The Repository covers local reads and writes of problems, actions, attachments
 * and inspections, plus server submission of inspections and attachments. Those two network
 * methods return nothing; their results come back later through the listener interfaces nested in
 * Repository, which the caller passes in.
 */
package com.eldevo.facilities.screens.inspection_redesign.problemdetails.fragment

import android.net.Uri

import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.inspections.ModelInspectionAction
import com.eldevo.facilities.models.inspections.ModelInspectionProblem
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.request.Inspection

interface NewInspectionProblemDetailsContract {

    /**
     * Operations the presenter can ask of the screen, including reading string resources and
     * checking connectivity, so the presenter needs no Android context of its own.
     */
    interface View {
        fun hasInternetConnection(): Boolean
        fun setUpInitialUi()
        fun setLocationAndProblemName(locationAndProblemName: String)
        fun showLoading(isShow: Boolean)
        fun onSaveCompleteAndNavigationClick()
        fun showError(message: String)
        fun setSelectActionVisible(isVisible: Boolean)
        fun setSelectedActionList(actionList: List<ModelInspectionAction>)
        fun showViewsForReadOnlyMode()
        fun sendExceptionToCrashlytics(message: String)
        fun setInspectionProblemNote(note: String)
        /**
         * The read-only flag travels with the attachment list, so the screen gets both in one call
         * when it builds the attachment section.
         */
        fun setAttachmentSection(attachmentList: ArrayList<ModelAttachment>, isInReadOnlyMode: Boolean)
        fun updateAndNotifyAttachments()
        fun goToBackScreen()
        fun getStringResource(stringResourceId: Int): String
    }

    interface Presenter {
        fun setUpInitialUi()
        fun loadInspectionProblemDetails()
        fun loadNote()
        fun loadProblemName()
        fun loadActions()
        fun loadAttachments()
        fun updateNoteAndIsFailed(note: String)
        fun setReadOnlyMode()
        /**
         * Connectivity is passed in by the caller as a parameter instead of being queried inside
         * the method.
         */
        fun onSaveAndCompleteClick(note: String, attachments: ArrayList<ModelAttachment>, isInternetAvailable: Boolean)
        /**
         * Declared as a mutable property, so every implementation must provide storage for it and
         * callers may replace the whole list.
         */
        var problemActions: MutableList<ModelInspectionAction>
        fun updateActionsInDatabase(actionList: List<ModelInspectionAction>)
        fun getBase64AttachmentFor(modelAttachment: ModelAttachment)
        fun setProblemPassInDatabaseAndOnUi(isProblemPass: Boolean)
        fun saveAttachmentsInDatabase(attachmentList: ArrayList<ModelAttachment>)
        fun addAttachment(uri: String)
        fun deleteAttachmentUsingPosition(position: Int)
        fun saveAttachmentsFromGallery(uriList: List<Uri>)
        fun updateActionList(actionList: ArrayList<ModelInspectionAction>)
        fun setProblemAsPassInDatabase(isProblemPass: Boolean)
        fun hasNativelyUpdatedInspection(): Boolean

    }

    interface Repository {
        fun updateActionsInDatabase(actionList: List<ModelInspectionAction>)
        fun updateNoteAndProblemPassFail(note: String, modelInspectionProblem: ModelInspectionProblem)
        fun saveAttachmentsInDatabase(attachmentList: ArrayList<ModelAttachment>, modelInspectionProblem: ModelInspectionProblem)
        /**
         * The listener is nullable, so a caller can submit an inspection without being told the
         * outcome.
         */
        fun submitInspectionToOurServer(inspection: Inspection, onFinishInspectionResponse: OnFinishInspectionSubmitResponse?)
        fun isRequirePhoto(propertyId: Int): Boolean
        /**
         * Returns null when no problem is stored for the given form location id.
         */
        fun fetchInspectionProblemFor(inspectionFormLocationId: Int): ModelInspectionProblem?
        fun fetchCurrentLoggedInAssignedToUser(propertyId: Int): ModelAssignedToUser?
        fun submitInspectionToLocalDatabaseToSyncLater(inspection: ModelInspection)
        fun fetchSavedActionsForProblem(inspectionProblemId: Int): List<ModelInspectionAction>
        fun fetchAttachmentListByInspectionProblem(inspectionProblemId: Int): List<ModelAttachment>
        /**
         * Sends one attachment per call; the result comes back through the listener, not as a
         * return value.
         */
        fun sendInspectionProblemAttachments(inspectionProblemAttachments: ModelAttachment, onInspectionProblemAttachmentsResponse: OnInspectionProblemAttachmentsResponse)
        fun updateProblemAttachment(inspectionProblemAttachments: ModelAttachment)

        interface OnInspectionProblemAttachmentsResponse {
            // Called on success, on failure and when no call could be built; only the path
            // argument tells these cases apart.
            fun onInspectionProblemAttachmentsApiSuccessOrFail(inspectionProblemAttachments: ModelAttachment, imagePathToDelete: String?)
        }

        interface OnFinishInspectionSubmitResponse {
            fun onFinishInspectionSubmitApiSuccess()
            /**
             * Both arguments are nullable in this signature, so implementations of this listener
             * must cope with either one missing.
             */
            fun onFinishInspectionSubmitApiFailed(errorCodes: CallBackResponse.ErrorCodes?, failedMessage: String?)
        }
    }

}
