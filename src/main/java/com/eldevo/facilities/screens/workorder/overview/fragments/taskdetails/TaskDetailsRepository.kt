/*
 * Connects the task-details screen to the local DAOs and to the work-order server endpoint. Reads
 * such as the work order, sub-tasks, permissions, preferences and statuses go straight to DAO
 * objects. Server changes go out as one SEND_WORK_ORDER_REQUEST whose Params holds a one-element
 * workOrders list carrying only the ids and the fields being changed. Network results come back
 * asynchronously through listener objects or lambdas, while separate ...InDatabase and offline
 * methods write the matching local change, leaving their order to the caller. The Retrofit client
 * is built once in init from the subdomain and cloud domain kept in Prefs, and saveNote and the
 * attachment upload build a new client the same way on each call.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails

import android.net.Uri
import com.eldevo.facilities.models.AttachmentDao
import com.eldevo.facilities.models.CompanyPreferencesDao
import com.eldevo.facilities.models.ModelAssignedToUser
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.ModelUser
import com.eldevo.facilities.models.PropertyPreference
import com.eldevo.facilities.models.PropertyPreferenceDao
import com.eldevo.facilities.models.PropertyTimeZoneDao
import com.eldevo.facilities.models.UserDao
import com.eldevo.facilities.models.UserPermissionDao
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrderNote
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderNoteDao
import com.eldevo.facilities.models.workorder.picklist.MaintenanceAction
import com.eldevo.facilities.models.workorder.picklist.ModelWorkOrderStatus
import com.eldevo.facilities.models.workorder.picklist.WorkOrderStatusDao
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.BearerAuthenticationInterceptor
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.UserAgentInterceptor
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.ApiMethod.Method.SEND_WORK_ORDER_REQUEST
import com.eldevo.facilities.network.request.Attachment
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Note
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.request.WorkOrder
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.utils.getLoggedInUserId
import com.eldevo.facilities.utils.getRandomImageName
import com.eldevo.facilities.utils.toTimeZoneDate
import com.eldevo.facilities.utils.toWorkOrder
import com.pixplicity.easyprefs.library.Prefs

import java.io.File
import java.util.Date

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class TaskDetailsRepository : TaskDetailsContract.Repository {

    /**
     * Retrofit service used by most network methods here. Each use is wrapped in ?.let, so if it
     * were null the request would not be sent and no listener callback would fire.
     */
    private var apiWorkOrderListCall: ApiRequests? = null

    init {
        // The interceptors have to be added to httpClientBuilder before it is built further down,
        // or the built client would not include them.
        with(ApiBuilder()) {
            httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
            httpClientBuilder.addInterceptor(UserAgentInterceptor())
            var baseUrl: String? = null
            //Set base URL
            baseUrl = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." + Prefs.getString(
                "KEY_CLOUD_DOMAIN", "cloud.example"
            ) + "/api/em/"
            retrofitBuilder.baseUrl(baseUrl)
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())

            // Picks the OkHttp client by host: a host ending in .lcl gets unsafeOkHttpClient, and
            // any other host gets the client built from httpClientBuilder with the two
            // interceptors above.
            baseUrl?.let { if (Uri.parse(it).host?.endsWith(".lcl") == true) retrofitBuilder.client(unsafeOkHttpClient) else retrofitBuilder.client(
                httpClientBuilder.build()
                ) }
            // The qualified this is needed because the receiver inside with(ApiBuilder()) is the
            // builder, not the repository.
            this@TaskDetailsRepository.apiWorkOrderListCall = retrofitBuilder.build().create(ApiRequests::class.java)
        }


    }


    override fun fetchWorkOrderFor(maintenanceRequestId: Int): ModelWorkOrder? =
        WorkOrderDao.fetchWorkOrderFor(maintenanceRequestId)

    override fun fetchSubTaskListFor(maintenanceRequestId: Int): List<ModelWorkOrder> =
        WorkOrderDao.fetchAllSubTaskFor(maintenanceRequestId, false)

    /**
     * Returns true when the flag has never been stored.
     */
    override fun isSinglePropertyAssignedToUser(): Boolean =
        Prefs.getBoolean("isSinglePropertyAssigned", true)

    /**
     * Only a stored value of exactly 1 counts as granted, and any other value returns false.
     */
    override fun isDeletePermissionAvailable(): Boolean =
        UserPermissionDao.fetchPermissionValueByNameForUser(
            "delete_work_orders_new",
            getLoggedInUserId()
        ) == 1

    /**
     * Returns a default-constructed ModelAttachment to serve as the add-a-photo entry in the
     * attachment list.
     */
    override fun getAttachmentItemAsAddAPhoto(): ModelAttachment = ModelAttachment()

    override fun insertAttachmentsInDatabase(
        attachmentList: List<ModelAttachment>,
        modelWorkOrder: ModelWorkOrder
    ) {
        // The parent work order row is updated before its attachments are inserted or updated
        // against it.
        WorkOrderDao.update(modelWorkOrder)
        AttachmentDao.insertOrUpdateAllAttachments(attachmentList, modelWorkOrder, null)
    }

    /**
     * Sends only the assignee id, the request id and the property id. Null arguments go into the
     * request as null fields. This call changes nothing locally, and
     * updateWorkOrderAssignToUserInDatabase does the local write.
     */
    override fun assignWorkOrderToThisUser(
        modelAssignToUser: ModelAssignedToUser?, workOrder: ModelWorkOrder?, assignedToUserListener: TaskDetailsPresenterImpl.AssignedToUserListener
    ) {

        // If the service is null, ?.let yields null, enqueue is skipped and neither listener
        // method is called.
        apiWorkOrderListCall?.let { api ->
            api.sendWorkOrderServerRequest(
                Request(
                    auth = Authentication(),
                    method = ApiMethod(method = SEND_WORK_ORDER_REQUEST,
                        params =
                        Params(
                            workOrders = arrayListOf(
                                WorkOrder(
                                    modelAssignToUser?.assignedToUserId,
                                    workOrder?.maintenanceRequestId,
                                    workOrder?.modelProperty?.propertyId
                                )
                            )
                        )

                    )
                )
            )
        }?.enqueue(
            CallBackResponse(
                object : CallBackResponse.CallBack {
                    override fun onSuccess(response: Response<ServerResponse>) {
                        assignedToUserListener.onSuccess()
                    }

                    // The error code and message are dropped, so the listener only learns that the
                    // call failed.
                    override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                        assignedToUserListener.onFailed()
                    }
                }
            )
        )
    }

    /**
     * Records the new assignee locally. hasNativeUpdate is stored as the native-change flag, and
     * the assigned item is marked as not opened.
     */
    override fun updateWorkOrderAssignToUserInDatabase(
        hasNativeUpdate: Boolean,
        workOrder: ModelWorkOrder?,
        modelAssignToUser: ModelAssignedToUser?
    ) {
        // The fields are also set on the passed object so that callers holding it see the same
        // values as the stored row.
        workOrder?.apply {
            isNativeChange = hasNativeUpdate
            modelAssignedToUser = modelAssignToUser
            isAssignedOpened = false
            // Onto the row as stored now, so another screen's offline edit is not undone.
            WorkOrderDao.update(WorkOrderDao.fetchWorkOrderFor(maintenanceRequestId)?.also {
                // If fetchWorkOrderFor finds no stored row, the elvis falls back to the passed
                // object, which already carries the same three values.
                it.isNativeChange = hasNativeUpdate; it.modelAssignedToUser = modelAssignToUser; it.isAssignedOpened = false
            } ?: this)
        }
    }

    /**
     * Same rule as the no-argument version, exactly 1 means granted, but for any permission name.
     */
    override fun isDeletePermissionAvailable(permissionName: String): Boolean =
        UserPermissionDao.fetchPermissionValueByNameForUser(
            permissionName,
            getLoggedInUserId()
        ) == 1

    /**
     * Asks the server to delete the sub-task by sending its ids with isDeleted = true. The local
     * row is left alone, and deleteSubTaskInDatabase removes it. Unlike the assign call, the
     * failure message is passed on to the listener.
     */
    override fun deleteSubTask(
        modelWorkOrder: ModelWorkOrder,
        deleteSubTaskListener: TaskDetailsPresenterImpl.DeleteSubTaskListener
    ) {

        apiWorkOrderListCall?.let { api ->
            api.sendWorkOrderServerRequest(
                Request(
                    auth = Authentication(),
                    method = ApiMethod(method = SEND_WORK_ORDER_REQUEST,
                        params =
                        Params(
                            workOrders = arrayListOf(
                                WorkOrder(
                                    maintenanceRequestId = modelWorkOrder.maintenanceRequestId,
                                    propertyId = modelWorkOrder.modelProperty?.propertyId,
                                    isDeleted = true
                                )
                            )
                        )

                    )
                )
            )
        }?.enqueue(
            CallBackResponse(
                object : CallBackResponse.CallBack {
                    override fun onSuccess(response: Response<ServerResponse>) {
                        deleteSubTaskListener.onDeleteSubTaskSuccess()
                    }

                    override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                        deleteSubTaskListener.onDeleteSubTaskFailed(message)
                    }
                }
            )
        )
    }

    override fun deleteSubTaskInDatabase(modelWorkOrder: ModelWorkOrder) {
        WorkOrderDao.delete(modelWorkOrder)
    }

    override fun updateSubTaskInDatabase(modelWorkOrder: ModelWorkOrder) {
        WorkOrderDao.update(modelWorkOrder)
    }

    /**
     * Builds its own client on every call rather than using apiWorkOrderListCall, so the note
     * request does not depend on that field.
     */
    override fun saveNote(
        maintenanceRequestId: Int,
        propertyId: Int,
        note: String,
        isVisibleToResident: Boolean,
        saveNoteListener: TaskDetailsPresenterImpl.SaveNoteListener
    ) {

        // The note text and its resident-visibility flag are wrapped into the request Note. It is
        // placed in the notes list of the work order being sent.
        val noteRequest = Note(note, isVisibleToResident)
        with(ApiBuilder()) {
            httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
            httpClientBuilder.addInterceptor(UserAgentInterceptor())
            var baseUrl: String? = null
            baseUrl = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." + Prefs.getString(
                "KEY_CLOUD_DOMAIN", "cloud.example"
            ) + "/api/em/"
            retrofitBuilder.baseUrl(baseUrl)
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())

            baseUrl?.let { if (Uri.parse(it).host?.endsWith(".lcl") == true) retrofitBuilder.client(unsafeOkHttpClient) else retrofitBuilder.client(
                httpClientBuilder.build()
                ) }
            // No null check stands in front of this enqueue, so the request is sent once the
            // builder chain completes.
            retrofitBuilder.build().create(ApiRequests::class.java).sendWorkOrderServerRequest(
                Request(
                    auth = Authentication(),
                    method = ApiMethod(method = SEND_WORK_ORDER_REQUEST,
                        params =
                        Params(
                            workOrders = arrayListOf(
                                WorkOrder(
                                    maintenanceRequestId = maintenanceRequestId,
                                    propertyId = propertyId,
                                    notes = arrayListOf(noteRequest)
                                )
                            )
                        )
                    )
                )
            ).enqueue(CallBackResponse(object : CallBackResponse.CallBack {
                override fun onSuccess(response: Response<ServerResponse>) {
                    saveNoteListener.onSaveNoteSuccess()
                }

                // The failure reason is not forwarded, and the listener only gets a bare failure
                // callback.
                override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                    saveNoteListener.onSaveNoteFailed()
                }
            }))
        }
    }

    override fun getLoggedInUser(): ModelUser? = UserDao.fetchLoggedInUser()

    override fun saveNoteInDatabase(note: ModelWorkOrderNote) {
        // Only the row's native-change flag: a whole stale copy would undo other offline edits.
        note.modelWorkOrder?.let { WorkOrderDao.markWorkOrderAsNativeChanges(it.maintenanceRequestId) }
        // The note row is added after the flag is set. A note with no modelWorkOrder is still
        // added but flags no work order.
        WorkOrderNoteDao.add(note)
    }

    override fun isThisPreferenceAvailableFor(propertyId: Int): Boolean =
        PropertyPreferenceDao.isThisPreferenceAvailableFor(
            PropertyPreference.VISIBLE_TO_RESIDENT_DEFAULT_CHECK_ON_ADD_NOTE,
            propertyId
        )


    /**
     * Sends a status change as companyStatusId along with the ids. Nothing is written locally
     * here, and offlineUpdateWorkOrderStatus covers the local side.
     */
    override fun updateWorkOrderStatusViaAPI(
        modelWorkOrder: ModelWorkOrder,
        companyStatusId: Int,
        updateStatusAPIListener: TaskDetailsPresenterImpl.UpdateStatusAPIListener
    ) {

        // A work order without modelProperty sends nothing, and the listener is never called.
        modelWorkOrder.modelProperty?.let { modelProperty ->

            apiWorkOrderListCall?.let { api ->
                api.sendWorkOrderServerRequest(
                    Request(
                        auth = Authentication(),
                        method = ApiMethod(method = SEND_WORK_ORDER_REQUEST,
                            params =
                            Params(
                                workOrders = arrayListOf(
                                    WorkOrder(
                                        maintenanceRequestId = modelWorkOrder.maintenanceRequestId,
                                        propertyId = modelProperty.propertyId,
                                        companyStatusId = companyStatusId
                                    )
                                )
                            )

                        )
                    )
                )
            }?.enqueue(
                CallBackResponse(
                    object : CallBackResponse.CallBack {
                        override fun onSuccess(response: Response<ServerResponse>) {
                            updateStatusAPIListener.onUpdateStatusSuccess()
                        }

                        override fun onFail(
                            errorCodes: CallBackResponse.ErrorCodes,
                            message: String?
                        ) {
                            // A null server message reaches the listener as an empty string.
                            updateStatusAPIListener.onUpdateStatusFail(message ?: "")
                        }
                    }
                )
            )
        }

    }

    /**
     * Applies a status change to the local row and marks it as a native change.
     */
    override fun offlineUpdateWorkOrderStatus(
        modelWorkOrder: ModelWorkOrder,
        modelWorkOrderStatus: ModelWorkOrderStatus
    ) {
        modelWorkOrder.apply {
            isNativeChange = true
            this.modelWorkOrderStatus = modelWorkOrderStatus
            // completedDate is set only for completed or cancelled statuses. Any other status
            // leaves the existing completedDate unchanged.
            if (modelWorkOrderStatus.isStatusCompletedOrCanceled) {
                // The time zone comes from the work order's own propertyId when it is nonzero,
                // then from modelProperty's id, and finally from 0. For example, propertyId 0 with
                // modelProperty id 42 uses the time zone of property 42.
                completedDate =
                    Date().toTimeZoneDate(
                        PropertyTimeZoneDao.fetchPropertyTimeZoneFor(
                            if (propertyId != 0) propertyId else modelProperty?.propertyId ?: 0
                        )
                    )
            }
            // Writes the whole passed object through WorkOrderDao.dao. It does not re-read the
            // stored row first as updateWorkOrderAssignToUserInDatabase does.
            WorkOrderDao.dao.update(this)
        }
    }

    /**
     * Returns the published completed statuses for the property, already sorted by the DAO.
     */
    override fun fetchAllCompletedStatusFor(propertyId: Int): List<ModelWorkOrderStatus>
        = WorkOrderStatusDao.fetchAllSortedAndPublishedCompletedStatusFor(propertyId)


    /**
     * Returns the published statuses for the property, excluding the completed and cancelled ones,
     * sorted by the DAO.
     */
    override fun fetchAllOpenOrSuspendedStatusFor(propertyId: Int): List<ModelWorkOrderStatus>
        = WorkOrderStatusDao.fetchAllSortedAndPublishedStatusesWithoutCancelAndCompleted(propertyId)


    //To create sub task user need following permission
    override fun isCreateSubTaskPermissionAvailable(): Boolean =
        UserPermissionDao.fetchPermissionValueByNameForUser(
            "create_work_orders_new",
            getLoggedInUserId()
        ) == 1


    /**
     * The catalog-item company preference is looked up by the logged-in user's id.
     */
    override fun isUseCatalogItem(): Boolean = CompanyPreferencesDao.isUseCatalogItem(getLoggedInUserId())


    /**
     * Sends a new companyActionId for the work order and reports back through plain lambdas
     * instead of a listener interface. A null failure message becomes an empty string.
     */
    override fun updateWorkOrderAction(
        propertyId: Int,
        maintenanceRequestId: Int,
        companyActionId: Int,
        onSuccess: () -> Unit,
        onFailed: (String) -> Unit
    ) {
        apiWorkOrderListCall?.let { api ->
            api.sendWorkOrderServerRequest(
                Request(
                    auth = Authentication(),
                    method = ApiMethod(method = SEND_WORK_ORDER_REQUEST,
                        params =
                        Params(
                            workOrders = arrayListOf(
                                WorkOrder(
                                    maintenanceRequestId = maintenanceRequestId,
                                    propertyId = propertyId,
                                    companyActionId = companyActionId
                                )
                            )
                        )

                    )
                )
            )
        }?.enqueue(
            CallBackResponse(
                object : CallBackResponse.CallBack {
                    override fun onSuccess(response: Response<ServerResponse>) {
                        onSuccess()
                    }

                    override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                        onFailed(message ?: "")
                    }
                }
            )
        )
    }

    /**
     * Stores the chosen action on the local row with the given maintenance request id.
     */
    override fun updateWorkOrderActionToLocalDatabase(maintenanceRequestId: Int, maintenanceAction: MaintenanceAction)
        = WorkOrderDao.updateActionFor(maintenanceRequestId, maintenanceAction)


    /**
     * True when the property has the HIDE_MAINTENANCE_LABOR preference.
     */
    override fun isLaborHide(propertyId: Int): Boolean
        = PropertyPreferenceDao.isThisPreferenceAvailableFor(PropertyPreference.HIDE_MAINTENANCE_LABOR, propertyId)


    /**
     * Uploads one attachment as a multipart request. The file goes in one part, and the serialized
     * work-order request with the attachment's note goes in a second body. The outcome is reported
     * through onAddAttachmentNoteResponse.
     */
    override fun callAddAttachmentNoteApiRequest(
        filePath: String,
        modelAttachment: ModelAttachment,
        onAddAttachmentNoteResponse: TaskDetailsContract.Repository.OnAddAttachmentNoteResponse
    ) {
        // Converts the attachment's work order into a request WorkOrder. The result is null when
        // the attachment has no modelWorkOrder, and that case is handled after the let block.
        val order = modelAttachment.modelWorkOrder?.toWorkOrder()
        order?.let { workOrder ->
            val file = File(filePath)
            val requestBody: RequestBody =
                RequestBody.create(MediaType.parse("image/*"), file)
            // The generated name serves as the form-data field name of the file part and as fileId
            // in the JSON. This pairs the uploaded part with its Attachment entry, and file.name
            // is sent as the part's filename.
            val fileName = getRandomImageName()
            val fileToUpload = MultipartBody.Part.createFormData(
                fileName,
                file.name,
                requestBody
            )

            workOrder.apply {
                // The visibility value is sent only when the work order has
                // isAttachmentVisibleToResident set. Otherwise it is null.
                val fileUpload = modelAttachment.modelWorkOrder?.let {
                    if (it.isAttachmentVisibleToResident) modelAttachment.attachmentVisibleToResident else null
                }

                attachments = listOf(
                    Attachment(
                        note = modelAttachment.fileNote,
                        fileId = fileName,
                        attachmentVisibleToResident = fileUpload
                    )
                )
            }

            // The request is serialized by hand with ApiBuilder.gson because it travels as a
            // multipart part, not as a converted body.
            val nResponse = ApiBuilder.gson.toJson(
                Request(
                    auth = Authentication(),
                    method = ApiMethod(
                        method = SEND_WORK_ORDER_REQUEST,
                        params = Params(workOrders = arrayListOf(workOrder))
                    )
                )
            )

            // The body is created without a media type. The content type is passed separately as
            // "application/json" in the call below.
            val requestBodyToAttach: RequestBody =
                RequestBody.create(null, nResponse)
            // A new builder and client are made for each upload, set up in the same way as in
            // init.
            val nBuilder = ApiBuilder()
            nBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
            nBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
            var baseUrl: String? = null
            baseUrl =
                "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." + Prefs.getString(
                    "KEY_CLOUD_DOMAIN",
                    "cloud.example"
                ) + "/api/em/"
            nBuilder.retrofitBuilder.baseUrl(baseUrl)
            nBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())

            baseUrl.let { if (Uri.parse(it).host?.endsWith(".lcl") == true) nBuilder.retrofitBuilder.client(nBuilder.unsafeOkHttpClient) else nBuilder.retrofitBuilder.client(
                nBuilder.httpClientBuilder.build()
                ) }
            // The multipart overload of sendWorkOrderServerRequest is called here, not the
            // Request-object overload used elsewhere in this class.
            val requests = nBuilder.retrofitBuilder.build().create(ApiRequests::class.java)

            requests.sendWorkOrderServerRequest(
                mutableListOf(fileToUpload), requestBodyToAttach, "application/json"
            ).enqueue(CallBackResponse(object : CallBackResponse.CallBack {
                    override fun onSuccess(response: Response<ServerResponse>) {
                        onAddAttachmentNoteResponse.onAddAttachmentNoteSuccess(modelAttachment)
                    }

                    // The server's error message is passed through unchanged and may be null.
                    override fun onFail(protocolType: CallBackResponse.ErrorCodes, errorMessage: String?) {
                        onAddAttachmentNoteResponse.onAddAttachmentNoteFailed(errorMessage)
                    }
                }))
        }

        // This line runs right after the upload is enqueued or skipped. It reports failure, with
        // an empty message, only when the conversion produced no work order, so that case still
        // reaches the listener.
        if (order == null) onAddAttachmentNoteResponse.onAddAttachmentNoteFailed("")
    }


    /**
     * Saves the attachment's current fields, for example after a successful upload.
     */
    override fun updateAttachmentInDatabase(attachment: ModelAttachment) {
        AttachmentDao.update(attachment)
    }


}
