/*
 * Declares the contracts of the task details screen: a View that receives display state, a
 * Presenter that handles user actions and queries, and a Repository for data work. Repository
 * operations that reach the server return nothing and report back through listener objects or
 * success and failure lambdas. The methods named for the database or local database take no
 * callback. Several names appear on two layers with the same parameters, so a call can be
 * forwarded unchanged.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails

import android.net.Uri

import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.ModelProperty
import com.eldevo.facilities.models.ModelUser
import com.eldevo.facilities.models.materials.ModelWorkOrdersMaterial
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrderNote
import com.eldevo.facilities.models.workorder.picklist.MaintenanceAction
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderStatus
import com.eldevo.facilities.ui.bottomsheet.EFStatusBottomSheet

interface TaskDetailsContract {

    /**
     * Every member returns Unit except isOnline, so the view only takes state pushed to it and
     * answers the connectivity question.
     */
    interface View {

        fun removeNoteSectionRightIconInReadOnlyMode(count: Int)
        fun removeSubTaskSectionRightIconInReadOnlyMode(count: Int)
        fun removeMaterialsSectionRightIconInReadOnlyMode(count: Int)

        fun setSubTaskTitle(title: String)
        fun setNoteTitle(title: String)
        fun setNoteDetails(noteList: List<ModelWorkOrderNote>)
        /**
         * The permission flag comes with the list, so the view can draw the rows without checking
         * permissions itself.
         */
        fun setSubTaskDetails(subTaskList: List<ModelWorkOrder>, isDeletePermissionAvailable: Boolean)
        fun hideSubTaskSection()
        fun setSubTasksSectionExpandable(expandable: Boolean)
        fun setNotesSectionExpandable(expandable: Boolean)
        fun setMaterialsSectionExpandable(expandable: Boolean)
        fun setAttachmentSection(attachmentList: ArrayList<ModelAttachment>)

        fun notifySubTaskData()
        fun notifyNoteData()
        fun notifyMaterialsAdapter()
        fun showAddNoteVisibleToResidentView(isEnabled: Boolean)
        fun resetAddNoteView()
        fun setDefaultVisibleToResidentValue(value: Boolean)
        fun refresh()
        fun setAction(action: String)
        fun setActionColor(color: Int)
        fun showActionList(maintenanceActionList: List<MaintenanceAction>)
        fun showActionView(state: Boolean)
        fun dismissProgressDialog()
        fun setParentWorkOrderProblemName(problemName: String)
        fun showViewParentLayout()
        fun openParentWorkOrder()
        fun isOnline(): Boolean
        fun showToast(message: String)
        fun setDescription(description: String)
        fun hideLaborView(state: Boolean)

        fun setAssignedUserName(assignedUserName: String, isAssigned: Boolean)
        fun setAttachmentSectionExpandable(expandable: Boolean)
        fun refreshMyTasks()

        fun onAttachmentAdded()
        fun notifyAttachmentAdapter()
        /**
         * This has the same parameters as Presenter.onAttachmentUpdated, so an update at a list
         * position can pass between the two layers unchanged.
         */
        fun onAttachmentUpdated(position: Int, modelAttachment: ModelAttachment)
        fun deleteAttachmentAt(position: Int)
        fun setAttachmentCount(size: Int)
        fun removeAttachmentsSectionRightIcon()
        fun showAssignedToUserList(
                modelWorkOrder: ModelWorkOrder, modelAssignedToUser: ModelAssignedToUser?, modelProperty: ModelProperty?,
        )

        fun showStatusBottomSheet(modelWorkOrder: ModelWorkOrder, statusShowOption: EFStatusBottomSheet.StatusShowType)
        fun setMaterialsDetails(materialsList: List<ModelWorkOrdersMaterial>, isWorkOrderReadOnlyMode: Boolean, timeZone: String)
        fun setMaterialsCount(size: Int)
        fun showMaterialView(isShowing: Boolean)
        fun hideMaterialSection()
        /**
         * exit defaults to false, so a plain call only shows the message.
         * NativeAlertNeutralClickListener takes a matching isExit flag that finishes the host
         * activity from the neutral button.
         */
        fun showNativeAlert(message: String?, exit: Boolean = false)
        fun showProgressDialog()
    }

    /**
     * Several members take an explicit connectivity flag, hasInternetConnection or isOnline, so
     * the caller decides between online and offline handling. DeleteSubTaskButtonListener, for
     * example, reads the flag from its activity before it calls deleteSubTask.
     */
    interface Presenter {
        fun onAttachmentUpdated(position: Int, modelAttachment: ModelAttachment)
        fun setData()
        fun refreshNotesList()
        fun refreshSubTaskList()
        fun getWorkOrderCreatedOn(): Long
        fun onViewParentClick()
        fun isDeletePermissionAvailable(permissionName: String): Boolean
        fun fetchWorkOrder()
        /**
         * The result is nullable, so a caller must handle a missing id before passing it to
         * getTimeZone, which needs an Int.
         */
        fun getPropertyId(): Int?
        fun onAssignedToUserClick()
        fun saveAttachmentsFromGallery(isOnline: Boolean, maintenanceRequestId: Int, filePathsList: List<Uri>)
        fun getTimeZone(propertyId: Int): String
        fun updateStatusFor(modelWorkOrder: ModelWorkOrder, statusItem: ModelWorkOrderStatus)
        fun checkDefaultStatusFor(modelWorkOrder: ModelWorkOrder)
        fun getCompanyEmployeeId(): Int?
        fun showAddNoteVisibleToResidentView()
        fun deleteSubTask(modelWorkOrder: ModelWorkOrder, hasInternetConnection: Boolean)

        fun onAttachmentDeleted(position: Int)
        fun onDetach()
        fun saveNote(hasInternetConnection: Boolean, note: String, isVisibleToResident: Boolean)
        fun onActionClick()
        fun updateActionToServer(maintenanceAction: MaintenanceAction)
        fun isCreateSubTaskPermissionAvailable(): Boolean
        /**
         * There are two assignment entry points: this one returns no result, while
         * assignWorkOrderToThisUser reports through OnAssignResult.
         * AssignedToUserSelectionListener uses this one, and AssignmentChangeListener uses the
         * other and shows an alert for either outcome.
         */
        fun assignParentWorkOrderToThisUser(modelAssignedToUser: ModelAssignedToUser?, workOrder: ModelWorkOrder?)
        fun assignWorkOrderToThisUser(modelAssignedToUser: ModelAssignedToUser?, workOrder: ModelWorkOrder?, onAssignResult: TaskDetailsFragment.OnAssignResult)

        fun onAttachmentAdded(selectedFilePath: String, modelAttachment: ModelAttachment, isOnline: Boolean)
        fun getBase64AttachmentFor(modelAttachment: ModelAttachment)

        fun getAllAttachments(workOrderReadOnlyMode: Boolean): List<ModelAttachment>
        fun updateActionToLocalDatabase(maintenanceAction: MaintenanceAction)
        /**
         * This mirrors the Repository method of the same name. Both assignment listeners call it
         * when their connectivity check fails.
         */
        fun updateWorkOrderAssignToUserInDatabase(hasInternetConnection: Boolean, workOrder: ModelWorkOrder?, modelAssignedToUser: ModelAssignedToUser?)
    }

    /**
     * Reads such as fetchWorkOrderFor return their result directly, while server work such as
     * deleteSubTask reports through listener types declared on TaskDetailsPresenterImpl.
     */
    interface Repository {

        /**
         * The result is nullable, so a caller must handle a missing work order.
         */
        fun fetchWorkOrderFor(maintenanceRequestId: Int): ModelWorkOrder?
        fun fetchSubTaskListFor(maintenanceRequestId: Int): List<ModelWorkOrder>
        fun isThisPreferenceAvailableFor(propertyId: Int): Boolean
        fun isLaborHide(propertyId: Int): Boolean

        /**
         * This takes only the company status id, whereas offlineUpdateWorkOrderStatus is handed
         * the whole ModelWorkOrderStatus.
         */
        fun updateWorkOrderStatusViaAPI(
                modelWorkOrder: ModelWorkOrder, companyStatusId: Int,
                updateSubTaskStatusAPIListener: TaskDetailsPresenterImpl.UpdateStatusAPIListener,
        )

        fun offlineUpdateWorkOrderStatus(modelWorkOrder: ModelWorkOrder, modelWorkOrderStatus: ModelWorkOrderStatus)

        fun deleteSubTask(modelWorkOrder: ModelWorkOrder, deleteSubTaskListener: TaskDetailsPresenterImpl.DeleteSubTaskListener)
        fun deleteSubTaskInDatabase(modelWorkOrder: ModelWorkOrder)
        fun updateSubTaskInDatabase(modelWorkOrder: ModelWorkOrder)
        fun fetchAllOpenOrSuspendedStatusFor(propertyId: Int): List<ModelWorkOrderStatus>
        fun fetchAllCompletedStatusFor(propertyId: Int): List<ModelWorkOrderStatus>
        fun saveNoteInDatabase(note: ModelWorkOrderNote)
        fun getAttachmentItemAsAddAPhoto(): ModelAttachment
        fun getLoggedInUser(): ModelUser?
        fun isDeletePermissionAvailable(): Boolean
        /**
         * Unlike Presenter.saveNote, this needs the maintenance request and property ids passed
         * in, and the result goes to SaveNoteListener.
         */
        fun saveNote(maintenanceRequestId: Int, propertyId: Int, note: String, isVisibleToResident: Boolean, saveNoteListener: TaskDetailsPresenterImpl.SaveNoteListener)
        fun isSinglePropertyAssignedToUser(): Boolean
        fun insertAttachmentsInDatabase(modelAttachmentList: List<ModelAttachment>, modelWorkOrder: ModelWorkOrder)
        fun isCreateSubTaskPermissionAvailable(): Boolean
        fun assignWorkOrderToThisUser(modelAssignedToUser: ModelAssignedToUser?, workOrder: ModelWorkOrder?, assignedToUserListener: TaskDetailsPresenterImpl.AssignedToUserListener)

        fun callAddAttachmentNoteApiRequest(filePath: String, modelAttachment: ModelAttachment, responseListener: OnAddAttachmentNoteResponse)
        fun updateAttachmentInDatabase(modelAttachment: ModelAttachment)

        /**
         * This overloads the no-argument isDeletePermissionAvailable; Presenter exposes only this
         * form, which takes a permission name.
         */
        fun isDeletePermissionAvailable(permissionName: String): Boolean
        fun isUseCatalogItem(): Boolean
        fun updateWorkOrderAssignToUserInDatabase(hasInternetConnection: Boolean, workOrder: ModelWorkOrder?, modelAssignedToUser: ModelAssignedToUser?)
        /**
         * This reports through plain lambdas rather than a listener interface, and onFailed
         * receives a String message. updateWorkOrderActionToLocalDatabase is the local-only form.
         */
        fun updateWorkOrderAction(propertyId: Int, maintenanceRequestId: Int, companyActionId: Int, onSuccess: () -> Unit, onFailed: (String) -> Unit)
        fun updateWorkOrderActionToLocalDatabase(maintenanceRequestId: Int, maintenanceAction: MaintenanceAction)

        /**
         * This is the callback for callAddAttachmentNoteApiRequest: success hands back a
         * ModelAttachment, and failure passes a message that may be null.
         */
        interface OnAddAttachmentNoteResponse {
            fun onAddAttachmentNoteSuccess(modelAttachment: ModelAttachment)
            fun onAddAttachmentNoteFailed(message: String?)
        }
    }
}
