/*
 * Presenter for an inspection's task-details screen. It loads one stored inspection and shows its
 * assignee, ordered locations, note and custom header and footer. It then handles location taps,
 * assignee changes and note edits. loadInspectionDetails must store the inspection in the lateinit
 * field before any handler that reads it runs. Assignee and note edits go to the server when
 * online and report back through the OnInspectionResponse callbacks, or are saved locally when
 * offline. Each successful path ends by moving a not-started inspection to in progress and asking
 * the calling screens to refresh.
 */
package com.eldevo.facilities.screens.inspection_redesign.fragments.task_details

import android.util.SparseArray
import com.eldevo.facilities.R
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.PropertyTimeZoneDao
import com.eldevo.facilities.models.inspections.InspectionStatus
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.inspections.ModelInspectionLocation
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.utils.isNotStartedInspection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Serves as both the screen's presenter and the repository's response listener, passing itself as
 * the callback to the server update calls.
 */
class InspectionTaskDetailsPresenterImpl(
    private val view: InspectionTaskDetailsContract.View,
    private val inspectionId: Int,
    private val isInReadOnlyMode: Boolean,
    private val repository: InspectionTaskDetailsContract.Repository
) :
    InspectionTaskDetailsContract.Presenter, InspectionTaskDetailsContract.Repository.OnInspectionResponse {
    /**
     * Set only when the local fetch returns a record; isApproveAll is the only member that checks
     * whether it has been set.
     */
    private lateinit var inspection: ModelInspection
    /**
     * Time zones keyed by property id, read once at construction; lookups use key 0 when the
     * inspection has no property.
     */
    private val currentPropertyTimeZones: SparseArray<String>
    /**
     * Assignee held before a server request, so onAssignedToApiFailed can restore it on the
     * in-memory inspection.
     */
    private var assigneeBeforeRequest: ModelAssignedToUser? = null

    init {
        currentPropertyTimeZones = PropertyTimeZoneDao.fetchPropertyTimeZones()
    }

    override fun setUpInitialUi() {
        view.setUpInitialUi()
    }

    override fun loadInspectionDetails() {
        // When no local record exists for inspectionId, nothing is shown and the field stays
        // unset.
        repository.fetchInspectionFromLocalDatabase(inspectionId)?.let { inspectionDetails ->
            inspection = inspectionDetails
            // An assigned user's name goes through view.getValidUsername with flag true; with no
            // assignee, the unassigned string is shown with flag false.
            inspection.modelAssignedToUser?.let {
                view.setAssignedToUser(
                    view.getValidUsername(it.nameFull),
                    true
                )
            } ?: view.setAssignedToUser(
                view.getStringFromId(R.string.unassigned),
                false
            )
            // Locations are shown in ascending orderNum, e.g. orders 3, 1, 2 display as 1, 2, 3; a
            // null list skips setInspectionLocations entirely.
            inspection.foreignCollectionInspectionLocationList?.let {
                val inspectionLocations = it.toMutableList()
                view.setInspectionLocations(
                    inspectionLocations.sortedBy { location -> location.orderNum },
                    isInReadOnlyMode
                )
            }

            // SparseArray.get returns null when the property id has no stored time zone, so the
            // view may receive a null zone.
            view.setNote(
                inspection.notes,
                inspection.noteCreatedBy,
                inspection.noteCreatedOn,
                currentPropertyTimeZones.get(inspection.modelProperty?.propertyId ?: 0)
            )

            // A null or empty header uses the no-argument variant; the footer below follows the
            // same rule.
            if (inspection.customHeader.isNullOrEmpty()) {
                view.showCustomTopText()
            } else {
                view.showCustomTopText(inspection.customHeader)
            }

            if (inspection.customFooter.isNullOrEmpty()) {
                view.showCustomBottomText()
            } else {
                view.showCustomBottomText(inspection.customFooter)
            }
        }
    }

    override fun onInspectionLocationSelection(inspectionFormLocationId: Int, locationPosition: Int) {
        view.launchInspectionLocationDetailsActivity(
            inspectionId, inspectionFormLocationId,
            inspection.modelProperty?.propertyId ?: 0, locationPosition
        )
    }

    override fun onInspectionLocationIconClick(
        inspectionLocation: ModelInspectionLocation,
        inspectionFormLocationId: Int,
        locationPosition: Int
    ) {
        // A null problem list yields null here and falls through to opening the location details.
        val currentUnAnsweredInspectionProblems = inspectionLocation.foreignCollectionInspectionProblemList?.filter {
            it.isUnAnswered
        }
        // Unanswered problems are marked as passed; otherwise the location details are opened
        if (!currentUnAnsweredInspectionProblems.isNullOrEmpty()) {
            // For example, a location with one unanswered and two answered problems has only the
            // unanswered one set to not failed and flagged as a native change.
            for (inspectionProblem in currentUnAnsweredInspectionProblems) {
                inspectionProblem.isFailed = false
                inspectionProblem.isNativeChange = true
            }
            // Saved in order: problems first, then their location, then the inspection, each
            // flagged as a native change.
            repository.updateInspectionProblem(currentUnAnsweredInspectionProblems)
            inspectionLocation.isNativeChange = true
            repository.updateInspectionLocation(inspectionLocation)
            inspection.isNativeChange = true
            repository.updateInspection(inspection)
            // The first answer on a not-started inspection moves it to in progress.
            updateInspectionStatusInDatabaseAndOnUi()
            view.setResultToRefreshMyTasksAndInspectionTab()
            view.refreshInspectionLocations()
            view.validateInspectionFinishButton()
        } else {
            onInspectionLocationSelection(inspectionFormLocationId, locationPosition)
        }
    }

    override fun onAssignToUserClick() {
        // In read-only mode the tap is ignored and no picker opens.
        if (isInReadOnlyMode.not()) {
            view.showAssignedToUserBottomSheet(inspection.modelAssignedToUser, inspection.modelProperty)
        }
    }

    override fun onAssignToUserSelectionFromUser(assignToUser: ModelAssignedToUser?, isInternetAvailable: Boolean) {
        // A null selection does nothing: no loading indicator and no change to the assignee.
        assignToUser?.let {
            view.showLoading(true)
            // The new assignee is set on the in-memory inspection before the request, so both the
            // online and the offline path save and show the same user. The previous one is kept
            // so a failed request can put it back.
            assigneeBeforeRequest = inspection.modelAssignedToUser
            inspection.modelAssignedToUser = assignToUser
            if (isInternetAvailable) {
                repository.updateInspectionAssignToOnServer(
                    inspectionId, assignToUser.assignedToUserId,
                    inspection.modelProperty?.propertyId ?: 0, this
                )
            } else {
                // Offline, the assignment is saved locally with its change flag set to true; an
                // online success passes false instead.
                showAssignToUpdateCompletedAndUpdateInLocalDatabase(true)
            }
        }
    }

    override fun onAssignedToApiSuccess() {
        view.logAssignToUser()
        showAssignToUpdateCompletedAndUpdateInLocalDatabase(false)
    }

    /**
     * Shared ending for both assignee paths: it saves the new assignee, confirms it, updates the
     * status and hides the loading indicator.
     */
    private fun showAssignToUpdateCompletedAndUpdateInLocalDatabase(isAssignedToChangedNativelyUpdated: Boolean) {
        // kept on the in-memory copy too, which the in-progress update below writes back whole
        inspection.isAssignedToChange = isAssignedToChangedNativelyUpdated
        repository.updateInspectionAssignToInLocalDatabase(
            inspectionId, inspection.modelAssignedToUser, isAssignedToChangedNativelyUpdated
        )
        view.showMessageDialog(view.getStringFromId(R.string.assigned_to_updated))
        inspection.modelAssignedToUser?.let {
            // Shows nameFull directly, without the getValidUsername pass used when loading.
            view.setAssignedToUser(it.nameFull, true)
        }
        updateInspectionStatusInDatabaseAndOnUi()
        view.showLoading(false)
        view.setResultToRefreshMyTasksAndInspectionTab()
    }

    override fun onAssignedToApiFailed(
        errorCodes: CallBackResponse.ErrorCodes,
        failedMessage: String?
    ) {
        inspection.modelAssignedToUser = assigneeBeforeRequest
        view.showLoading(false)
        when (errorCodes) {
            // This error code saves the inspection as submitted in the local database and
            // refreshes the calling screens before showing the dialog with its second argument set
            // to true.
            CallBackResponse.ErrorCodes.INSPECTION_ALREADY_SUBMITTED_OR_CAN_NOT_CLOSE_WORK_ORDER_DUE_TO_PENDING_SUB_TASKS -> {
                repository.submitInspectionToLocalDatabase(inspection)
                view.setResultToRefreshMyTasksAndInspectionTab()
                view.showMessageDialog(failedMessage, true)
            }
            else -> {
                view.showMessageDialog(failedMessage)
            }
        }
    }

    override fun onInspectionNote(note: String, isInternetAvailable: Boolean) {
        view.showLoading(true)
        if (isInternetAvailable) {
            repository.updateInspectionNoteOnServer(
                inspectionId, note,
                inspection.modelProperty?.propertyId ?: 0, this
            )
        } else {
            // Offline, the note is saved with its flag set to true, and the returned job's
            // completion drives the same success handling as the server path.
            repository.updateInspectionNoteDatabase(
                inspectionId, note, true
            ).invokeOnCompletion {
                onNoteApiSuccess()
            }
        }
    }

    override fun onNoteApiSuccess() {
        // Switches to the main thread because this runs from invokeOnCompletion or a repository
        // callback, not necessarily on the UI thread.
        GlobalScope.launch(Dispatchers.Main) {
            // Reloads from the database so the view shows the stored note; this also replaces the
            // in-memory inspection with a fresh copy.
            loadInspectionDetails()
            updateInspectionStatusInDatabaseAndOnUi()
            view.showLoading(false)
            view.setResultToRefreshMyTasksAndInspectionTab()
            view.logEventNote()
        }
    }

    override fun onNoteApiFailed(
        errorCodes: CallBackResponse.ErrorCodes,
        failedMessage: String?
    ) {
        view.showLoading(false)
        when (errorCodes) {
            // Handled the same way as the matching assignee failure: the inspection is saved as
            // submitted and the calling screens are refreshed.
            CallBackResponse.ErrorCodes.INSPECTION_ALREADY_SUBMITTED_OR_CAN_NOT_CLOSE_WORK_ORDER_DUE_TO_PENDING_SUB_TASKS -> {
                repository.submitInspectionToLocalDatabase(inspection)
                view.setResultToRefreshMyTasksAndInspectionTab()
                view.showMessageDialog(failedMessage, true)
            }
            else -> {
                view.showMessageDialog(failedMessage)
            }
        }
    }

    private fun updateInspectionStatusInDatabaseAndOnUi() {
        // Only a not-started inspection changes; later calls leave an in-progress status
        // untouched.
        if (isNotStartedInspection(inspection.inspectionStatusId)) {
            inspection.inspectionStatusId =
                InspectionStatus.STATUS_INSPECTION_IN_PROGRESS.value
            repository.updateInspectionToInProgress(inspection)
            view.refreshInspectionStatus()
        }
    }

    override fun refreshInspectionLocations(locationPosition: Int) {
        // Saves the adapter's location at that position if it exists, then always redraws that
        // row.
        view.getAdapterInspectionLocations().get(locationPosition)?.let {
            repository.updateInspectionLocation(it)
        }
        view.refreshInspectionLocation(locationPosition)
    }

    override fun refreshInspectionStatus() {
        view.refreshInspectionStatus()
    }

    override fun setResultToRefreshMyTasksAndInspectionTab() {
        view.setResultToRefreshMyTasksAndInspectionTab()
    }

    /**
     * Returns false until loadInspectionDetails has stored an inspection.
     */
    override fun isApproveAll(): Boolean {
        return if (::inspection.isInitialized) {
            inspection.isIncludeApproveAll
        } else {
            false
        }
    }
}
