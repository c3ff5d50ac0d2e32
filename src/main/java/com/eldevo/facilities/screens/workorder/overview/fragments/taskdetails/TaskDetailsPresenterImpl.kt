/*
 * Presenter for a work order's task details screen. It loads one work order by its maintenance
 * request id, fills local lists of sub-tasks, notes, attachments and materials, and pushes them
 * with titles and counts to the view. fetchWorkOrder must run first, because nearly every other
 * method reads the workOrder field and does nothing while it is null. When online, edits (actions,
 * assignee, notes, sub-task deletion, status, gallery attachments) go to the server through the
 * repository or a direct Retrofit call; offline, they are written to the local database with
 * native-change flags. Attachments missing from both the download and local directories are queued
 * and fetched one at a time as base64, written to disk on an io thread, and the adapter is
 * refreshed on the main thread.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails

import android.net.Uri
import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.commonapis.AttachmentImageLoader
import com.eldevo.facilities.extensions.boolToInt
import com.eldevo.facilities.extensions.ifEmptyThenDoubleDash
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.ModelUser
import com.eldevo.facilities.models.PreferenceForTab
import com.eldevo.facilities.models.PropertyTimeZoneDao
import com.eldevo.facilities.models.materials.ModelWorkOrdersMaterial
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrderNote
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.models.workorder.picklist.MaintenanceAction
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderStatus
import com.eldevo.facilities.models.workorder.picklist.WorkOrderProblemActionAssociation
import com.eldevo.facilities.models.workorder.picklist.WorkOrderProblemActionAssociationDao
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.BearerAuthenticationInterceptor
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.UserAgentInterceptor
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Attachment
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.ui.bottomsheet.EFStatusBottomSheet
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.EFEventActions
import com.eldevo.facilities.utils.EFEventCategories
import com.eldevo.facilities.utils.EFEventName
import com.eldevo.facilities.utils.EFModificationType
import com.eldevo.facilities.utils.doLog
import com.eldevo.facilities.utils.getFileAssociationIdFromProviderUri
import com.eldevo.facilities.utils.getInspectionActionTypeColor
import com.eldevo.facilities.utils.getRandomImageName
import com.eldevo.facilities.utils.getRequestId
import com.eldevo.facilities.utils.getTextFromResourceId
import com.eldevo.facilities.utils.isFileExistInDownloadDirectory
import com.eldevo.facilities.utils.isFileExistInLocalDirectory
import com.eldevo.facilities.utils.toWorkOrder
import com.eldevo.facilities.utils.writeImageFileToDownloadDirectory
import com.eldevo.facilities.utils.writeImageFileUsingUri
import com.pixplicity.easyprefs.library.Prefs
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class TaskDetailsPresenterImpl(val view: TaskDetailsContract.View, val maintenanceRequestId: Int,val workOrderReadOnlyMode: Boolean,val repository: TaskDetailsContract.Repository) : TaskDetailsContract.Presenter,
        TaskDetailsContract.Repository.OnAddAttachmentNoteResponse{

    /**
     * Null until fetchWorkOrder finds a row for maintenanceRequestId; the guards below turn most
     * actions into no-ops until then.
     */
    var workOrder : ModelWorkOrder? = null
    /**
     * The four lists below are handed to the view by reference in the initialize methods, so later
     * clear and addAll calls change what the adapters show; only the notify calls make them
     * redraw.
     */
    private val subTaskList = arrayListOf<ModelWorkOrder>()
    private val noteList = arrayListOf<ModelWorkOrderNote>()
    private val materials = arrayListOf<ModelWorkOrdersMaterial>()
    private val attachmentList = arrayListOf<ModelAttachment>()
    private var disposable: Disposable? = null
    /**
     * Queue of attachments with no file in the download or local directory; only the head entry is
     * fetched at a time, and each finished or failed fetch removes it and starts the next.
     */
    private val attachmentToDownloadList = arrayListOf<ModelAttachment>()

    /**
     * Shared by every status update made through the API: success only hides the progress dialog,
     * while failure also shows the server message.
     */
    private val updateStatusAPIListener = object : UpdateStatusAPIListener{
        override fun onUpdateStatusSuccess() {
            view.dismissProgressDialog()
        }

        override fun onUpdateStatusFail(errorMessage: String) {
            view.dismissProgressDialog()
            view.showNativeAlert(errorMessage,false)
        }
    }

    /**
     * Binds the empty lists to the view before setData fills them, so the adapters already hold
     * the same list instances when the notify calls arrive.
     */
    override fun fetchWorkOrder() {
        workOrder = repository.fetchWorkOrderFor(maintenanceRequestId)
        workOrder?.let {
            initializeSubTaskList()
            initializeNoteList()
            initializeAttachmentList()
            // Materials are wired up only when catalog items are in use; a missing property falls
            // back to property id 0 for the time zone lookup.
            if(repository.isUseCatalogItem())
                initializeMaterialsList(workOrderReadOnlyMode,it.modelProperty?.propertyId?:0)

            setData()
        }
    }

    override fun getPropertyId(): Int? = workOrder?.modelProperty?.propertyId
    override fun getCompanyEmployeeId(): Int? = workOrder?.companyEmployeeId
    /**
     * Returns 0 when no work order is loaded or createdOn is unset.
     */
    override fun getWorkOrderCreatedOn(): Long = workOrder?.createdOn ?: 0

    private fun initializeSubTaskList() {
        view.setSubTaskDetails(subTaskList,repository.isDeletePermissionAvailable())
    }

    private fun initializeNoteList() {
        view.setNoteDetails(noteList)
    }

    /**
     * The property's time zone is passed with the materials, presumably so the view can format
     * material times; an id of 0 comes from a work order without a property.
     */
    private fun initializeMaterialsList(workOrderReadOnlyMode: Boolean,propertyId: Int) {

        val timeZone = PropertyTimeZoneDao.fetchPropertyTimeZoneFor(propertyId)
        view.setMaterialsDetails(materials,workOrderReadOnlyMode,timeZone)
    }

    override fun getTimeZone(propertyId: Int): String = PropertyTimeZoneDao.fetchPropertyTimeZoneFor(propertyId)

    /**
     * In edit mode the repository's add-a-photo entry is put at the head of the list, which is why
     * the attachment count later subtracts one.
     */
    private fun initializeAttachmentList() {
        if(!workOrderReadOnlyMode) {
            attachmentList.add(repository.getAttachmentItemAsAddAPhoto())
            view.setAttachmentSection(attachmentList)
        }else{
            view.setAttachmentSection(attachmentList)
        }
    }

    /**
     * Re-reads the work order from the database first so the fields below reflect the latest
     * stored values. It then sets each header field, with a placeholder when the value is missing,
     * and rebuilds the four sections.
     */
    override fun setData() {
        WorkOrderDao.dao.refresh(workOrder)
        workOrder?.let {

            if(it.modelAssignedToUser != null){
                it.modelAssignedToUser?.let { assignedToUser ->
                    view.setAssignedUserName(assignedToUser.nameFull.ifEmptyThenDoubleDash(),true)
                }
            }else{
                view.setAssignedUserName(getTextFromResourceId(R.string.unassigned),false)
            }

            if (it.problemDescription.isNotEmpty()) {
                view.setDescription(it.problemDescription.capitalize())
            } else {
                view.setDescription(getTextFromResourceId(R.string.double_dash))
            }

            // The action row is shown only when the problem has at least one associated action; a
            // null result from the DAO leaves the row untouched.
            if(it.modelWorkOrderProblem != null){
                it.modelWorkOrderProblem?.let { problem ->
                    val actions = WorkOrderProblemActionAssociationDao.getActionsFor(problem.companyProblemPropertyId)
                    actions?.let { association ->
                        view.showActionView(association.isNotEmpty())
                    }
                }
            }else{
                view.showActionView(false)
            }

            if(it.maintenanceAction != null){
                it.maintenanceAction?.let { action ->
                    view.setAction(action.actionName)
                    view.setActionColor(getInspectionActionTypeColor(EFApplication.currentActivityContext,action.actionTypeId))
                }
            }else{
                view.setAction(getTextFromResourceId(R.string.no_action))
            }

            // A sub-task cannot hold its own sub-tasks here, so that section is hidden and a link
            // to the parent is shown, labelled with the problem name.
            if(it.isSubTask){
                view.showViewParentLayout()
                view.hideSubTaskSection()
                it.modelWorkOrderProblem?.let { problem -> problem.problemName?.let { problemName ->
                    view.setParentWorkOrderProblemName(problemName)
                } }
            }

            setSubTaskDetails()
            setNoteDetails()
            setAttachmentsSection()

            if(repository.isUseCatalogItem())
                setMaterialsSection()
            else
                view.hideMaterialSection()

            // Labor visibility is decided per property; a missing property is looked up as 0.
            view.hideLaborView(repository.isLaborHide(getPropertyId() ?: 0))
        }

    }

    /**
     * The list is replaced only when the repository returns a non-empty result; a null or empty
     * result keeps the current entries.
     */
    private fun setSubTaskDetails(){
        repository.fetchSubTaskListFor(maintenanceRequestId)?.let {
            if (it.isNotEmpty()) {
                subTaskList.clear()
                subTaskList.addAll(it)
            }
        }
        
        setSubTaskTitle()
        view.notifySubTaskData()
        if(workOrderReadOnlyMode)
            // In read-only mode an empty sub-task section cannot be expanded, since there is
            // nothing to show and nothing can be added.
            if(subTaskList.isEmpty()) view.setSubTasksSectionExpandable(false)
        
    }

    /**
     * Title formats the count into the sub_tasks_unknown string, e.g. 3 sub-tasks give that string
     * with 3.
     */
    private fun setSubTaskTitle(){
        if(subTaskList.isNotEmpty()){
            view.setSubTaskTitle(String.format(getTextFromResourceId(R.string.sub_tasks_unknown), subTaskList.size))
        }else{
            view.setSubTaskTitle(String.format(getTextFromResourceId(R.string.sub_tasks_unknown), 0))
            // With no sub-tasks, the add icon is removed when the screen is read-only or the user
            // lacks create permission.
            if(workOrderReadOnlyMode || !isCreateSubTaskPermissionAvailable()) view.removeSubTaskSectionRightIconInReadOnlyMode(subTaskList.size)
        }
    }

    /**
     * Notes come from the work order's foreign collection; when that collection is null the
     * previous notes stay in the list.
     */
    private fun setNoteDetails(){
        workOrder?.let {
            it.foreignCollectionNotes?.let { notes ->
                noteList.clear()
                //noinspection UseBulkOperations
                noteList.addAll(notes.toMutableList())
            }
        }
        setNoteTitle()
        view.notifyNoteData()
        if(workOrderReadOnlyMode){
            if(noteList.isEmpty()) view.setNotesSectionExpandable(false)
        }
    }

    private fun setNoteTitle(){
        if(noteList.isNotEmpty()){
            view.setNoteTitle(String.format(getTextFromResourceId(R.string.notes_unknown), noteList.size))
        }else{
            view.setNoteTitle(String.format(getTextFromResourceId(R.string.notes_unknown), 0))
            // Unlike sub-tasks, the note add icon depends only on read-only mode, not on a
            // permission.
            if(workOrderReadOnlyMode) view.removeNoteSectionRightIconInReadOnlyMode(noteList.size)
        }
    }

    override fun onAssignedToUserClick() {
        workOrder?.let {
            view.showAssignedToUserList(modelWorkOrder = it, modelAssignedToUser = it.modelAssignedToUser,modelProperty = it.modelProperty)
        }
    }

    /**
     * Collects the maintenance actions linked to the problem, skipping associations without one;
     * nothing opens in read-only mode, without a problem, or when no actions remain.
     */
    override fun onActionClick() {
        if(workOrder != null && !workOrderReadOnlyMode && workOrder?.modelWorkOrderProblem != null){
            workOrder?.let {
                it.modelWorkOrderProblem?.let { problem ->
                    val actions = WorkOrderProblemActionAssociationDao.getActionsFor(problem.companyProblemPropertyId)
                    actions?.let { arrayOfState ->

                        val action = arrayListOf<MaintenanceAction>()
                        for (state: WorkOrderProblemActionAssociation in arrayOfState) {
                            state.maintenanceAction?.let { a ->
                                action.add(a)
                            }
                        }
                        if (action.isNotEmpty())
                            view.showActionList(action)
                    }
                }
            }
        }
    }

    /**
     * Sends the chosen action for the current work order's property; both the success and failure
     * callbacks hide the progress dialog, and only success logs analytics.
     */
    override fun updateActionToServer(maintenanceAction: MaintenanceAction) {

        if(workOrder != null){
            workOrder?.let {
                view.showProgressDialog()
                it.modelProperty?.let { property ->
                    repository.updateWorkOrderAction(property.propertyId, it.maintenanceRequestId, maintenanceAction.companyActionId,
                            {
                                logAddAction(it)
                                view.dismissProgressDialog()
                            }) { view.dismissProgressDialog() }
                }
            }
        }
    }

    /**
     * Offline counterpart: saves the action locally and updates the label and colour at once, with
     * no dialog.
     */
    override fun updateActionToLocalDatabase(maintenanceAction: MaintenanceAction) {
        if(workOrder != null){
            workOrder?.let {
                repository.updateWorkOrderActionToLocalDatabase(it.maintenanceRequestId,maintenanceAction)
                view.setAction(maintenanceAction.actionName)
                view.setActionColor(getInspectionActionTypeColor(EFApplication.currentActivityContext,maintenanceAction.actionTypeId))
            }
        }
    }

    /**
     * Reports the outcome to the caller's OnAssignResult instead of showing an alert, unlike
     * assignParentWorkOrderToThisUser.
     */
    override fun assignWorkOrderToThisUser(modelAssignToUser: ModelAssignedToUser?, workOrder: ModelWorkOrder?,onAssignResult: TaskDetailsFragment.OnAssignResult) {
        view.showProgressDialog()
        repository.assignWorkOrderToThisUser(modelAssignToUser,workOrder,object : AssignedToUserListener{
            override fun onSuccess() {
                view.dismissProgressDialog()
                onAssignResult.onSuccess()
            }

            override fun onFailed() {
                view.dismissProgressDialog()
                onAssignResult.onFailed()
            }
        })
    }

    /**
     * Used for the parent work order: the result is shown as an alert, and only success is logged.
     */
    override fun assignParentWorkOrderToThisUser(modelAssignToUser: ModelAssignedToUser?, workOrder: ModelWorkOrder?) {
        view.showProgressDialog()
        repository.assignWorkOrderToThisUser(modelAssignToUser,workOrder,object : AssignedToUserListener{
            override fun onSuccess() {
                logAssignToUser(workOrder)
                view.dismissProgressDialog()
                view.showNativeAlert(getTextFromResourceId(R.string.assigned_to_updated))
            }

            override fun onFailed() {
                view.dismissProgressDialog()
                view.showNativeAlert(getTextFromResourceId(R.string.failed))
            }
        })
    }

    /**
     * The name label is updated only for a non-null user, but the confirmation alert is shown in
     * either case.
     */
    override fun updateWorkOrderAssignToUserInDatabase(hasNativeUpdate : Boolean,workOrder: ModelWorkOrder?, modelAssignToUser: ModelAssignedToUser?) {

        repository.updateWorkOrderAssignToUserInDatabase(hasNativeUpdate,workOrder,modelAssignToUser)
        modelAssignToUser?.let {
            view.setAssignedUserName(it.nameFull.ifEmptyThenDoubleDash(),true) }
        view.showNativeAlert(getTextFromResourceId(R.string.assigned_to_updated))
    }

    override fun isDeletePermissionAvailable(permissionName: String): Boolean = repository.isDeletePermissionAvailable(permissionName)

    //Delete subTask
    override fun deleteSubTask(modelWorkOrder: ModelWorkOrder, isOnline: Boolean) {
        // Online, the local row and list entry are removed only after the server confirms; a
        // failure leaves both unchanged and shows the message.
        if(isOnline){
            view.showProgressDialog()
            repository.deleteSubTask(modelWorkOrder,object : DeleteSubTaskListener{
                override fun onDeleteSubTaskSuccess() {
                    view.dismissProgressDialog()
                    repository.deleteSubTaskInDatabase(modelWorkOrder)
                    subTaskList.remove(modelWorkOrder)
                    view.showNativeAlert(EFApplication.currentActivityContext.getString(R.string.subtask_deleted))
                    setSubTaskTitle()
                    view.notifySubTaskData()
                    view.refreshMyTasks()
                    logDeleteSubTasks()
                }

                override fun onDeleteSubTaskFailed(message: String?) {
                    view.dismissProgressDialog()
                    view.showNativeAlert(message)
                }
            })
        }else{
            // Offline, the sub-task is flagged as deleted and changed locally; rows marked
            // isCreatedFromApp are removed from the database, while others are kept and updated
            // with those flags.
            modelWorkOrder.isNativeChange = true
            modelWorkOrder.isDeleted = true
            if (modelWorkOrder.isCreatedFromApp) {
                repository.deleteSubTaskInDatabase(modelWorkOrder)
            } else {
                repository.updateSubTaskInDatabase(modelWorkOrder)
            }

            subTaskList.remove(modelWorkOrder)
            view.showNativeAlert(EFApplication.currentActivityContext.getString(R.string.subtask_deleted))
            setSubTaskTitle()
            view.notifySubTaskData()
            view.refreshMyTasks()
        }
    }

    /**
     * Unlike setSubTaskDetails, this clears first, so an empty or null fetch leaves an empty list
     * and a count of 0.
     */
    override fun refreshSubTaskList() {
        subTaskList.clear()
        repository.fetchSubTaskListFor(maintenanceRequestId)?.let {
            if(it.isNotEmpty())     subTaskList.addAll(it)
        }
        setSubTaskTitle()
        view.notifySubTaskData()
    }
    
    /**
     * Online, the work order and its property must be loaded, because the !! on modelProperty
     * throws otherwise.
     */
    override fun saveNote(isOnline: Boolean, note: String, isVisibleToResident: Boolean) {
        if (isOnline) {

            view.showProgressDialog()
            repository.saveNote(maintenanceRequestId,workOrder?.modelProperty!!.propertyId,note,isVisibleToResident,object : SaveNoteListener{
                override fun onSaveNoteSuccess() {
                    refreshNotesList()
                    view.dismissProgressDialog()
                    view.resetAddNoteView()
                    // After the refresh, a completed work order that is not a sub-task gets the
                    // no-longer-available alert with true as its second argument instead of the
                    // note-added confirmation; only the latter path logs analytics.
                    workOrder?.let {
                        it.refresh()
                        if(it.isWorkOrderCompleted && !it.isSubTask){
                            view.showNativeAlert(getTextFromResourceId(R.string.the_item_you_were_viewing_is_no_longer_available),true)
                        }else{
                            logEventNote(workOrder)
                            view.showNativeAlert(getTextFromResourceId(R.string.note_added))
                        }
                    }
                }

                override fun onSaveNoteFailed() {
                    view.dismissProgressDialog()
                    view.showNativeAlert(getTextFromResourceId(R.string.note_add_failed))
                }
            })
        }else{
            val modelWorkOrderNote: ModelWorkOrderNote = ModelWorkOrderNote()
            // The local note id comes from milliseconds and createdOn from seconds, e.g.
            // 1,700,000,000,123 ms gives createdOn 1,700,000,000.
            modelWorkOrderNote.noteId = System.currentTimeMillis()
            modelWorkOrderNote.note = note
            modelWorkOrderNote.isEntryNote = false
            modelWorkOrderNote.isClosingNote = false
            modelWorkOrderNote.modelWorkOrder = workOrder
            modelWorkOrderNote.isVisibleToResident = isVisibleToResident
            modelWorkOrderNote.isNativeChange = true
            modelWorkOrderNote.createdOn = System.currentTimeMillis() / 1000
            // Flags the parent work order too, so both rows are marked as changed on the device.
            modelWorkOrderNote.modelWorkOrder?.isNativeChange = true
            val loggedInUser: ModelUser? = repository.getLoggedInUser()
            val userName = "${loggedInUser?.firstName} ${loggedInUser?.lastName}"
            modelWorkOrderNote.companyUserName = userName

            repository.saveNoteInDatabase(modelWorkOrderNote)
            refreshNotesList()
            view.resetAddNoteView()
            view.showNativeAlert(getTextFromResourceId(R.string.note_added))

        }
    }

    /**
     * Refreshes the work order from the database before reading its notes, so a note just saved by
     * the repository appears in the list.
     */
    override fun refreshNotesList() {
        noteList.clear()
        workOrder?.refresh()
        workOrder?.let {
            it.foreignCollectionNotes?.let { notes ->
                noteList.addAll(notes.toMutableList())
            }
        }
        setNoteTitle()
        view.notifyNoteData()
    }

    override fun onViewParentClick() {
        view.openParentWorkOrder()
    }

    /**
     * The count excludes the add-a-photo entry in edit mode: with 3 real attachments the list
     * holds 4 items and the view shows 3.
     */
    private fun setAttachmentsSection(){
        attachmentList.clear()
        val attachments = getAllAttachments(workOrderReadOnlyMode)
        attachmentList.addAll(attachments)
        view.notifyAttachmentAdapter()
        if(attachments.size > 0){
            if(workOrderReadOnlyMode)   view.setAttachmentCount(attachments.size)
            else   view.setAttachmentCount(attachments.size - 1)
        }else{
            view.setAttachmentCount(0)
            // A read-only section with no attachments loses its add icon and cannot expand.
            if(workOrderReadOnlyMode){
                view.removeAttachmentsSectionRightIcon()
                view.setAttachmentSectionExpandable(false)
            }
        }
    }

    /**
     * Materials are shown and counted only for top-level work orders; for a sub-task the list
     * stays empty, which in read-only mode also makes the section unexpandable.
     */
    private fun setMaterialsSection(){
        materials.clear()
        workOrder?.let {
            view.showMaterialView(!it.isSubTask)
            if(!it.isSubTask){
                val materialList = it.foreignCollectionMaterials?.toMutableList()
                materialList?.let { modelWorkOrderMaterials ->
                    materials.addAll(modelWorkOrderMaterials)
                    view.notifyMaterialsAdapter()
                    view.setMaterialsCount(modelWorkOrderMaterials.size)
                }
                view.setMaterialsCount(materials.size)
            }
        }

        if(workOrderReadOnlyMode){
            view.removeMaterialsSectionRightIconInReadOnlyMode(materials.size)
            if(materials.isEmpty()) view.setMaterialsSectionExpandable(false)
        }
    }

    /***
     * This returns the list that is feed of attachments in overview tab
     *
     * @return List of [ModelAttachment] to display in adapter
     */
    override fun getAllAttachments(workOrderReadOnlyMode: Boolean): ArrayList<ModelAttachment> {

        val attachments = arrayListOf<ModelAttachment>()

        // Edit mode puts the add-a-photo entry first, matching initializeAttachmentList.
        if(!workOrderReadOnlyMode)
            attachments.add(repository.getAttachmentItemAsAddAPhoto())

        workOrder?.let {
            // Refreshes the work order from the database so the attachment collection includes
            // rows stored since it was loaded.
            WorkOrderDao.dao.refresh(it)

            val modelAttachments = it.foreignCollectionAttachment
            modelAttachments?.let { foreignCollection ->

                for (attachment: ModelAttachment in foreignCollection) {
                    if (attachment.isNotDeleted) {

                        // Files are named after fileAssociationId; the download directory is
                        // checked first, then the local directory where offline gallery images are
                        // written.
                        val downloadedAttachmentPath = attachment.fileAssociationId.toString().isFileExistInDownloadDirectory()

                        if(!downloadedAttachmentPath.first){
                            val localAttachmentPath = attachment.fileAssociationId.toString().isFileExistInLocalDirectory()
                            // Such attachments are still listed now and queued for download, so
                            // the adapter can show them before their file exists.
                            if(!localAttachmentPath.first)    attachmentToDownloadList.add(attachment)
                        }
                        attachments.add(attachment)
                    }
                }
            }

            // Starts the sequential download chain only while online, with the head of the queue.
            if(attachmentToDownloadList.isNotEmpty() && view.isOnline()){
                getBase64AttachmentFor(attachmentToDownloadList[0])
            }
        }

        return attachments

    }

    /**
     * On success the base64 is written to the download directory on an io thread; a null base64
     * writes nothing and skips logging. Either outcome moves the queue on through
     * removeOldAttachmentAndLoadNext.
     */
    override fun getBase64AttachmentFor(modelAttachment: ModelAttachment) {
        AttachmentImageLoader.loadAttachmentImageFor(modelAttachment, object : AttachmentImageLoader.AttachmentLoaderListener{
            override fun onSuccess(base64: String?) {

                val observable = Observable.create<ModelAttachment> { emitter ->
                    val fileAbsolutePath = if (base64 != null) {
                        writeImageFileToDownloadDirectory(base64,modelAttachment.fileAssociationId.toString())
                    }else{
                        ""
                    }
                    emitter.onComplete()

                    if(fileAbsolutePath.isNotEmpty()){
                        // Size is logged in whole kilobytes, e.g. a 250,000 byte file logs 244.
                        val fileSize = File(fileAbsolutePath).length()/1024
                        logDownloadAttachment(fileSize)
                    }
                }

                // Only the latest subscription is kept in disposable, and that is the one onDetach
                // disposes.
                disposable = observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete {
                            // Runs on the main thread once the write is complete, so the adapter
                            // can pick up the file that now exists in the download directory.
                            view.notifyAttachmentAdapter()
                            removeOldAttachmentAndLoadNext(modelAttachment)

                        }.subscribe({ }, { })

            }

            override fun onFailed() {
                removeOldAttachmentAndLoadNext(modelAttachment)
            }
        })
    }

    /**
     * Removes every queued entry with the same fileAssociationId, which also clears duplicates
     * from repeated getAllAttachments calls. It then fetches the next entry only while online, so
     * going offline stops the chain.
     */
    fun removeOldAttachmentAndLoadNext(modelAttachment: ModelAttachment){
        attachmentToDownloadList.removeAll { it.fileAssociationId == modelAttachment.fileAssociationId }
        if((attachmentToDownloadList.isNotEmpty()) && view.isOnline()){
            doLog("removeOldAttachmentAndLoadNext")
            getBase64AttachmentFor(attachmentToDownloadList[0])
        }
    }

    /**
     * Reloads the target work order by the id passed in, which need not be this presenter's id.
     * Online, every copied image is sent in one multipart request; offline, attachment rows are
     * created locally instead.
     */
    override fun saveAttachmentsFromGallery(isOnline: Boolean, maintenanceRequestId: Int, uriList: List<Uri>) {
        view.showProgressDialog()
        val workOrderToAttach = repository.fetchWorkOrderFor(maintenanceRequestId)
        if(isOnline){
            if(workOrderToAttach != null) {
                val attachments = arrayListOf<Attachment>()
                val parts = ArrayList<MultipartBody.Part>()

                val workOrder = workOrderToAttach.toWorkOrder()
                // Visibility is sent only when it is on; otherwise the field is null rather than
                // 0.
                val isVisibleToResident: Boolean? = if (workOrderToAttach.isAttachmentVisibleToResident) true else null

                val aList = arrayListOf<Number>()

                for(uri in uriList){
                    // A Uri whose image cannot be copied is skipped, so parts, attachments and
                    // sizes stay in step with one another.
                    val imagePath = uri.writeImageFileUsingUri(getRequestId())
                    if (imagePath != null) {
                        val imageFile = File(imagePath)
                        // Sizes are kept in kilobytes until the upload succeeds, then each is
                        // logged as one attachment-added event.
                        aList.add(imageFile.length()/1024)
                        val requestFile: RequestBody = RequestBody.create(MediaType.parse("image/*"), imageFile)
                        val fileName = getRandomImageName()
                        // The random file name is both the multipart field name and the fileId in
                        // the JSON, which is what links each file to its attachment entry.
                        val body: MultipartBody.Part = MultipartBody.Part.createFormData(fileName, imageFile.name, requestFile)
                        parts.add(body)
                        val attachment = Attachment(fileId = fileName, attachmentVisibleToResident = isVisibleToResident?.boolToInt())
                        attachments.add(attachment)
                    }
                }
                workOrder.attachments = attachments

                val request: Request = Request(
                        auth = Authentication(),
                        method = ApiMethod(ApiMethod.Method.SEND_WORK_ORDER_REQUEST, Params(workOrders = arrayListOf(workOrder)))
                )

                // The request is serialized to JSON and sent as a separate part with no media
                // type; the content type is passed to the call as an argument.
                val data = ApiBuilder.gson.toJson(request)
                val body = RequestBody.create(null, data)

                val apiBuilder = ApiBuilder()
                apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
                apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
                val baseUrl = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." + Prefs.getString("KEY_CLOUD_DOMAIN", "cloud.example") + "/api/em/"
                apiBuilder.retrofitBuilder.baseUrl(baseUrl)
                apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                if (Uri.parse(baseUrl).host?.endsWith(".lcl") == true) {
                    apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
                } else {
                    apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
                }
                val requests = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)
                requests.sendWorkOrderServerRequest(parts,body, "application/json").enqueue(CallBackResponse(object : CallBackResponse.CallBack{
                    override fun onSuccess(response: Response<ServerResponse>) {
                        view.dismissProgressDialog()
                        view.onAttachmentAdded()
                        for(size in aList){
                            logAddAttachment(size.toLong())
                        }
                    }

                    override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                        view.dismissProgressDialog()
                        view.showNativeAlert(message ?: getTextFromResourceId(R.string.failed))
                    }
                }
                ))
            }
        }else{

            val modelAttachmentList = arrayListOf<ModelAttachment>()

            for(uri in uriList){
                val attachment = ModelAttachment()
                // The local id doubles as the image file name, so getAllAttachments later finds
                // the image in the local directory.
                attachment.fileAssociationId = getRequestId().toLong()
                attachment.modelWorkOrder = workOrderToAttach
                attachment.fileName = "IMG_${getRequestId().toLong()}"
                attachment.isNativeChange = true
                attachment.modelWorkOrder?.isNativeChange = true
                modelAttachmentList.add(attachment)

                //Save image in local directory
                uri.writeImageFileUsingUri(attachment.fileAssociationId.toString())
            }

            // Rows are inserted only when some Uris were given and the work order exists; the
            // dialog is hidden either way.
            if(modelAttachmentList.isNotEmpty()){
                workOrderToAttach?.let {
                    repository.insertAttachmentsInDatabase(modelAttachmentList, it)
                    view.onAttachmentAdded()
                }
            }

            view.dismissProgressDialog()

        }
    }

    override fun onAttachmentDeleted(position: Int) {
        view.deleteAttachmentAt(position)
    }

    /**
     * When online, the file association id is read from the provider Uri; only if that file exists
     * locally is the note API called, with this presenter as the callback.
     */
    override fun onAttachmentAdded(imageUriString: String, modelAttachment: ModelAttachment, online: Boolean) {
        view.onAttachmentAdded()

        if(online){
           val path = imageUriString.getFileAssociationIdFromProviderUri().toString().isFileExistInLocalDirectory()
            if(path.first){
                repository.callAddAttachmentNoteApiRequest(path.second,modelAttachment,this)
            }
        }
    }

    override fun onAttachmentUpdated(position: Int, modelAttachment: ModelAttachment) {
        view.onAttachmentUpdated(position, modelAttachment)
    }

    /**
     * Clearing the queue stops the download chain, because removeOldAttachmentAndLoadNext starts a
     * new fetch only while the queue is non-empty.
     */
    override fun onDetach() {
        AttachmentImageLoader.cancelRequest()
        attachmentToDownloadList.clear()
        disposable?.dispose()
    }

    /**
     * The resident-visibility option depends on isAllowFloatingMaintenanceRequest; false when no
     * work order is loaded.
     */
    private fun isWorkOrderIsVisibleToResident(): Boolean = (workOrder != null && workOrder?.isAllowFloatingMaintenanceRequest ?: false)

    override fun showAddNoteVisibleToResidentView() {
        if(isWorkOrderIsVisibleToResident()){
            // Hidden for make-ready work orders; the checkbox defaults to on only when it is shown
            // and the property has the preference set.
            val isShown = workOrder != null && !workOrder!!.isMakeReady
            view.showAddNoteVisibleToResidentView(isShown)
            val defaultVisibleToResident = isShown && repository.isThisPreferenceAvailableFor(workOrder?.modelProperty?.propertyId ?:0)
            view.setDefaultVisibleToResidentValue(defaultVisibleToResident)
        }else{
            view.showAddNoteVisibleToResidentView(false)
            view.setDefaultVisibleToResidentValue(false)
        }
    }

    /**
     * Toggles the status: a completed work order is reopened with the property's default open or
     * suspended status, any other is closed with its default closed status. Without a default, a
     * single candidate is applied directly, otherwise the user picks from a bottom sheet, e.g. two
     * open statuses and no default open the ONLY_OPEN sheet. A null status does nothing.
     */
    override fun checkDefaultStatusFor(modelWorkOrder: ModelWorkOrder) {

        modelWorkOrder.modelWorkOrderStatus?.let { wpStatus ->

            if(wpStatus.isStatusCompleted){
                // A null list from the repository is treated as empty, which leads to the bottom
                // sheet.
                val list = repository.fetchAllOpenOrSuspendedStatusFor(modelWorkOrder.modelProperty?.propertyId ?:0) ?: arrayListOf()
                var defaultStatus: ModelWorkOrderStatus? = null
                for(status in list){
                    if(status.isDefault) {
                        defaultStatus = status
                        break
                    }
                }

                if(defaultStatus != null)
                    updateStatusFor(modelWorkOrder, defaultStatus)
                else {
                    if (list.size == 1) {
                        updateStatusFor(modelWorkOrder, list[0])
                    } else {
                        view.showStatusBottomSheet(modelWorkOrder, EFStatusBottomSheet.StatusShowType.ONLY_OPEN)
                    }
                }
            }else {
                val list = repository.fetchAllCompletedStatusFor(modelWorkOrder.modelProperty?.propertyId ?: 0) ?: arrayListOf()

                var defaultStatus: ModelWorkOrderStatus? = null
                for(status in list){
                    // The first status marked isDefaultClosed wins; later ones are ignored.
                    if(status.isDefaultClosed) {
                        defaultStatus = status
                        break
                    }
                }

                if(defaultStatus != null) {
                    updateStatusFor(modelWorkOrder, defaultStatus)
                }else {
                    if (list.size == 1)
                        updateStatusFor(modelWorkOrder, list[0])
                    else
                        view.showStatusBottomSheet(modelWorkOrder, EFStatusBottomSheet.StatusShowType.ONLY_COMPLETED)
                }
            }
        }
    }

    override fun updateStatusFor(modelWorkOrder: ModelWorkOrder, modelWorkOrderStatus: ModelWorkOrderStatus) {
        // Offline, the status is written locally and only the sub-task list is redrawn, with no
        // progress dialog.
        if(view.isOnline()) {
            view.showProgressDialog()
            repository.updateWorkOrderStatusViaAPI(modelWorkOrder, modelWorkOrderStatus.companyStatusId, updateStatusAPIListener)
        }else {
            repository.offlineUpdateWorkOrderStatus(modelWorkOrder, modelWorkOrderStatus)
            view.notifySubTaskData()
        }
    }

    override fun isCreateSubTaskPermissionAvailable(): Boolean = repository.isCreateSubTaskPermissionAvailable()

    fun logEventNote(modelWorkOrder: ModelWorkOrder?){
        modelWorkOrder?.let {
            // getWODetails returns a pair whose first item gives the event name and second the
            // action.
            val details = AnalyticsUtils.getWODetails(it,EFModificationType.ADD_NOTE)
            AnalyticsUtils.addAnalyticsEvent(details.first.event, AnalyticsUtils.logWorkOrderEventParams(EFEventCategories.WORK_ORDER_TAB.category,details.second.action, maintenanceRequestId))
        }
    }

    fun logAssignToUser(modelWorkOrder: ModelWorkOrder?){
        val details = AnalyticsUtils.getWOAssignToDetails(modelWorkOrder,PreferenceForTab.WORK_ORDERS)
        AnalyticsUtils.addAnalyticsEvent(details.first.event, AnalyticsUtils.logWorkOrderEventParams(details.second.category,EFEventActions.Assign_To_Updated.action, maintenanceRequestId))
    }

    fun logAddAction(modelWorkOrder: ModelWorkOrder?){
        // The !! throws if called with null, so callers must pass a loaded work order.
        val details = AnalyticsUtils.getWOActionDetails(modelWorkOrder!!)
        AnalyticsUtils.addAnalyticsEvent(details.event, AnalyticsUtils.logWorkOrderEventParams(EFEventCategories.WORK_ORDER_TAB.category,EFEventActions.Action_Added.action,maintenanceRequestId))
    }

    fun logDeleteSubTasks(){
        AnalyticsUtils.addAnalyticsEvent(EFEventName.Subtask_Deleted.event, AnalyticsUtils.logWorkOrderEventParams(EFEventCategories.WORK_ORDER_TAB.category,EFEventActions.SubTask_Deleted.action, maintenanceRequestId))
    }

    fun logAddAttachment(size: Long){
        AnalyticsUtils.addAnalyticsEvent(EFEventName.Attachment_Added.event,AnalyticsUtils.logAttachmentEventParams(EFEventCategories.WORK_ORDER_TAB.category,EFEventActions.Attachment_Added.action,maintenanceRequestId,null,size))
    }

    /**
     * Size is the downloaded file length in kilobytes, as computed in getBase64AttachmentFor.
     */
    fun  logDownloadAttachment(size: Long){
        AnalyticsUtils.addAnalyticsEvent(EFEventName.Attachment_Downloaded.event,AnalyticsUtils.logAttachmentEventParams(EFEventCategories.WORK_ORDER_TAB.category,EFEventActions.Attachment_Downloaded.action,maintenanceRequestId,null,size))
    }

    /**
     * After the server accepts the note, the local attachment row is marked deleted and saved, and
     * the attachment section is refreshed.
     */
    override fun onAddAttachmentNoteSuccess(attachment: ModelAttachment) {
        attachment.isDeleted = true
        repository.updateAttachmentInDatabase(attachment)
        view.onAttachmentAdded()
    }

    /**
     * A failure still refreshes the attachment section but leaves the local row as it was.
     */
    override fun onAddAttachmentNoteFailed(message: String?) {
        view.onAttachmentAdded()
    }

    /**
     * Callback the repository uses to report an assignment result; both assign methods hide the
     * progress dialog in each branch.
     */
    interface AssignedToUserListener {
        fun onSuccess()
        fun onFailed()
    }

    /**
     * Failure carries an optional server message, which is shown as an alert.
     */
    interface DeleteSubTaskListener{
        fun onDeleteSubTaskSuccess()
        fun onDeleteSubTaskFailed(message: String?)
    }

    interface SaveNoteListener{
        fun onSaveNoteSuccess()
        fun onSaveNoteFailed()
    }

    /**
     * Implemented once by updateStatusAPIListener and reused for every API status change.
     */
    interface UpdateStatusAPIListener{
        fun onUpdateStatusSuccess()
        fun onUpdateStatusFail(errorMessage: String)
    }
}
