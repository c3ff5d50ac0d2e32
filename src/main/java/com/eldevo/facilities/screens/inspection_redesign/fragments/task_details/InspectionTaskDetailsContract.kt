/*
 * Defines the contract for an inspection task details screen, split into a View, a Presenter and a
 * Repository. The View renders locations, the assignee, the note and the status. The Presenter
 * handles loading and user actions, and tells the View what to refresh. The Repository reads and
 * writes inspections in a local database and sends assignee and note changes to a server. Server
 * results come back through OnInspectionResponse callbacks rather than return values.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.task_details

import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.inspections.ModelInspectionLocation
import com.eldevo.facilities.models.inspections.ModelInspectionProblem
import com.eldevo.facilities.network.CallBackResponse
import kotlinx.coroutines.Job

interface InspectionTaskDetailsContract {
    /**
     * The two getters at the top let the presenter read the adapter's current location list and
     * string resources through the view.
     */
    interface View {
        fun getAdapterInspectionLocations(): List<ModelInspectionLocation>
        fun getStringFromId(stringId: Int): String
        fun getValidUsername(assignedToUSerFullName: String): String
        fun showLoading(isShow: Boolean)
        fun refreshInspectionLocations()
        fun refreshInspectionLocation(locationPosition: Int)
        fun refreshInspectionStatus()
        fun setResultToRefreshMyTasksAndInspectionTab()
        /**
         * isCloseScreen defaults to false, so callers that pass only a message leave the screen
         * open.
         */
        fun showMessageDialog(message: String?, isCloseScreen: Boolean = false)
        fun setUpInitialUi()
        /**
         * The read-only flag arrives with the list, so content and editability are set in one
         * call.
         */
        fun setInspectionLocations(inspectionLocations: List<ModelInspectionLocation>, isInReadOnlyMode: Boolean)
        fun setAssignedToUser(assignedToUserName: String, isAssigned: Boolean)
        fun showAssignedToUserBottomSheet(assignedToUser: ModelAssignedToUser?, property: ModelProperty?)
        fun launchInspectionLocationDetailsActivity(inspectionId: Int, inspectionFormLocationId: Int, propertyId: Int, locationPosition: Int)
        /**
         * The note, its author and its time may each be null, but timeZoneName is always given.
         */
        fun setNote(note: String?, createdBy: String?, noteCreatedOn: Long?, timeZoneName: String)
        fun validateInspectionFinishButton()
        /**
         * Both header and footer texts default to null when called without arguments.
         */
        fun showCustomTopText(customHeader: String? = null)
        fun showCustomBottomText(customFooter: String? = null)
        fun logAssignToUser()
        fun logEventNote()
    }

    interface Presenter {
        fun isApproveAll(): Boolean
        fun setUpInitialUi()
        fun loadInspectionDetails()
        fun refreshInspectionLocations(locationPosition: Int)
        fun refreshInspectionStatus()
        fun onInspectionLocationIconClick(inspectionLocation: ModelInspectionLocation, inspectionFormLocationId: Int, locationPosition: Int)
        fun onInspectionLocationSelection(inspectionFormLocationId: Int, locationPosition: Int)
        fun onAssignToUserClick()
        /**
         * Network availability is passed in by the caller instead of being checked by the
         * presenter.
         */
        fun onAssignToUserSelectionFromUser(assignToUser: ModelAssignedToUser?, isInternetAvailable: Boolean)
        fun onInspectionNote(note: String, isInternetAvailable: Boolean)
        fun setResultToRefreshMyTasksAndInspectionTab()
    }

    interface Repository {
        fun fetchInspectionFromLocalDatabase(inspectionId: Int): ModelInspection?
        fun updateInspectionLocation(inspectionLocation: ModelInspectionLocation)
        fun updateInspectionProblem(inspectionProblems: List<ModelInspectionProblem>)
        fun updateInspectionToInProgress(inspection: ModelInspection)
        /**
         * The local update accepts a null user, while the server update needs a concrete user id.
         */
        fun updateInspectionAssignToInLocalDatabase(inspectionId: Int, assignToUser: ModelAssignedToUser?, isAssignedToChangedNativelyUpdated: Boolean)
        fun updateInspectionAssignToOnServer(inspectionId: Int, assignToUserId: Int, propertyId: Int, onInspectionResponse: OnInspectionResponse)
        /**
         * This is the only update that returns a coroutine Job, so callers can join or cancel the
         * database write.
         */
        fun updateInspectionNoteDatabase(inspectionId: Int, note: String?, isNoteChangedNativelyUpdated: Boolean): Job
        fun updateInspectionNoteOnServer(inspectionId: Int, note: String, propertyId: Int, onInspectionResponse: OnInspectionResponse)
        fun updateInspection(inspection: ModelInspection)


        /**
         * Each server operation has its own success and failure pair; failures carry an error code
         * and an optional message.
         */
        interface OnInspectionResponse {
            fun onAssignedToApiSuccess()
            fun onNoteApiSuccess()
            fun onAssignedToApiFailed(errorCodes: CallBackResponse.ErrorCodes, failedMessage: String?)
            fun onNoteApiFailed(errorCodes: CallBackResponse.ErrorCodes, failedMessage: String?)
        }
        fun submitInspectionToLocalDatabase(inspection: ModelInspection)
    }


}
