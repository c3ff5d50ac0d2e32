/*
 * Declares the three roles of the work order overview screen: a View that the activity implements,
 * a Presenter driven by the view's clicks and lifecycle, and a Repository that the presenter uses
 * for stored data, permissions and server calls. Work order data flows from the repository through
 * the presenter into View setters, while user actions flow from the view back to the presenter.
 * Default arguments declared here are inherited by implementations, so callers may leave out
 * trailing null arguments.
 */
package com.eldevo.facilities.screens.workorder.overview

import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.ModelHistory
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.materials.ModelWorkOrdersMaterial
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrderExpenseHistory
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrderNote
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderPriority
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderStatus

interface WorkOrderOverViewContract {
    /**
     * Methods taking isOnline expect the caller's current connectivity result; the activity passes
     * isOnline() at each call.
     */
    interface Presenter {
        fun deleteSubTask(isOnline: Boolean)
        fun isWorkOrderIsSubTask(): Boolean
        fun isWorkOrderHavingUnit(): Boolean
        fun isHazardNoteIsAvailable(): Boolean
        fun onHazardNoteViewMessageClick()
        fun isShowUpdateStatusButton(): Boolean
        fun getCurrentLabourTime()
        fun isTimerRunning(): Boolean
        fun fetchWorkOrder(isOnline: Boolean, isReload: Boolean)
        fun onStartWorkClick()
        fun onStopWorkClick(isOnline: Boolean)
        fun onUpdateStatusClick()
        fun updateStatusInOnlineMode(modelStatus: ModelWorkOrderStatus? = null, modelAssignedToUser: ModelAssignedToUser? = null, closingNote: ModelWorkOrderNote? = null)
        fun updateStatusInOfflineMode(modelStatus: ModelWorkOrderStatus? = null, modelAssignedToUser: ModelAssignedToUser? = null, closingNote: ModelWorkOrderNote? = null)
        fun onDestroyScreen()
        fun parseWorkOrderData()
        fun isPropertyLevelWorkOrder(): Boolean?
        fun updateWorkOrderPriority(priority: ModelWorkOrderPriority, isOnline: Boolean)
        fun onPriorityUpdateClick(selectedPriorityId: Int)
        fun updateStatusFlow(isOnline: Boolean, modelWorkOrderStatus: ModelWorkOrderStatus?)
        /**
         * All three status parameters default to null, as they do in the online and offline
         * variants above.
         */
        fun updateStatusOn(isOnline: Boolean, modelStatus: ModelWorkOrderStatus? = null, modelAssignedToUser: ModelAssignedToUser? = null, closingNote: ModelWorkOrderNote? = null)
        fun isWorkOrderWithOpenSubTasks(): Boolean
    }

    /**
     * Most methods only change widgets. openStatusDialog, showAssignEmployeeList and
     * openClosingNoteScreen start the multi-step status change, which ends in
     * checkForSubTasksBeforeUpdatingStatus.
     */
    interface View {
        fun showProgressDialog()
        fun dismissProgressDialog()
        fun closeScreen()
        fun showTimerViews(isVisible: Boolean)
        fun showUpdateStatusButton(isVisible: Boolean)
        fun changeStartWorkButtonText(isStart: Boolean)
        fun setTimeOnView(time: Long)
        fun showStartWorkButton(isVisible: Boolean)
        /**
         * isScreenClose defaults to false, so a plain alert leaves the screen open unless push
         * data is attached.
         */
        fun showNativeAlert(message: String?, isScreenClose: Boolean = false)
        fun openDashboardFromOverviewAfterPush(isScreenClose: Boolean)
        fun setActivityResult()
        fun refreshMyTasks()
        fun refreshAllTabs()
        fun setProblemName(problemName: String)
        fun setLocation(location: String)
        fun setCreatedOnDate(createdOnDate: String?)
        fun setRequestId(maintenancePriorityId: Int)
        fun setPriority(priority: String, priorityTypeId: Int, companyPriorityId: Int)
        fun setRequestType(requestType: String)
        fun setStatus(status: String)
        fun initTabs(tabFirstTitle: String, tabSecondTitle: String, tabThirdTitle: String)
        fun selectFirstTab()
        fun selectSecondTab()
        fun selectThirdTab()
        fun showHazardNoteLayout(isShow: Boolean)
        fun showHazardDialog(message: String)
        fun openStatusDialog(propertyId: Int, isParentMakeReady: Boolean, defaultSelectedStatus: ModelWorkOrderStatus?)
        fun showAssignEmployeeList(modelProperty: ModelProperty, modelWorkOrderStatus: ModelWorkOrderStatus, isClosingNoteRequire: Boolean)
        fun openClosingNoteScreen(modelStatus: ModelWorkOrderStatus, modelAssignedToUser: ModelAssignedToUser? = null, maintenanceRequestId: Int, isNoteMandatory: Boolean)
        /**
         * All parameters default to null. The activity calls this with two arguments after an
         * assignee is picked, which leaves closingNote null.
         */
        fun checkForSubTasksBeforeUpdatingStatus(modelStatus: ModelWorkOrderStatus? = null, modelAssignedToUser: ModelAssignedToUser? = null, closingNote: ModelWorkOrderNote? = null)
        fun isOnline(): Boolean
        fun onPriorityUpdateClick(propertyId: Int, selectedPriorityId: Int)
        fun hideSecondTab()
        fun showInternetNotAvailableDialog()
        fun showDeleteSubTaskMenu()
        fun openSubTaskScreen(subTaskId: Int)
        /**
         * isReload defaults to false, which is how the presenter asks for a first build rather
         * than a refresh.
         */
        fun initAllFragments(isPropertyLevel: Boolean, isReload: Boolean = false)
    }

    /**
     * deleteSubTask, getWorkOrderDetails and updateWorkOrderViaAPI report back through listener
     * types nested in WorkOrderOverViewPresenterImpl. The fetch, permission and count methods
     * return their results directly.
     */
    interface Repository {

        /**
         * The return type is nullable, so callers must handle a work order that cannot be found.
         */
        fun fetchWorkOrder(maintenanceRequestId: Int): ModelWorkOrder?
        fun deleteSubTask(modelWorkOrder: ModelWorkOrder, deleteSubTaskListener: WorkOrderOverViewPresenterImpl.DeleteSubTaskListener)
        fun isDeletePermissionAvailable(): Boolean
        fun isUserHavingCloseWorkOrderPermission(): Boolean

        fun fetchClosingNoteFor(maintenanceRequestId: Int): ModelWorkOrderNote?
        fun getWorkOrderDetails(modelWorkOrder: ModelWorkOrder, getWorkOrderListener: WorkOrderOverViewPresenterImpl.GetWorkOrderListener, isForReadOnlyMode: Boolean)
        fun fetchPropertyTimeZoneFor(propertyId: Int): String
        fun fetchAlreadyRunningExpenseHistoryFor(maintenanceRequestId: Int): ModelWorkOrderExpenseHistory?
        fun clearApiCallsIfInProgress()
        fun insertOrUpdateHistory(historyList: ArrayList<ModelHistory>, modelWorkOrder: ModelWorkOrder)
        fun insertOrUpdateAttachments(attachmentList: ArrayList<ModelAttachment>, modelWorkOrder: ModelWorkOrder)
        fun insertOrUpdateNotes(noteList: ArrayList<ModelWorkOrderNote>)
        fun insertOrUpdateMaterials(materials: ArrayList<ModelWorkOrdersMaterial>, workOrder: ModelWorkOrder?)
        fun fetchAllPublishedStatusWithoutCancelAndCompletedCount(propertyId: Int): Long
        fun fetchAllSortedAndPublishedStatusCount(propertyId: Int): Long
        fun isUserHavingCloseMakeReadyPermission(): Boolean
        fun storeStartLabourTimeFor(modelWorkOrder: ModelWorkOrder)
        fun updateLaborEndTime(currentTime: Long, maintenanceRequestId: Int, isNativeUpdate: Boolean): ModelWorkOrderExpenseHistory?
        fun updateWorkOrder(modelWorkOrder: ModelWorkOrder)
        fun deleteAllDoorCodeFor(propertyUnitUnitSpaceId: Long, propertyId: Int)
        fun updateWorkOrderNote(modelNote: ModelWorkOrderNote)
        fun refreshWorkOrder(modelWorkOrder: ModelWorkOrder)
        /**
         * Only the work order, the expense history argument and the listener have no default.
         * Status id, assignee, closing note, bulk flag and priority default to null, so one
         * signature can send just the fields a given update changes.
         */
        fun updateWorkOrderViaAPI(
                modelWorkOrder: ModelWorkOrder,
                companyStatusId: Int? = null,
                modelExpenseHistory: ModelWorkOrderExpenseHistory?,
                updateStatusListener: WorkOrderOverViewPresenterImpl.UpdateStatusAPIListener,
                modelAssignedToUser: ModelAssignedToUser? = null,
                modelClosingNote: ModelWorkOrderNote? = null, isFromBulkCompleteSubtasks: Boolean? = null, priority: Int? = null)

        fun isWorkOderWithOpenSubTask(parentMaintenanceRequestId: Int, status: List<Int>): Boolean
        fun isUserHavingSubTaskReopenPermission(): Boolean
        fun fetchAllOpenOrSuspendedSubTaskFor(parentMaintenanceRequestId: Int): List<ModelWorkOrder>?
        fun fetchOpenAndSuspendedSubTaskFor(maintenanceRequestId: Int): Int
        fun deleteSubTaskInDatabase(modelWorkOrder: ModelWorkOrder)
        fun updateSubTaskInDatabase(modelWorkOrder: ModelWorkOrder)

    }
}
