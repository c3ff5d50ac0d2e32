/*
 * Drives an inspection overview screen. It loads one inspection from the local database and
 * refreshes it from the server when the record's isNotNativelyUpdated flag is set and a connection
 * is available. Its status and read-only mode decide whether the screen is filled in or closed.
 * Finishing or saving sends the inspection either to the server or to local storage for a later
 * sync. The server callbacks store the returned record and then upload its non-deleted attachments
 * one at a time through a shared queue. loadInspectionDetails must run first, because most other
 * methods read the lateinit inspection field.
 */
package com.eldevo.facilities.screens.inspection_redesign

import com.eldevo.facilities.R
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.inspections.InspectionStatus
import com.eldevo.facilities.models.inspections.ModelInspection
import com.eldevo.facilities.models.inspections.OtherUnitSpaces
import com.eldevo.facilities.models.unit.ModelResident
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.EFConstants
import com.eldevo.facilities.utils.EFEventActions
import com.eldevo.facilities.utils.EFEventCategories
import com.eldevo.facilities.utils.EFEventName
import com.eldevo.facilities.utils.getSortedDate
import com.eldevo.facilities.utils.getTextFromResourceId
import com.eldevo.facilities.utils.isApprovedInspection
import com.eldevo.facilities.utils.isInProgressInspection
import com.eldevo.facilities.utils.isNotStartedInspection
import com.eldevo.facilities.utils.isPastDueInspection
import com.eldevo.facilities.utils.isUnderReviewInspection
import com.eldevo.facilities.utils.toInspection
import com.eldevo.facilities.utils.toWellFormattedDate
import com.eldevo.facilities.utils.updateNativeChangeFlagToFalse
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Implements the presenter contract and three repository callback interfaces, so it passes itself
 * as the listener to every fetch, submit and attachment call.
 */
class NewInspectionOverviewPresenterImpl(
    private val view: NewInspectionOverViewContract.View,
    private val inspectionId: Int,
    private var isInReadOnlyMode: Boolean,
    private val repository: NewInspectionOverViewContract.Repository,
    private var sortingOption: Int = 0
) : NewInspectionOverViewContract.Presenter, NewInspectionOverViewContract.Repository.OnFetchInspectionResponse,
    NewInspectionOverViewContract.Repository.OnFinishInspectionResponse,
    NewInspectionOverViewContract.Repository.OnInspectionProblemAttachmentsResponse {
    /**
     * Set only from the local database in loadInspectionDetails or onFetchInspectionApiSuccess.
     * Calling any method that reads it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var inspection: ModelInspection
    /**
     * Set from outside the class. When it is true and the unit has an active hazard note, the
     * hazard dialog opens once, and the flag is then reset so later reloads skip the dialog.
     */
    var isItOpeningForFirstTime = false
    /**
     * Upload queue shared by the finish and save paths. Only the head is sent, and it is removed
     * when its callback arrives, so uploads run strictly one after another.
     */
    private val attachmentsToSend = ArrayList<ModelAttachment>()
    /**
     * Set to true only when a finished inspection has attachments to upload. When the queue
     * drains, this decides between the submitted-for-review dialog and a plain back navigation.
     */
    private var isSubmittingForReview = false
    private val isMultiPropertyAssignedToUser = repository.isMultiPropertyAssigned()
    override fun setUpInitialUi() {
        view.setUpInitialUi()
    }

    /**
     * A missing local record closes the screen and asks the dashboard tabs to refresh. When
     * online, a server fetch is made only if the record is flagged; otherwise the record is shown
     * directly. When offline, it is shown unless createdOn is 0.
     */
    override fun loadInspectionDetails(isInternetAvailable: Boolean) {
        view.showLoading(true)
        repository.fetchInspectionFromLocalDatabase(inspectionId)?.let {
            inspection = it
            if (isInternetAvailable) {
                if (inspection.isNotNativelyUpdated) {
                    repository.fetchInspectionFromOurServer(inspectionId, inspection.inspectionPropertyId, this)
                } else {
                    checkStatusOfInspectionBasedOnReadOnlyAndParse()
                }
            } else {
                // With no connection, a record whose createdOn is 0 cannot be shown, so the
                // internet error dialog is raised and closes the screen.
                if (inspection.createdOn == 0L) {
                    view.showLoading(false)
                    view.showMessageDialog(view.getStringResource(R.string.internet_error_message), true)
                } else {
                    checkStatusOfInspectionBasedOnReadOnlyAndParse()
                }
            }
        } ?: run {
            view.showLoading(false)
            view.setResultToRefreshMyTasksAndInspectionTab()
            view.showMessageDialog(isCloseScreen = true)
        }
    }

    /**
     * Re-reads the record from the local database instead of using a response object. If the
     * record is gone by then, the screen closes in the same way as on first load.
     */
    override fun onFetchInspectionApiSuccess() {
        repository.fetchInspectionFromLocalDatabase(inspectionId)?.let {
            inspection = it
            checkStatusOfInspectionBasedOnReadOnlyAndParse()
        } ?: run {
            view.showLoading(false)
            view.setResultToRefreshMyTasksAndInspectionTab()
            view.showMessageDialog(isCloseScreen = true)
        }
    }

    override fun onFetchInspectionApiFailed(errorCodes: CallBackResponse.ErrorCodes, failedMessage: String?) {
        view.showLoading(false)
        view.showMessageDialog(failedMessage, true)
    }

    /**
     * Under review forces read-only mode, so those inspections always display. Not started, past
     * due and in progress always display. Any other status displays only in read-only mode; for
     * example, an approved inspection opened editable closes the screen.
     */
    private fun checkStatusOfInspectionBasedOnReadOnlyAndParse() {
        if (isUnderReviewInspection(inspection.inspectionStatusId)) {
            this.isInReadOnlyMode = true
        }
        if (isNotStartedInspection(inspection.inspectionStatusId)
            || isPastDueInspection(inspection.inspectionStatusId)
            || isInProgressInspection(inspection.inspectionStatusId)
        ) {
            parseAndShowInspectionDetailsProperly()
        } else if (isInReadOnlyMode) {
            parseAndShowInspectionDetailsProperly()
        } else {
            view.showLoading(false)
            view.setResultToRefreshMyTasksAndInspectionTab()
            view.showMessageDialog(isCloseScreen = true)
        }
    }

    /**
     * Parsing runs before any field is read for display. Tabs and the read-only view are set up
     * after checkStatusOfInspectionBasedOnReadOnlyAndParse has settled isInReadOnlyMode.
     */
    private fun parseAndShowInspectionDetailsProperly() {
        repository.parseInspectionDetailsIfNeeded(inspection)
        view.showLoading(false)
        view.setInspectionTemplateName(if (inspection.templateName.isBlank()) {
            getTextFromResourceId(R.string.inspection)
        } else {
            inspection.templateName
        })
        view.showInspectionStatus(inspection)
        showHazardNotesIfAvailable()
        showInspectionLocationTitle()
        showInspectionDueOrCreatedOrInspectedOrApprovedDate(inspection)
        initializeTabsBasedOnInspectionType(isInReadOnlyMode)
        validateInspectionFinishButton()
        if (this.isInReadOnlyMode) {
            view.showViewForReadOnlyMode()
        }
    }

    /**
     * Hazard notes apply only to unit inspections. The layout shows whenever the note is active,
     * while the dialog shows only on the first opening.
     */
    private fun showHazardNotesIfAvailable() {
        if (inspection.isForUnit) {
            view.showHazardNoteLayout(inspection.modelUnit?.isActiveHazardNote ?: false)

            if (inspection.modelUnit?.isActiveHazardNote == true && isItOpeningForFirstTime) {
                view.showHazardDialog(inspection.modelUnit?.hazardNote ?: "")
                isItOpeningForFirstTime = false
            }
        }
    }

    /**
     * Refreshes the entity from the DAO before showing it, so status changes written to the stored
     * row elsewhere are picked up.
     */
    override fun showInspectionStatus() {
        InspectionDao.dao.refresh(inspection)
        view.showInspectionStatus(inspection)
    }

    /**
     * The first flag passed to setUpFragments is true for non-unit (area) inspections. A read-only
     * area inspection also hides its second tab, while unit inspections always keep it.
     */
    private fun initializeTabsBasedOnInspectionType(isInReadOnlyMode: Boolean) {
        view.setUpFragments(!inspection.isForUnit, isInReadOnlyMode)
        if (inspection.isForUnit) {
            view.updateSecondTabTitle(view.getStringResource(R.string.unit_details))
        } else {
            if (isInReadOnlyMode) {
                view.showSecondTab(false)
            }
            view.updateSecondTabTitle(view.getStringResource(R.string.area_details))
        }
        view.selectFirstTab()
    }

    /**
     * In read-only mode the label follows status: under review uses the inspected date, approved
     * uses the reviewed date, and anything else uses the due or created date. In editable mode the
     * date comes from getSortedDate using sortingOption.
     */
    private fun showInspectionDueOrCreatedOrInspectedOrApprovedDate(inspection: ModelInspection) {
        val currentPropertyTimeZone = repository.fetchCurrentPropertyTimeZoneString(inspection.modelProperty?.propertyId ?: 0)
        val date = if (isInReadOnlyMode) {
            if (isUnderReviewInspection(inspection.inspectionStatusId)) {
                getInspectedOnDate(inspection.inspectedOnDate, currentPropertyTimeZone)
            } else if (isApprovedInspection(inspection.inspectionStatusId)) {
                getReviewedOnDate(inspection.reviewedOnDate, currentPropertyTimeZone)
            } else {
                getDueDateOrCreatedDate(inspection.inspectionDueDate, inspection.createdOn, currentPropertyTimeZone)
            }
        } else {
            inspection.getSortedDate(sortingOption, currentPropertyTimeZone)
        }
        view.showInspectionDueOrCreatedDate(date)
    }

    /**
     * Only a positive due date counts. For example, dueDate 0 with createdOn 1000 formats the
     * created date instead, using the longer date-and-time pattern.
     */
    fun getDueDateOrCreatedDate(dueDate: Long, createdOnDate: Long, currentPropertyTimeZone: String): String {
        return if (dueDate > 0) {
            getDueDate(dueDate, currentPropertyTimeZone)
        } else {
            getCreatedOnDate(createdOnDate, currentPropertyTimeZone)
        }
    }

    fun getCreatedOnDate(createdOnDate: Long, currentPropertyTimeZone: String): String {
        return String.format(
            view.getStringResource(R.string.created_unknown),
            createdOnDate.toWellFormattedDate(currentPropertyTimeZone, EFConstants.MM_DD_YYYY_HH_MM)
        )
    }

    /**
     * Uses the short date pattern, unlike getCreatedOnDate, which includes the time.
     */
    private fun getDueDate(dueDate: Long, currentPropertyTimeZone: String): String {
        return String.format(
            view.getStringResource(R.string.due_date_unknown),
            dueDate.toWellFormattedDate(currentPropertyTimeZone, EFConstants.MM_DD_YY)
        )
    }

    /**
     * A reviewed date of 0 puts "--" into the completed template instead of formatting epoch zero.
     */
    fun getReviewedOnDate(reviewedOnDate: Long, currentPropertyTimeZone: String): String {
        return if (reviewedOnDate == 0L) {
            getAppendedStringWithDoubleDash(R.string.completed_unknown)
        } else {
            String.format(
                view.getStringResource(R.string.completed_unknown),
                reviewedOnDate.toWellFormattedDate(currentPropertyTimeZone, EFConstants.MM_DD_YY)
            )
        }
    }

    /**
     * Same rule as getReviewedOnDate: 0 yields the inspected template with "--".
     */
    fun getInspectedOnDate(inspectedOnDate: Long, currentPropertyTimeZone: String): String {
        return if (inspectedOnDate == 0L) {
            getAppendedStringWithDoubleDash(R.string.inspected_by)
        } else {
            String.format(
                view.getStringResource(R.string.inspected_by),
                inspectedOnDate.toWellFormattedDate(currentPropertyTimeZone, EFConstants.MM_DD_YY)
            )
        }
    }

    fun getAppendedStringWithDoubleDash(stringResourceId: Int): String {
        return String.format(
            view.getStringResource(stringResourceId),
            "--"
        )
    }

    private fun showInspectionLocationTitle() {
        view.showInspectionLocation(inspection)
    }

    /**
     * Refreshes the inspection first so that answers saved by the tab fragments count before the
     * button state is chosen.
     */
    override fun validateInspectionFinishButton() {
        repository.refreshInspection(inspection)
        if (isAllProblemsAreAnswered()) {
            view.isToShowFinishOrSaveButton(true)
        } else {
            view.isToShowFinishOrSaveButton(false)
        }
    }

    /**
     * Answered means every problem has a non-null isFailed. A null location list returns true and
     * a null problem list is skipped. For example, two locations with problems [true, null] and
     * [false] give false.
     */
    private fun isAllProblemsAreAnswered(): Boolean {
        var flag = true
        for (location in inspection.foreignCollectionInspectionLocationList ?: return flag) {
            for (problem in location.foreignCollectionInspectionProblemList ?: continue) {
                if (problem.isFailed == null) {
                    flag = false
                    break
                }
            }
        }
        return flag
    }

    /**
     * When any problem is unanswered, finishing falls back to a save. Otherwise the assigned user,
     * the inspected time in seconds, the under-review status and the signature id are written onto
     * the in-memory inspection before it is sent.
     */
    override fun onFinishInspectionClick(isInternetAvailable: Boolean) {
        view.showLoading(true)
        if (isAllProblemsAreAnswered()) {
            // Converts milliseconds to whole seconds, so 5_999 ms becomes 5.
            val currentDateInSec = System.currentTimeMillis() / 1000
            inspection.modelAssignedToUser = repository.fetchCurrentLoggedInAssignedToUser(inspection.modelProperty?.propertyId ?: 0)
            inspection.inspectedOnDate = currentDateInSec
            inspection.inspectionStatusId = InspectionStatus.STATUS_INSPECTION_UNDER_REVIEW.value
            // The signature id is read again from the stored record rather than from the in-memory
            // copy, and is 0 when the record is missing.
            inspection.inspectionSignatureId = getSignatureIdFromNonConsolidatedInspection()
            if (isInternetAvailable) {
                repository.submitInspectionToOurServer(inspection.toInspection(true, true), this, true)
            } else {
                // Offline finishing stores the record with a false flag and closes the screen with
                // a message to connect; the offline save path passes true instead.
                repository.submitInspectionToLocalDatabaseToSyncLater(inspection,false)
                hideLoadingSetResultForDashboardTabsCloseScreenOnOk(view.getStringResource(R.string.to_complete_inspection_connect_to_wifi))
            }
        } else {
            onSaveInspectionClick(isInternetAvailable)
        }
    }

    /**
     * Nothing is sent unless the inspection carries its isNativeChange flag; an unchanged
     * inspection simply returns to the previous screen.
     */
    override fun onSaveInspectionClick(isInternetAvailable: Boolean) {
        view.showLoading(true)
        if (hasNativelyUpdatedInspection()) {
            val inspectionRequest = inspection.toInspection(true)
            if (isInternetAvailable) {
                repository.submitInspectionToOurServer(inspectionRequest, this, false)
            } else {
                repository.submitInspectionToLocalDatabaseToSyncLater(inspection, true)
                view.showLoading(false)
                view.goToBackScreen()
            }
        } else {
            view.showLoading(false)
            view.goToBackScreen()
        }
    }

    /**
     * Stores the returned record, queues every non-deleted attachment it holds and starts
     * uploading the first. Analytics are logged whenever a record comes back. A null response
     * closes the screen without logging.
     */
    override fun onFinishInspectionApiSuccess(inspection: ModelInspection?) {
        if (inspection != null) {
            repository.submitInspectionToLocalDatabase(inspection)
            inspection.foreignCollectionInspectionLocationList?.forEach {
                it?.foreignCollectionInspectionProblemList?.forEach {
                    it?.foreignCollectionAttachment?.filter { !it.isDeleted }?.forEach {
                        attachmentsToSend.add(it)
                    }
                }
            }
            if (attachmentsToSend.isNotEmpty()) {
                isSubmittingForReview = true
                repository.sendInspectionProblemAttachments(attachmentsToSend[0], this)
                logCompleteInspection()
            } else {
                hideLoadingSetResultForDashboardTabsCloseScreenOnOk(view.getStringResource(R.string.inspection_submitted_for_review))
                logCompleteInspection()
            }
        } else {
            hideLoadingSetResultForDashboardTabsCloseScreenOnOk(view.getStringResource(R.string.inspection_submitted_for_review))
        }
    }

    /**
     * The parameter shadows the field: the returned record is stored and scanned for attachments,
     * while updateNativeChangeFlagToFalse clears flags on the field's problems. With no
     * attachments, or a null response, the screen goes back at once.
     */
    override fun onSaveInspectionApiSuccess(inspection: ModelInspection?) {
        if (inspection != null) {
            repository.submitInspectionToLocalDatabase(inspection)
            updateNativeChangeFlagToFalse()
            inspection.foreignCollectionInspectionLocationList?.forEach {
                it?.foreignCollectionInspectionProblemList?.forEach {
                    it?.foreignCollectionAttachment?.filter { !it.isDeleted }?.forEach {
                        attachmentsToSend.add(it)
                    }
                }
            }
            if (attachmentsToSend.isNotEmpty()) {
                repository.sendInspectionProblemAttachments(attachmentsToSend[0], this)
            } else {
                view.showLoading(false)
                view.goToBackScreen()
            }
        }else{
            updateNativeChangeFlagToFalse()
            view.showLoading(false)
            view.goToBackScreen()
        }
    }

    override fun onFinishInspectionApiFailed(
        errorCodes: CallBackResponse.ErrorCodes?,
        failedMessage: String?
    ) {
        // Flags are cleared only for the already-submitted error, which also stores the record and
        // closes the screen. Other errors keep the user on the screen.
        when (errorCodes) {
            CallBackResponse.ErrorCodes.INSPECTION_ALREADY_SUBMITTED_OR_CAN_NOT_CLOSE_WORK_ORDER_DUE_TO_PENDING_SUB_TASKS -> {
                updateNativeChangeFlagToFalse()
                // Stores the field, which onFinishInspectionClick has already set to under review
                // with its inspected date.
                repository.submitInspectionToLocalDatabase(inspection)
                hideLoadingSetResultForDashboardTabsCloseScreenOnOk(failedMessage)
            }
            else -> {
                view.showLoading(false)
                view.showMessageDialog(failedMessage)
            }
        }
    }

    /**
     * Shared closing step for the finish paths: it hides the loader, flags the dashboard tabs for
     * refresh and shows a dialog that closes the screen.
     */
    private fun hideLoadingSetResultForDashboardTabsCloseScreenOnOk(message: String?) {
        view.showLoading(false)
        view.setResultToRefreshMyTasksAndInspectionTab()
        view.showMessageDialog(message, true)
    }

    /**
     * Runs once per attachment, whether the upload succeeded or failed. Only a non-empty image
     * path marks the upload as handled: the local file is deleted and the attachment is saved with
     * isNativeChange false. For example, three queued attachments produce three callbacks before
     * the final branch runs.
     */
    override fun onInspectionProblemAttachmentsApiSuccessOrFail(
        inspectionProblemAttachments: ModelAttachment,
        imagePathToDelete: String?
    ) {
        if (!imagePathToDelete.isNullOrEmpty()) {
            view.deleteImageFromLocalDirectory(imagePathToDelete!!)
            inspectionProblemAttachments.isNativeChange = false
            repository.updateProblemAttachment(inspectionProblemAttachments)
        }
        // Removal matches by equality with the queued object, which is how the queue advances to
        // the next head.
        attachmentsToSend.remove(inspectionProblemAttachments)
        // Sending stops when the connection drops. Unsent attachments stay queued, but the screen
        // still closes as on success.
        if (attachmentsToSend.isNotEmpty() && view.isInternetConnectionAvailable()) {
            repository.sendInspectionProblemAttachments(attachmentsToSend[0], this)
        } else if (isSubmittingForReview) {
            hideLoadingSetResultForDashboardTabsCloseScreenOnOk(view.getStringResource(R.string.inspection_submitted_for_review))
        } else {
            view.showLoading(false)
            view.goToBackScreen()
        }
    }

    override fun onHazardNoteViewMessageClick() {
        view.showHazardDialog(inspection.modelUnit?.hazardNote ?: "")
    }

    /**
     * False when the inspection has no unit or the unit has no active hazard note.
     */
    override fun isHazardNoteIsAvailable(): Boolean {
        return inspection.modelUnit?.isActiveHazardNote ?: false
    }

    override fun hasNativelyUpdatedInspection(): Boolean {
        return inspection.isNativeChange
    }

    /**
     * Clears only the problems whose isNativeChange is true. The inner call goes to the imported
     * problem-level extension, not to this method.
     */
    private fun updateNativeChangeFlagToFalse() {
        inspection.foreignCollectionInspectionLocationList?.forEach {
            it?.foreignCollectionInspectionProblemList?.filter { it.isNativeChange }?.forEach {
                it.updateNativeChangeFlagToFalse()
            }
        }
    }

    /**
     * Sends the completion event with this screen's inspectionId, not the id of the record
     * returned by the server.
     */
    fun logCompleteInspection() {
        AnalyticsUtils.addAnalyticsEvent(
            EFEventName.Inspection_Complated.event,
            AnalyticsUtils.logInspectionEventParams(
                EFEventCategories.INSPECTION_TAB.category,
                EFEventActions.Complete_Inspection.action,
                inspectionId
            )
        )
    }

    override fun onSignatureButtonClick() {
        view.navigateToResidentListView()
    }

    /**
     * Only unit inspections can show the button. A consolidated one needs a non-empty parsed
     * otherUnitSpacesList, and a null list is parsed as "" and gives false. A non-consolidated one
     * needs the unit's resident to have a customerId above 0.
     */
    override fun isToShowResidentSignatureButton(): Boolean {
        if (inspection.isForUnit) {
            if (inspection.isConsolidatedInspection()) {
                if (getParsedOtherUnitSpacesList(inspection.otherUnitSpacesList ?: "").isNotEmpty()) {
                    return true
                }
            } else{
                val allResidents = ArrayList<ModelResident>()
                inspection.modelUnit?.let {
                    val resident = it.foreignResidentObj
                    if (resident != null && resident.customerId > 0) {
                        allResidents.add(resident)
                    }
                }
                return allResidents.isNotEmpty()
            }
        }
        return false
    }

    private fun getParsedOtherUnitSpacesList(otherUnitSpaces: String): List<OtherUnitSpaces> {
        // The anonymous TypeToken subclass keeps the element type, which generic erasure would
        // otherwise lose, so Gson builds OtherUnitSpaces items.
        val listType: Type = object : TypeToken<List<OtherUnitSpaces>>() {}.type
        // Gson yields null for an empty JSON string
        return ApiBuilder.gson.fromJson<List<OtherUnitSpaces>?>(otherUnitSpaces, listType) ?: emptyList()
    }

    /**
     * Reads from the stored record; 0 when no local record exists.
     */
    private fun getSignatureIdFromNonConsolidatedInspection(): Int {
        return repository.fetchInspectionFromLocalDatabase(inspectionId)?.inspectionSignatureId ?: 0
    }
}
