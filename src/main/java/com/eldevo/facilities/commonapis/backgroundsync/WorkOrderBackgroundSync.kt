/*
 * Uploads work orders edited or created offline to the server one at a time, then hands off to
 * inspection sync or finishes the whole sync. doWork fills workOrderList from the DAOs and calls
 * the dispatcher, which sends the head of the list. Each request's callback removes that item and
 * calls the dispatcher again, so the chain runs through network callbacks after doWork has already
 * returned success. The companion fields carry the running total and status across instances and
 * threads for other code to read.
 */
package com.eldevo.facilities.commonapis.backgroundsync

import android.content.Context
import android.net.Uri

import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.commonapis.SinglePropertyLoadApi
import com.eldevo.facilities.models.AttachmentDao
import com.eldevo.facilities.models.inspections.InspectionDao
import com.eldevo.facilities.models.workorder.maintenancerequests.LaborDao
import com.eldevo.facilities.models.workorder.maintenancerequests.LaborRequest
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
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
import com.eldevo.facilities.network.request.WorkOrder
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.utils.AnalyticsUtils
import com.eldevo.facilities.utils.EFEventActions
import com.eldevo.facilities.utils.EFEventCategories
import com.eldevo.facilities.utils.EFEventName
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.eldevo.facilities.utils.getRequestId
import com.eldevo.facilities.utils.isFileExistInLocalDirectory
import com.eldevo.facilities.utils.toWorkOrder
import com.pixplicity.easyprefs.library.Prefs

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class WorkOrderBackgroundSync(val context: Context, params: WorkerParameters) : Worker(context, params) {


    /**
     * Queue of pending work orders; only index 0 is ever sent, and the callbacks remove it before
     * the next step.
     */
    private val workOrderList: MutableList<ModelWorkOrder> = mutableListOf()
    /**
     * Count of natively changed inspections; it is only added to the total here, because the
     * inspections are uploaded by a separate unique work request.
     */
    private var inspectionSize: Int = 0

    /**
     * Volatile because the network callbacks that update these may run on a different thread from
     * doWork.
     */
    companion object {
        @Volatile
        var totalItemsToSync: Int = 0

        @Volatile
        var backgroundSyncStatus: BackgroundSyncStatus = BackgroundSyncStatus.IDLE
    }

    var count: Int = 0

    override fun doWork(): ListenableWorker.Result {
        // Reset before the login check, so a failed run reports zero items rather than a stale
        // count.
        totalItemsToSync = 0
        if (!Prefs.getBoolean("KEY_IS_USER_LOGGED_IN", false) || getCurrentPropertiesFromPrefs().isEmpty())
            return ListenableWorker.Result.failure()

        backgroundSyncStatus = BackgroundSyncStatus.RUNNING

        inspectionSize = InspectionDao.fetchNativelyUpdatedInspectionsCountFor(isNativeChange = true)
        val nativeUpdatedParentWorkOrders = WorkOrderDao.fetchNativeUpdatedParentWorkOrdersFor(isNativeUpdate = true, isCreatedFromApp = true)
        val nativeUpdatedSubTaskWorkOrders = WorkOrderDao.fetchNativeUpdatedSubTaskWOList()


        // Subtask work orders are queued before parent work orders, so they are sent first.
        nativeUpdatedSubTaskWorkOrders?.let { workOrderList.addAll(it) }
        nativeUpdatedParentWorkOrders?.let { workOrderList.addAll(it) }

        callWorkOrderOrInspectionOrLastSyncOnApis()
        // Sent after the first request has only been enqueued, so this reports the total as
        // computed by the first dispatcher call.
        BackgroundSync.notifyTotalSyncCount(totalItemsToSync)
        return ListenableWorker.Result.success()
    }

    private fun callWorkOrderOrInspectionOrLastSyncOnApis() {

        val workOrderSize = workOrderList.size
        // Recomputed on every step from what remains; for example, 2 work orders and 3 inspections
        // give 5, and after one successful upload the total is 4.
        totalItemsToSync = workOrderSize + inspectionSize

        if (context.checkInternetConnection()) {
            if (workOrderList.isNotEmpty()) {
                sendWorkOrderRequest(modelWorkOrder = workOrderList[0])
            } else if (inspectionSize > 0) {
                callInspectionSyncAPI()
            } else {
                // Reached only when no work orders or inspections remain; it then triggers the
                // property load.
                backgroundSyncStatus = BackgroundSyncStatus.COMPLETED
                BackgroundSync.notifyOnAllSyncComplete()
                SinglePropertyLoadApi.callInitialOrDifferentialBasedOnRemainingPropertySync()
            }
        } else {
            // Without a connection the queue is dropped and the status goes back to IDLE; the DAO
            // flags are left untouched, so a later run will pick the same rows up again.
            inspectionSize = 0
            workOrderList.clear()
            backgroundSyncStatus = BackgroundSyncStatus.IDLE
        }

    }

    private fun sendWorkOrderRequest(modelWorkOrder: ModelWorkOrder) {
        // A fresh Retrofit client is built for every work order request.
        val apiBuilder = ApiBuilder()
        apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
        apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
        val baseUrl = "https://${Prefs.getString("KEY_SUB_DO_MAIN", "")}.${Prefs.getString("KEY_CLOUD_DOMAIN", "property-cloud.example")}/api/em/"
        apiBuilder.retrofitBuilder.baseUrl(baseUrl)
        apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        if (Uri.parse(baseUrl).host?.endsWith(".lcl") == true)
            apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
        else
            apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
        val apiRequest = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)

        val workOrder = modelWorkOrder.toWorkOrder(isBackgroundSyncCall = true)

        val requestAttachmentList: ArrayList<Attachment> = arrayListOf()
        val attachmentList: ArrayList<MultipartBody.Part> = arrayListOf()
        val pendingAttachmentUpdates = arrayListOf<() -> Unit>()

        // Only attachments changed natively and not yet marked deleted are uploaded, and only if
        // their file is still found locally; missing files are skipped without an error.
        if (modelWorkOrder.foreignCollectionAttachment!!.isNotEmpty()) {
            val attachments = modelWorkOrder.foreignCollectionAttachment!!.filter {
                it.isNativeChange && !it.isDeleted
            }
            for (modelAttachment in attachments) {
                val filePair = modelAttachment.fileAssociationId.toString().isFileExistInLocalDirectory()
                val isFileExist = filePair.first
                val filePath = filePair.second
                if (isFileExist) {
                    val file = File(filePath)
                    // The same generated name is used as the multipart field name and as the
                    // Attachment fileId, which lets the server match the JSON metadata to the
                    // uploaded file part.
                    val idempotent: String? = "image_${getRequestId()}"
                    val mimeType = "image/*"
                    val mimeTypeMediaType = MediaType.parse(mimeType)
                    val requestFile = RequestBody.create(mimeTypeMediaType, file)

                    val formData = MultipartBody.Part.createFormData(idempotent!!, file.name, requestFile)
                    val attachment = Attachment(note = modelAttachment.fileNote, fileId = idempotent)
                    requestAttachmentList.add(attachment)
                    attachmentList.add(formData)
                    // Marking an attachment deleted is postponed until the server accepts the
                    // request, so a failed upload leaves it pending for the next run.
                    pendingAttachmentUpdates.add {
                        modelAttachment.isDeleted = true
                        AttachmentDao.update(modelAttachment)
                    }
                }
            }
        }


        if (modelWorkOrder.foreignCollectionParentWorkOrder != null && modelWorkOrder.foreignCollectionParentWorkOrder!!.size > 0) {
            //SUB TASK LIST
            val subTaskList = arrayListOf<WorkOrder>()
            for (mWorkOrder in modelWorkOrder.foreignCollectionParentWorkOrder!!) {

                val subTaskWorkOrder = mWorkOrder.toWorkOrder(isBackgroundSyncCall = true)
                // Subtask ids are cleared before sending, so subtasks are sent without their local
                // maintenance request ids.
                subTaskWorkOrder.parentMaintenanceRequestId = null
                subTaskWorkOrder.maintenanceRequestId = null

                if (mWorkOrder.foreignCollectionAttachment!!.isNotEmpty()) {
                    val subTaskAttachmentList = arrayListOf<Attachment>()
                    for (modelAttachment in mWorkOrder.foreignCollectionAttachment!!.filter { it.isNativeChange && !it.isDeleted }) {
                        val pair = modelAttachment.fileAssociationId.toString().isFileExistInLocalDirectory()
                        val isSubAttachmentFileExist = pair.first
                        val subAttachmentFilePath = pair.second
                        if (isSubAttachmentFileExist) {
                            val file = File(subAttachmentFilePath)
                            val idempotent: String? = "image_${getRequestId()}"
                            val mimeType: String = "image/*"
                            val mimeTypeMediaType = MediaType.parse(mimeType)
                            val requestFile = RequestBody.create(mimeTypeMediaType, file)

                            val formData = MultipartBody.Part.createFormData(idempotent!!, file.name, requestFile)
                            val attachment = Attachment(note = modelAttachment.fileNote, fileId = idempotent)
                            subTaskAttachmentList.add(attachment)
                            // Subtask files go into the same multipart list as the parent's files,
                            // while their metadata stays on the subtask's own attachments list.
                            attachmentList.add(formData)
                            pendingAttachmentUpdates.add {
                                modelAttachment.isDeleted = true
                                AttachmentDao.update(modelAttachment)
                            }
                        }
                    }
                    subTaskWorkOrder.attachments = subTaskAttachmentList
                }
                subTaskList.add(subTaskWorkOrder)
            }
            workOrder.subTaskList = subTaskList
        }

        // The original maintenance request id is sent as the request id
        val idempotent = workOrder.maintenanceRequestId.toString()
        // The id is read before being cleared, so app-created work orders still carry their local
        // id as the request id and can still find their labor rows.
        if (workOrder.isCreatedFromApp)
            workOrder.maintenanceRequestId = null

        //Labor List
        val nativeLaborList = LaborDao.fetchAllNativeLaborForWorkOrder(maintenanceRequestId = idempotent.toInt())
        if (nativeLaborList != null) {
            val laborRequestList = arrayListOf<LaborRequest>()
            for (labor in nativeLaborList) {
                // The branches are checked in order, so a labor that is both local and natively
                // deleted is sent as an add, not as a delete.
                when {
                    labor.isLocal -> laborRequestList.addAll(labor.requestAddEditLabor())
                    labor.isNativeDeleted -> laborRequestList.addAll(labor.requestDeleteLabor())
                    else -> laborRequestList.addAll(labor.requestAddEditLabor(isEdit = true))
                }
            }
            // The labor field is set only when there is at least one request, so an empty list is
            // never attached.
            if (laborRequestList.isNotEmpty())
                workOrder.maintenanceRequestLabors = laborRequestList
        }

        // With files, the request JSON is sent as a raw body next to the multipart file parts;
        // without files, the Request object is passed directly.
        val callResponse = if (attachmentList.isNotEmpty()) {
            workOrder.attachments = requestAttachmentList
            val request = Request(auth = Authentication(),
                    method = ApiMethod(method = ApiMethod.Method.SEND_WORK_ORDER_REQUEST, params = Params(workOrders = arrayListOf(workOrder))))
            request.requestId = idempotent
            val gson = ApiBuilder.gson.toJson(request)
            val body = RequestBody.create(null, gson)
            apiRequest.sendWorkOrderServerRequest(attachmentList, body, "application/json")
        } else {
            val request = Request(auth = Authentication(),
                    method = ApiMethod(method = ApiMethod.Method.SEND_WORK_ORDER_REQUEST, params = Params(workOrders = arrayListOf(workOrder))))
            request.requestId = idempotent
            apiRequest.sendWorkOrderServerRequest(request = request)
        }

        callResponse.enqueue(CallBackResponse(object : CallBackResponse.CallBack {
            override fun onSuccess(response: Response<ServerResponse>) {
                // The postponed attachment updates run first, and then the finished item is
                // removed from the queue before the next dispatch, so the same work order is not
                // sent again.
                pendingAttachmentUpdates.forEach { it() }
                workOrderList.remove(modelWorkOrder)
                callWorkOrderOrInspectionOrLastSyncOnApis()
                BackgroundSync.notifyOnOneSyncCompleteCount()
                logCompleteWorkOrder(workOrder = modelWorkOrder)

            }

            override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {

                // For scheduled maintenance or no network, the chain simply stops with the queue
                // unchanged and the status set to IDLE; no further request is sent by this worker.
                if (errorCodes == CallBackResponse.ErrorCodes.SCHEDULED_MAINTENANCE || errorCodes == CallBackResponse.ErrorCodes.NETWORK_NOT_AVAILABLE) {
                    backgroundSyncStatus = BackgroundSyncStatus.IDLE
                } else {
                    // Any other failure drops the work order and clears isNativeChange, so later
                    // runs no longer select it, and the chain moves on to the next item.
                    workOrderList.remove(modelWorkOrder)
                    modelWorkOrder.isNativeChange = false
                    WorkOrderDao.update(modelWorkOrder)
                    callWorkOrderOrInspectionOrLastSyncOnApis()
                    BackgroundSync.notifyOnOneSyncCompleteCount()
                }
            }
        }))
    }

    /**
     * REPLACE means a new request cancels any inspection sync already queued under the same unique
     * name and starts it again.
     */
    private fun callInspectionSyncAPI() {
        EFApplication.workManager
                .enqueueUniqueWork("inspectionWorker", ExistingWorkPolicy.REPLACE,
                        EFApplication.inspectionRequest
                )

    }


    fun logCompleteWorkOrder(workOrder: ModelWorkOrder) {

        // The event name depends on isCreatedFromApp, and the maintenanceRequestId is read from
        // the model, which the request mapping above does not change.
        AnalyticsUtils.addAnalyticsEvent((if (workOrder.isCreatedFromApp) EFEventName.Offline_Work_Order_Created
        else EFEventName.Offline_Work_Order_Edited).event, AnalyticsUtils.logWorkOrderEventParams(EFEventCategories.OFFLINE.category, EFEventActions.Offline_Work_Order_Modification.action, workOrder.maintenanceRequestId))
    }

}
