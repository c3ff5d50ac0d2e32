/*
 * Drives a work order detail screen: it loads one work order from the repository, fills the header
 * and tabs through the view, and handles status, priority, subtask deletion and labour timing.
 * Each action chooses an online path, which calls the repository's API methods and finishes in
 * listener callbacks, or an offline path, which edits the stored row, sets isNativeChange and
 * saves it. The cached workOrder field is shared by all methods and is re-read from the repository
 * before parsing and offline edits. fetchWorkOrder must run first, since nearly every other method
 * does nothing while workOrder is null. A labour timer ticks through compositeDisposable until it
 * is cleared.
 */
package com.eldevo.facilities.screens.workorder.overview

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.extensions.isEmpty
import com.eldevo.facilities.extensions.zeroToNull
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.ModelHistory
import com.eldevo.facilities.models.materials.ModelWorkOrdersMaterial
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrderExpenseHistory
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrderNote
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderPriority
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderStatus
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.EFEventActions
import com.eldevo.facilities.utils.EFEventCategories
import com.eldevo.facilities.utils.EFEventName
import com.eldevo.facilities.utils.EFModificationType
import com.eldevo.facilities.utils.getProblemName
import com.eldevo.facilities.utils.getRequestTypeName
import com.eldevo.facilities.utils.getSortedDate
import com.eldevo.facilities.utils.getTextFromResourceId
import com.eldevo.facilities.utils.isParentMakeReady
import com.eldevo.facilities.utils.propertyBuildingUnitLocationNameUpdated
import com.eldevo.facilities.utils.toTimeZoneDate
import com.google.gson.reflect.TypeToken
import com.pixplicity.easyprefs.library.Prefs
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * subTaskId, workOrderReadOnlyMode and sortingOption are mutable state; subTaskId is zeroed once
 * its subtask screen has been opened. sortingOption picks which date getSortedDate shows in the
 * header.
 */
class WorkOrderOverViewPresenterImpl(val view: WorkOrderOverViewContract.View,
                                     val maintenanceRequestId: Int,
                                     val repository: WorkOrderOverViewContract.Repository,
                                     private var subTaskId: Int,
                                     private var workOrderReadOnlyMode: Boolean,
                                     private var sortingOption: Int = 0) : WorkOrderOverViewContract.Presenter {

    /**
     * Stays null until fetchWorkOrder or parseWorkOrderData loads the row for
     * maintenanceRequestId; most methods then return quietly or fall back to a default.
     */
    private var workOrder: ModelWorkOrder? = null
    /**
     * Set from outside; while true, the first header pass that finds an active hazard note shows
     * the dialog and resets this, so the dialog opens once per presenter.
     */
    var isItOpeningForFirstTime: Boolean = false
    /**
     * Read from preferences once, at construction, defaulting to true, and passed to the location
     * name formatter in showHeaderData.
     */
    private var isSinglePropertyAssignedToUser: Boolean = Prefs.getBoolean("isSinglePropertyAssigned", true)
    /**
     * Holds the labour timer subscriptions; clear() is used, not dispose(), so the same container
     * can take a new timer after a stop and restart.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Callback for repository.getWorkOrderDetails; fetchWorkOrder passes an anonymous instance
     * that finishes building the screen either way.
     */
    interface GetWorkOrderListener {
        fun onGetWorkOrderSuccess()
        fun onGetWorkOrderFail()
    }

    /**
     * Callback for repository.deleteSubTask; the failure message may be null and is passed to the
     * alert unchanged.
     */
    interface DeleteSubTaskListener {
        fun onDeleteSubTaskSuccess()
        fun onDeleteSubTaskFailed(message: String?)
    }

    /**
     * Implemented once, by updateStatusListener, which serves both status and priority updates.
     */
    interface UpdateStatusAPIListener {
        fun onUpdateStatusSuccess()
        fun onUpdateStatusFail(errorMessage: String)
        fun onUpdatePrioritySuccess()
    }

    /**
     * Cancels pending repository calls and disposes any running labour timer, so no callback or
     * tick reaches the view after the screen is gone.
     */
    override fun onDestroyScreen() {
        repository.clearApiCallsIfInProgress()
        compositeDisposable.clear()
    }

    /**
     * False when there is no work order or no unit info.
     */
    override fun isHazardNoteIsAvailable(): Boolean {
        return workOrder?.modelUnitInfo?.isActiveHazardNote ?: false
    }

    /**
     * Falls back to an empty string when the work order or its unit info is missing.
     */
    override fun onHazardNoteViewMessageClick() {
        view.showHazardDialog(workOrder?.modelUnitInfo?.hazardNote
                ?: "")
    }


    /**
     * Loads the stored row, sets the button and tab visibility, then either refreshes from the
     * server (online) or builds the screen from local data (offline); isReload is passed through
     * to initAllFragments.
     */
    override fun fetchWorkOrder(isOnline: Boolean, isReload: Boolean) {
        workOrder = repository.fetchWorkOrder(maintenanceRequestId)
        // A missing row ends here with an alert whose second argument is true.
        if (workOrder == null) {
            view.showNativeAlert(EFApplication.currentActivityContext.getString(R.string.the_item_you_were_viewing_is_no_longer_available), true)
            return
        }
        // Door codes are cleared only for non-subtasks with unit info; the property id falls back
        // to 0 when there is no property.
        workOrder?.let { workOrder ->
            if (!workOrder.isSubTask) {
                workOrder.modelUnitInfo?.let { modelUnitInfo ->
                    repository.deleteAllDoorCodeFor(modelUnitInfo.propertyUnitUnitSpaceId,
                            workOrder.modelProperty?.propertyId ?: 0)
                }
            }
            // Read-only mode hides both buttons, and hides the second tab for property-level work
            // orders; otherwise the status button follows the permission and status checks in
            // isShowUpdateStatusButton.
            if (workOrderReadOnlyMode) {
                if (workOrder.isPropertyLevelWorkOrder) {
                    view.hideSecondTab()
                }
                view.showStartWorkButton(false)
                view.showUpdateStatusButton(false)
            } else {
                view.showUpdateStatusButton(isShowUpdateStatusButton())
            }

            // Runs after the read-only branch, so a subtask never shows the second tab or the
            // start button, whatever the mode.
            if (workOrder.isSubTask) {
                view.hideSecondTab()
                view.showStartWorkButton(false)
            }

            if (isOnline) {
                view.showProgressDialog()
                // Both callbacks build the fragments and select the first tab, but only success
                // parses the data and checks for completion; failure shows the unavailable alert
                // instead.
                val o: GetWorkOrderListener = object : GetWorkOrderListener {
                    override fun onGetWorkOrderSuccess() {
                        // Update Work order Locally
                        this@WorkOrderOverViewPresenterImpl.workOrder?.let { repository.refreshWorkOrder(it) }
                        view.dismissProgressDialog()
                        view.initAllFragments(workOrder.isPropertyLevelWorkOrder, isReload)
                        view.selectFirstTab()
                        parseWorkOrderData()
                        showNativeAlertIfWorkOrderAlreadyCompleted()
                    }

                    override fun onGetWorkOrderFail() {
                        view.dismissProgressDialog()
                        view.initAllFragments(workOrder.isPropertyLevelWorkOrder, isReload)
                        view.selectFirstTab()
                        view.showNativeAlert(EFApplication.currentActivityContext.getString(R.string.the_item_you_were_viewing_is_no_longer_available), true)
                    }
                }
                // The read-only flag is handed to the repository along with the row and the
                // listener.
                repository.getWorkOrderDetails(workOrder, o, workOrderReadOnlyMode)
            } else {
                // Offline, a stored row whose createdOn is 0 is not shown; the view shows the
                // no-internet dialog instead.
                if (workOrder.createdOn == 0L) {
                    view.showInternetNotAvailableDialog()
                } else {
                    view.initAllFragments(workOrder.isPropertyLevelWorkOrder, isReload)
                    view.selectFirstTab()
                    parseWorkOrderData()
                    showNativeAlertIfWorkOrderAlreadyCompleted()
                }

            }
        }
    }

    /**
     * Re-reads the row, turns any pending JSON list strings into typed rows in the repository,
     * blanks those strings and saves the work order, then fills the header. The progress dialog is
     * shown only when there is something to parse.
     */
    override fun parseWorkOrderData() {
        workOrder = repository.fetchWorkOrder(maintenanceRequestId)
        if (workOrder == null) {
            view.showNativeAlert(EFApplication.currentActivityContext.getString(R.string.the_item_you_were_viewing_is_no_longer_available), true)
            return
        }
        workOrder?.let { workOrder ->
            // Update Work order Locally
            repository.refreshWorkOrder(workOrder)

            // Parse json and insert into their respective table.
            if (workOrder.jsonAttachmentApiList.isNotEmpty() || workOrder.jsonHistoryApiList.isNotEmpty()
                    || workOrder.jsonNotesApiList.isNotEmpty() ||
                    workOrder.isUnParsedMaterialsAvailable) {
                view.showProgressDialog()

                // Each block parses one JSON array with Gson, using a TypeToken for the element
                // type, and blanks the string so the next call skips that block.
                if (workOrder.jsonAttachmentApiList.isNotEmpty()) {
                    val type: Type = object : TypeToken<List<ModelAttachment?>?>() {}.type
                    val attachmentList = ApiBuilder.gson.fromJson<ArrayList<ModelAttachment>>(workOrder.jsonAttachmentApiList, type)
                    if (attachmentList != null) {
                        repository.insertOrUpdateAttachments(attachmentList, workOrder)
                        // Unlike the other lists, this string is cleared only when Gson returns a
                        // list.
                        workOrder.jsonAttachmentApiList = ""
                    }
                }

                if (workOrder.jsonHistoryApiList.isNotEmpty()) {
                    val type: Type = object : TypeToken<List<ModelHistory?>?>() {}.type
                    val historyList = ApiBuilder.gson.fromJson<ArrayList<ModelHistory>>(workOrder.jsonHistoryApiList, type)
                    if (historyList != null) {
                        repository.insertOrUpdateHistory(historyList, workOrder)
                    }
                    workOrder.jsonHistoryApiList = ""
                }

                if (workOrder.jsonNotesApiList.isNotEmpty()) {
                    val type: Type = object : TypeToken<List<ModelWorkOrderNote?>?>() {}.type
                    val notesList = ApiBuilder.gson.fromJson<ArrayList<ModelWorkOrderNote>>(workOrder.jsonNotesApiList, type)
                    if (notesList != null) {
                        repository.insertOrUpdateNotes(notesList)
                    }
                    workOrder.jsonNotesApiList = ""
                }
                // Materials are gated by isUnParsedMaterialsAvailable rather than by the string
                // being non-empty, and they are linked to the presenter's workOrder field, not the
                // local copy.
                if (workOrder.isUnParsedMaterialsAvailable) {
                    val type: Type = object : TypeToken<List<ModelWorkOrdersMaterial?>?>() {}.type
                    val materialsList = ApiBuilder.gson.fromJson<ArrayList<ModelWorkOrdersMaterial>>(workOrder.jsonMaterialsApiList, type)
                    if (materialsList != null) {
                        repository.insertOrUpdateMaterials(materialsList, this@WorkOrderOverViewPresenterImpl.workOrder)
                    }
                    workOrder.jsonMaterialsApiList = ""
                }
                // Saves the blanked JSON strings, so the same lists are not inserted again on the
                // next parse.
                repository.updateWorkOrder(workOrder)
                view.dismissProgressDialog()
            }

            showHeaderData()
        }
    }

    /**
     * Pushes every header value to the view from the cached work order, and also sets up the tabs
     * and the one-time subtask navigation; parseWorkOrderData calls it after every parse.
     */
    private fun showHeaderData() {
        this@WorkOrderOverViewPresenterImpl.workOrder?.let { workOrder ->
            if (workOrder.isSubTask) {
                // The delete menu for a subtask needs edit mode and delete permission from the
                // repository.
                if (!workOrderReadOnlyMode && repository.isDeletePermissionAvailable()) {
                    view.showDeleteSubTaskMenu()
                }
            }

            workOrder.getProblemName()?.let {
                view.setProblemName(it)
            }

            // Only work orders for a unit show the hazard layout; the dialog opens automatically
            // only on the first pass while isItOpeningForFirstTime is true.
            if (workOrder.isForUnit) {
                view.showHazardNoteLayout(workOrder.modelUnitInfo?.isActiveHazardNote
                        ?: false)
                if (isItOpeningForFirstTime) {
                    if (workOrder.modelUnitInfo?.isActiveHazardNote == true) {
                        isItOpeningForFirstTime = false
                        view.showHazardDialog(this@WorkOrderOverViewPresenterImpl
                                .workOrder?.modelUnitInfo?.hazardNote
                                ?: "")
                    }
                }
            }
            workOrder.modelWorkOrderPriority?.let {
                view.setPriority(it.priorityName, it.priorityTypeId, it.companyPriorityId)
            }
            view.setStatus(workOrder.modelWorkOrderStatus?.statusName ?: "")
            view.setRequestType(getRequestTypeName(workOrder))
            view.setRequestId(workOrder.maintenanceRequestId)
            val propertyBuildingUnitLocationNameUpdated = workOrder.propertyBuildingUnitLocationNameUpdated(isSinglePropertyAssignedToUser)
            view.setLocation(propertyBuildingUnitLocationNameUpdated)
            // The date needs the property's time zone, so nothing is set when the work order has
            // no property.
            this.workOrder?.let { workOrder ->
                workOrder.modelProperty?.let { modelProperty ->
                    val propertyId = modelProperty.propertyId
                    val propertyTimeZoneFor = repository.fetchPropertyTimeZoneFor(propertyId)
                    view.setCreatedOnDate(workOrder.getSortedDate(sortingOption, propertyTimeZoneFor))
                }
            }

            // Property-level work orders label the second tab as area details; all others label it
            // as unit details.
            if (workOrder.isPropertyLevelWorkOrder) {
                view.initTabs(getTextFromResourceId(R.string.task_details),
                        getTextFromResourceId(R.string.area_details),
                        getTextFromResourceId(R.string.task_activity))
            } else {
                view.initTabs(getTextFromResourceId(R.string.task_details),
                        getTextFromResourceId(R.string.unit_details),
                        getTextFromResourceId(R.string.task_activity))
            }
            // A pending subtask id opens that subtask once, unless the status type id is 3 or 4;
            // zeroing it keeps later parses from reopening it.
            if (subTaskId > 0 && workOrder.modelWorkOrderStatus?.statusTypeId != 3 &&
                    workOrder.modelWorkOrderStatus?.statusTypeId != 4) {
                view.openSubTaskScreen(subTaskId)
                subTaskId = 0
            }
        }
    }

    /**
     * Opens the status dialog only when the work order has a property, and passes the parent
     * make-ready flag and the current status.
     */
    override fun onUpdateStatusClick() {
        workOrder?.let { workOrder ->
            workOrder.modelProperty?.let { modelProperty ->
                view.openStatusDialog(modelProperty.propertyId, isParentMakeReady(workOrder),
                        workOrder.modelWorkOrderStatus)
            }
        }
    }

    /**
     * Stores a start time, then reads the running expense record back; the timer views appear only
     * if that record has a start stamp above 0.
     */
    override fun onStartWorkClick() {
        workOrder?.let { workOrder ->
            repository.storeStartLabourTimeFor(workOrder)
            val modelWorkOrderExpenseHistory = repository.fetchAlreadyRunningExpenseHistoryFor(workOrder.maintenanceRequestId)
            modelWorkOrderExpenseHistory?.let {
                if (it.labourStartTimeStamp > 0) {
                    // interval emits 0, 1, 2 and so on, the first at once and then one per second;
                    // each tick n shows n × 1000 ms, so this display always starts from zero. For
                    // example, the fifth tick (n = 4) shows 4000 ms.
                    val disposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .map { currentTime ->
                                view.setTimeOnView(currentTime * 1000)
                            }
                            .subscribe()
                    compositeDisposable.add(disposable)
                    view.showTimerViews(true)
                    view.showUpdateStatusButton(false)
                    logLaborWork(workOrder, true)
                }
            }
        }


    }

    /**
     * When the status button would be shown, stopping work opens the status dialog so a status is
     * chosen; otherwise it goes straight to an update with no status, user or note.
     */
    override fun onStopWorkClick(isOnline: Boolean) {
        if (isShowUpdateStatusButton()) {
            onUpdateStatusClick()
        } else {
            updateStatusOn(isOnline, null, null, null)
        }

    }

    /**
     * Copies the field into a local so the null check smart-casts; a subtask here means
     * parentMaintenanceRequestId above 0, not the isSubTask flag.
     */
    override fun isWorkOrderIsSubTask(): Boolean {
        val workOrder = workOrder
        return workOrder != null && workOrder.parentMaintenanceRequestId > 0
    }

    override fun isWorkOrderHavingUnit(): Boolean {
        return this@WorkOrderOverViewPresenterImpl
                .workOrder?.modelUnitInfo != null
    }

    /**
     * Online, the stored row is deleted only after the API reports success. Offline, rows created
     * in the app are deleted outright, and other rows are kept, flagged isDeleted and
     * isNativeChange.
     */
    override fun deleteSubTask(isOnline: Boolean) {
        workOrder?.let { workOrder ->
            if (isOnline) {
                view.showProgressDialog()
                repository.deleteSubTask(workOrder, object : DeleteSubTaskListener {
                    override fun onDeleteSubTaskSuccess() {
                        view.dismissProgressDialog()
                        repository.deleteSubTaskInDatabase(workOrder)
                        view.refreshMyTasks()
                        // The success alert passes true online and false offline.
                        view.showNativeAlert(EFApplication.currentActivityContext.getString(R.string.subtask_deleted), true)
                        logDeleteSubTasks()
                    }

                    override fun onDeleteSubTaskFailed(message: String?) {
                        view.dismissProgressDialog()
                        view.showNativeAlert(message, false)
                    }
                })
            } else {
                if (workOrder.isCreatedFromApp) {
                    repository.deleteSubTaskInDatabase(workOrder)
                } else {
                    workOrder.isNativeChange = true
                    workOrder.isDeleted = true
                    repository.updateSubTaskInDatabase(workOrder)
                }
                view.refreshMyTasks()
                view.showNativeAlert(EFApplication.currentActivityContext.getString(R.string.subtask_deleted), false)
            }
        }
    }

    override fun updateStatusInOfflineMode(modelStatus: ModelWorkOrderStatus?, modelAssignedToUser: ModelAssignedToUser?, closingNote: ModelWorkOrderNote?) {
        // The whole row is written back: start from the row as stored now, so other offline edits are kept.
        workOrder = repository.fetchWorkOrder(maintenanceRequestId) ?: workOrder
        // A running timer on a non-subtask is closed first, with the current time in seconds as
        // its end and isNativeChange true.
        workOrder?.let { workOrder ->
            if (!isWorkOrderIsSubTask() && isTimerRunning()) {
                updateCurrentTimerRecord(System.currentTimeMillis() / 1000, workOrder.maintenanceRequestId, true)
                clearCurrentTimer()
            }
            // Uses the work order's own propertyId and falls back to its property model; 0 if
            // neither is set.
            val propertyId = if (workOrder.propertyId != 0) {
                workOrder.propertyId
            } else {
                workOrder.modelProperty?.propertyId ?: 0
            }

            val propertyTimeZoneFor = repository.fetchPropertyTimeZoneFor(propertyId)
            // One timestamp, taken in the property's time zone, serves as the completion date of
            // the work order and of any subtasks closed along with it.
            val date = Date().toTimeZoneDate(propertyTimeZoneFor)
            modelStatus?.let {
                // Completing or cancelling while subtasks are still open needs close permission:
                // with it, every open or suspended subtask gets the same status and date; without
                // it, an alert is shown and the method returns before the work order is saved.
                if (it.isStatusCompletedOrCanceled && !isAllSubTaskCompleted()) {
                    if (repository.isUserHavingCloseWorkOrderPermission()) {
                        val allOpenOrSuspendedSubTask = repository.fetchAllOpenOrSuspendedSubTaskFor(workOrder.maintenanceRequestId)
                        allOpenOrSuspendedSubTask?.forEach {
                            it.isNativeChange = true
                            it.modelWorkOrderStatus = modelStatus
                            it.completedDate = date
                            repository.updateSubTaskInDatabase(it)
                        }
                    } else {
                        view.showNativeAlert(getTextFromResourceId(R.string.sub_tasks_should_be_close_message), false)
                        return
                    }

                }
                workOrder.modelWorkOrderStatus = it
            }
            workOrder.isNativeChange = true
            modelAssignedToUser?.let {
                workOrder.modelAssignedToUser = it
            }
            // The closing note is tied to the presenter's work order and saved as its own native
            // change.
            closingNote?.let {
                it.modelWorkOrder = this@WorkOrderOverViewPresenterImpl.workOrder
                it.isNativeChange = true
                repository.updateWorkOrderNote(it)
            }
            // completedDate is set only for completed or cancelled statuses; other statuses leave
            // it as stored.
            modelStatus?.let {
                if (it.isStatusCompletedOrCanceled) {
                    workOrder.completedDate = date
                }
            }

            repository.updateWorkOrder(workOrder)
            view.setStatus(workOrder.modelWorkOrderStatus?.statusName ?: "")

            if (workOrder.isSubTask) {
                view.showNativeAlert(getTextFromResourceId(R.string.status_updated), false)
                view.setActivityResult()
            } else {
                // For top-level work orders the alert's second argument is whether the order is
                // now completed.
                view.showNativeAlert(getTextFromResourceId(R.string.status_updated), workOrder.isWorkOrderCompleted)
            }
        }


    }

    /**
     * Closes a running timer on a non-subtask, logs the labour stop, and sends one API update; the
     * listener finishes the flow.
     */
    override fun updateStatusInOnlineMode(modelStatus: ModelWorkOrderStatus?, modelAssignedToUser: ModelAssignedToUser?, closingNote: ModelWorkOrderNote?) {
        this@WorkOrderOverViewPresenterImpl.workOrder?.let { workOrder ->
            view.showProgressDialog()
            var modelWorkOrderExpenseHistory: ModelWorkOrderExpenseHistory? = null
            if (!isWorkOrderIsSubTask() && isTimerRunning()) {
                // isNativeChange is false here, and the closed record is sent along with the
                // update.
                modelWorkOrderExpenseHistory = updateCurrentTimerRecord(System.currentTimeMillis() / 1000, workOrder.maintenanceRequestId, false)
                clearCurrentTimer()
                logLaborWork(workOrder, false)
            }
            // closeWorkOrder is true only for completed or cancelled statuses, and null in every
            // other case, including a null status.
            val closeWorkOrder = if (modelStatus?.isStatusCompletedOrCanceled == true) {
                true
            } else {
                null
            }

            // The status id goes through zeroToNull, and the last argument, used for a priority id
            // in updateWorkOrderPriority, is null.
            repository.updateWorkOrderViaAPI(workOrder, modelStatus?.companyStatusId?.zeroToNull(), modelWorkOrderExpenseHistory, updateStatusListener, modelAssignedToUser, closingNote, closeWorkOrder, null)
        }
    }

    /**
     * A single listener serves both status and priority updates. A priority success dismisses the
     * progress dialog and sets the activity result.
     */
    private val updateStatusListener = object : UpdateStatusAPIListener {
        // Does not re-parse the work order; it only closes the dialog and sets the activity
        // result.
        override fun onUpdatePrioritySuccess() {
            view.dismissProgressDialog()
            view.setActivityResult()
        }

        // Re-parses the stored row, which also refreshes the header, before showing the alert and
        // logging the status change.
        override fun onUpdateStatusSuccess() {
            view.dismissProgressDialog()
            parseWorkOrderData()

            this@WorkOrderOverViewPresenterImpl.workOrder?.let {
                if (it.isSubTask) {
                    view.showNativeAlert(getTextFromResourceId(R.string.status_updated), false)
                    view.setActivityResult()
                } else {
                    view.showNativeAlert(getTextFromResourceId(R.string.status_updated), it.isWorkOrderCompleted)
                }
                logUpdateStatus(workOrder!!)
            }
        }

        // The dialog is closed and the server's message is shown; the stored row is left
        // unchanged.
        override fun onUpdateStatusFail(errorMessage: String) {
            view.dismissProgressDialog()
            view.showNativeAlert(errorMessage, false)
        }
    }

    /*
* Update Current running timer record
*/
    private fun updateCurrentTimerRecord(laborEndTimeStamp: Long, maintenanceRequestId: Int, isNativeChange: Boolean): ModelWorkOrderExpenseHistory? {
        // The end time is in epoch seconds; the returned record may be null and is what the online
        // update sends.
        return repository.updateLaborEndTime(laborEndTimeStamp, maintenanceRequestId, isNativeChange)

    }

    /*
* Show all the start work views and dispose the current timer.
*/
    private fun clearCurrentTimer() {
        // Clearing the container stops the ticking timer; the status button is then re-evaluated
        // rather than simply shown.
        compositeDisposable.clear()
        view.showTimerViews(false)
        view.showUpdateStatusButton(isShowUpdateStatusButton())
    }

    /*
* Check that no open or suspended sub task is left for this work order.
*/
    private fun isAllSubTaskCompleted(): Boolean {
        // Returns true only when the repository counts zero open or suspended subtasks; with no
        // work order it returns false.
        workOrder?.let {
            val fetchOpenAndSuspendedSubTaskFor = repository.fetchOpenAndSuspendedSubTaskFor(it.maintenanceRequestId)
            return fetchOpenAndSuspendedSubTaskFor == 0
        }
        return false
    }

    /*
* check labour hrs is running for this work order.
*/
    override fun isTimerRunning(): Boolean {
        // Any running expense record counts, even one whose start stamp is not above 0, which the
        // timer display methods require.
        workOrder?.let { workOrder ->
            val modelWorkOrderExpenseHistory = repository.fetchAlreadyRunningExpenseHistoryFor(workOrder.maintenanceRequestId)
            modelWorkOrderExpenseHistory?.let {
                return true
            }
        }

        return false
    }

// Check Work order is property level  or unit level.
    override fun isPropertyLevelWorkOrder() = workOrder?.isPropertyLevelWorkOrder

    /**
     * Acts only when the work order, the status and the property are all present. Completing a
     * non-subtask goes through the property's completion workflow; every other case updates the
     * status directly.
     */
    override fun updateStatusFlow(isOnline: Boolean, modelWorkOrderStatus: ModelWorkOrderStatus?) {
        workOrder?.let { workOrder ->
            modelWorkOrderStatus?.let { modelWorkOrderStatus ->
                workOrder.modelProperty?.let { workOrderProperty ->
                    if (!workOrder.isSubTask && modelWorkOrderStatus.isStatusCompleted) {
                        // With the workflow on, checks run in order: a missing attachment blocks
                        // with an alert, a missing assignment opens the employee list, and
                        // otherwise the closing note screen opens with its required flag.
                        if (CompleteWorkOrderWorkFlowSettingProvider.isCompleteWorkOrderWorkFlowEnable(workOrderProperty.propertyId)) {
                            if (isAttachmentRequire(workOrder)) {
                                view.showNativeAlert(getTextFromResourceId(R.string.attachment_is_required), false)
                            } else if (isAssignmentRequire(workOrder)) {
                                view.showAssignEmployeeList(workOrderProperty, modelWorkOrderStatus, isClosingNoteRequire(workOrder.modelProperty?.propertyId ?: 0))
                            } else {
                                view.openClosingNoteScreen(modelWorkOrderStatus, null, workOrder.maintenanceRequestId, isClosingNoteRequire(workOrderProperty.propertyId))
                            }
                        } else {
                            // With the workflow off, the closing note screen opens with the note
                            // not required.
                            view.openClosingNoteScreen(modelWorkOrderStatus, null, workOrder.maintenanceRequestId, false)
                        }

                    } else {
                        updateStatusOn(isOnline, modelWorkOrderStatus, null, null)
                    }
                }
            }
        }
    }

    /**
     * Only blocks when the work order has no assignee and the property setting asks for one; the
     * property id falls back to 0.
     */
    private fun isAssignmentRequire(workOrder: ModelWorkOrder) = workOrder.isWorkOrderIsNotAssigned() && CompleteWorkOrderWorkFlowSettingProvider.isAssignmentRequire(workOrder.modelProperty?.propertyId ?: 0)

    /**
     * Only blocks when the work order has no attachments and the property setting asks for them.
     */
    private fun isAttachmentRequire(workOrder: ModelWorkOrder) = !workOrder.isWorkOrderHavingAttachments() && CompleteWorkOrderWorkFlowSettingProvider.isAttachmentRequire(workOrder.modelProperty?.propertyId ?: 0)

    private fun isClosingNoteRequire(propertyId: Int): Boolean {
        return CompleteWorkOrderWorkFlowSettingProvider.isClosingNoteRequire(propertyId)
    }

    /**
     * The single entry point that picks the online or offline update; stop work, the status flow
     * and the closing screens all go through it.
     */
    override fun updateStatusOn(isOnline: Boolean, modelStatus: ModelWorkOrderStatus?, modelAssignedToUser: ModelAssignedToUser?, closingNote: ModelWorkOrderNote?) {
        if (isOnline) {
            updateStatusInOnlineMode(modelStatus, modelAssignedToUser, closingNote)
        } else {
            updateStatusInOfflineMode(modelStatus, modelAssignedToUser, closingNote)
        }
    }

    /**
     * Only top-level work orders (parent id 0) outside read-only mode get the unavailable alert
     * once they are completed.
     */
    internal fun showNativeAlertIfWorkOrderAlreadyCompleted() {
        workOrder?.let { workOrder ->
            if (workOrder.isWorkOrderCompleted) {
                if (workOrder.parentMaintenanceRequestId == 0 && !workOrderReadOnlyMode) {
                    view.showNativeAlert(getTextFromResourceId(R.string.the_item_you_were_viewing_is_no_longer_available), true)
                }
            }
        }
    }


    /*
  * Show start work and update status button.
 */
    override fun isShowUpdateStatusButton(): Boolean {
        // Defaults to true, so with no work order or no property the button is shown.
        var isNewStatusAvailable = true
        workOrder?.let { workOrder ->
            workOrder.modelProperty?.let { workOrderProperty ->
                val fetchAllSortedAndPublishedStatusCount = lazy { repository.fetchAllSortedAndPublishedStatusCount(workOrderProperty.propertyId) }
                val fetchAllPublishedStatusWithoutCancelAndCompletedCount = lazy { repository.fetchAllPublishedStatusWithoutCancelAndCompletedCount(workOrderProperty.propertyId) }
                val isUserHavingCloseWorkOrderPermission = lazy { repository.isUserHavingCloseWorkOrderPermission() }
                // Hidden for a completed subtask unless the user may reopen subtasks; because of
                // short-circuiting, the reopen permission is queried only when the earlier checks
                // fail.
                if (!isWorkOrderIsSubTask() || this@WorkOrderOverViewPresenterImpl.workOrder == null ||
                        !workOrder.isWorkOrderCompleted || repository.isUserHavingSubTaskReopenPermission()) {
                    // Non-service, non-recurring top-level work orders are checked only when they
                    // are a make-ready parent; any other such work order keeps the button.
                    if (!workOrder.isServiceRequestOrRecurring() && !workOrder.isSubTask) {
                        if (isParentMakeReady(workOrder)) {
                            val isUserHavingCloseMakeReadyPermission = lazy { repository.isUserHavingCloseMakeReadyPermission() }
                            if (isUserHavingCloseMakeReadyPermission.value && fetchAllSortedAndPublishedStatusCount.value.isEmpty() ||
                                    !isUserHavingCloseMakeReadyPermission.value && fetchAllPublishedStatusWithoutCancelAndCompletedCount.value.isEmpty()) {
                                isNewStatusAvailable = false
                            }
                        }
                    } else {
                        // Service requests, recurring work orders and subtasks lose the button
                        // when the list of statuses the user may pick is empty: the full list with
                        // close permission, or the list without completed and cancelled otherwise.
                        if (isUserHavingCloseWorkOrderPermission.value && fetchAllSortedAndPublishedStatusCount.value.isEmpty()
                                || !isUserHavingCloseWorkOrderPermission.value && fetchAllPublishedStatusWithoutCancelAndCompletedCount.value.isEmpty()) {
                            isNewStatusAvailable = false
                        }
                    }
                } else {
                    isNewStatusAvailable = false
                }
            }
        }
        return isNewStatusAvailable
    }

    override fun isWorkOrderWithOpenSubTasks(): Boolean {
        if (workOrder != null) {
            // Passes the status id list 1 and 2 to the repository; false when there is no work
            // order.
            return workOrder?.let { repository.isWorkOderWithOpenSubTask(it.maintenanceRequestId, listOf(1, 2)) }
                    ?: false
        }
        return false
    }

    /**
     * The event name comes from the labour details for start or stop; the parameters carry the tab
     * category, the log-labour action and the request id.
     */
    fun logLaborWork(modelWorkOrder: ModelWorkOrder, isStart: Boolean) {
        AnalyticsUtils.addAnalyticsEvent(AnalyticsUtils.getWOLaborDetails(modelWorkOrder, isStart).event,
                AnalyticsUtils.logWorkOrderEventParams(EFEventCategories.WORK_ORDER_TAB.category,
                        EFEventActions.Log_Labor.action, maintenanceRequestId))
    }

    /**
     * getWODetails returns a pair: first gives the event name and second gives the action.
     */
    fun logUpdateStatus(modelWorkOrder: ModelWorkOrder) {
        val woDetails = AnalyticsUtils.getWODetails(modelWorkOrder, EFModificationType.STATUS_UPDATE)
        AnalyticsUtils.addAnalyticsEvent(woDetails.first.event,
                AnalyticsUtils.logWorkOrderEventParams(EFEventCategories.WORK_ORDER_TAB.category,
                        woDetails.second.action, maintenanceRequestId))
    }

    fun logDeleteSubTasks() {
        AnalyticsUtils.addAnalyticsEvent(EFEventName.Subtask_Deleted.event,
                AnalyticsUtils.logWorkOrderEventParams(EFEventCategories.WORK_ORDER_TAB.category,
                        EFEventActions.SubTask_Deleted.action, maintenanceRequestId))
    }


    /**
     * Sends 0 as the property id when the work order has no property.
     */
    override fun onPriorityUpdateClick(selectedPriorityId: Int) {
        val propertyId = workOrder?.modelProperty?.propertyId ?: 0
        view.onPriorityUpdateClick(propertyId, selectedPriorityId)
    }

    /**
     * Online, only the priority id is sent, in the last argument, and the shared listener handles
     * the reply; offline, the change is saved locally.
     */
    override fun updateWorkOrderPriority(priority: ModelWorkOrderPriority, isOnline: Boolean) {
        view.showProgressDialog()
        if (isOnline) {
            workOrder?.let { workOrder ->
                view.showProgressDialog()
                repository.updateWorkOrderViaAPI(workOrder, null, null, updateStatusListener, null, null, null, priority.companyPriorityId)
            }
        } else {
            updatePriorityInOfflineMode(priority)
        }
    }

    /**
     * Re-reads the row before editing, so other offline edits are kept, and sets both the priority
     * model and maintenancePriorityId so they stay in step.
     */
    private fun updatePriorityInOfflineMode(updatedWorkOrderPriority: ModelWorkOrderPriority) {
        view.dismissProgressDialog()
        workOrder = repository.fetchWorkOrder(maintenanceRequestId) ?: workOrder
        workOrder?.let { workOrder ->
            workOrder.modelWorkOrderPriority = updatedWorkOrderPriority
            workOrder.maintenancePriorityId = updatedWorkOrderPriority.companyPriorityId
            workOrder.isNativeChange = true
            repository.updateWorkOrder(workOrder)
        }
    }

    /**
     * Restores a running timer, for example when the screen is reopened, by counting on from the
     * stored start time rather than from zero.
     */
    override fun getCurrentLabourTime() {
        if (isTimerRunning()) {
            workOrder?.let { workOrder ->
                val modelWorkOrderExpenseHistory = repository.fetchAlreadyRunningExpenseHistoryFor(workOrder.maintenanceRequestId)
                modelWorkOrderExpenseHistory?.let {
                    if (it.labourStartTimeStamp > 0) {
                        // Clears any ticker already running, so only one timer updates the view.
                        compositeDisposable.clear()
                        val labourTimeStamp = it.labourStartTimeStamp
                        // Elapsed seconds so far: a start stamp of 1000 read at 1090 gives 90, so
                        // the first tick shows 90000 ms and the fifth (n = 4) shows 94000 ms.
                        val subtractedTimer = System.currentTimeMillis() / 1000 - labourTimeStamp
                        val disposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .map { currentTime -> view.setTimeOnView((currentTime + subtractedTimer) * 1000) }.subscribe()
                        compositeDisposable.add(disposable)
                        view.showTimerViews(true)
                        view.showUpdateStatusButton(false)
                    }
                }
            }
        }

    }
}
