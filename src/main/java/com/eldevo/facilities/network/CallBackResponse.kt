/*
 * Adapts Retrofit results to a two-method CallBack, turning server error codes, HTTP errors and
 * transport failures into ErrorCodes values with a message. onResponse first decodes the outgoing
 * request body to learn whether it was a work order submission, because both a rejected and an
 * accepted submission rewrite local work order records through the DAOs before the callback hears
 * about it. A coded error is then matched against a fixed list, a successful response with no
 * matched code goes to onSuccess, and an HTTP error body is reported last. onFailure covers calls
 * that got no response, unless they were cancelled.
 */
package com.eldevo.facilities.network

import com.eldevo.facilities.EFApplication
import com.eldevo.facilities.R
import com.eldevo.facilities.commonapis.RefreshAccessTokenApi
import com.eldevo.facilities.models.AttachmentDao
import com.eldevo.facilities.models.HistoryDao
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.ModelHistory
import com.eldevo.facilities.models.ModelMyTasks
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrderNote
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderExpenseHistoryDao
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderNoteDao
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.utils.checkInternetConnection
import com.eldevo.facilities.utils.getAPIRequestBody
import com.google.gson.reflect.TypeToken
import okhttp3.MultipartBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.UnknownHostException
import java.sql.SQLException
import javax.net.ssl.SSLException

class CallBackResponse(private val callBack: CallBack) : Callback<ServerResponse> {

    /**
     * Outcome categories passed to CallBack.onFail; several server codes can share one value, e.g.
     * 111 and 119 both become UNABLE_TO_LOAD_DATABASE.
     */
    enum class ErrorCodes {
        ACCESS_TOKEN_IS_MALFORMED,
        NETWORK_NOT_AVAILABLE,
        SOMETHING_WENT_WRONG,
        UNABLE_TO_LOAD_COMPANY_EMPLOYEE_DATA,
        REQUEST_PARAMETERS_ARE_MISSING,
        REQUIRED_PARAMETER_IS_MISSING,
        SUB_DOMAIN_MAY_BE_WRONG,
        UNKNOWN,
        AUTHORIZATION_FAILED,
        SCHEDULED_MAINTENANCE,
        FILE_NOT_UPDATED,
        NO_ACCESS_TO_WORK_ORDERS,
        NO_PERMISSION_TO_PROPERTY,
        INSPECTION_ALREADY_SUBMITTED_OR_CAN_NOT_CLOSE_WORK_ORDER_DUE_TO_PENDING_SUB_TASKS,
        UNABLE_TO_LOAD_DATABASE,
        API_DOES_NOT_EXIST,
        CLIENT_COULD_NOT_FOUND,
        MISSING_VALUE_FOR_PARAMETER,
        PLEASE_USE_SAML_LOGIN,
        NO_ACCESS_TO_CLOSE_SUB_TASK,
        MALFORMED_REQ_FILE_UPLOADING_SERVICE,
    }

    override fun onResponse(call: Call<ServerResponse>, response: Response<ServerResponse>) {
        // Retrofit's body() is null for non-2xx responses, so code and message are null then and
        // the error is handled from errorBody at the end.
        val serverResponse = response.body()
        val code = serverResponse?.response?.error?.code
        val message = serverResponse?.response?.error?.message

        // When the server returns any error code, a rejected work order submission is cleaned up
        // locally before the normal code mapping.
        code?.let {
            val requestBody = call.request().body()
            requestBody?.let {
                // getAPIRequestBody renders the request body as text so the JSON envelope can be
                // parsed back into a Request.
                val bodyRaw = getAPIRequestBody(it)
                // some API simple and Flat Request of Files is sent so here instance of Multipart is checked
                val apiRequest: Request = if (bodyRaw.startsWith("{")) {
                    ApiBuilder.gson.fromJson(bodyRaw, Request::class.java)
                } else {
                    // Multipart uploads carry the JSON envelope in the second-to-last part; with 3
                    // parts (indexes 0 to 2), size() - 2 picks part 1.
                    ApiBuilder.gson.fromJson(getAPIRequestBody((requestBody as MultipartBody).part(requestBody.size() - 2).body()), Request::class.java)
                }
                if (apiRequest.method.name == ApiMethod.Method.SEND_WORK_ORDER_REQUEST) {
                    // The request's requestId doubles as the local work order id, so the draft
                    // sent from this device can be found.
                    val workOrder = WorkOrderDao.fetchWorkOrderFor(apiRequest.requestId.toInt())
                    workOrder?.let {
                        // Only drafts created in the app are removed, together with their notes,
                        // attachments and histories, and the callback gets
                        // NO_ACCESS_TO_WORK_ORDERS whatever the server code was; returning skips
                        // the code chain so onFail fires once.
                        if (it.isCreatedFromApp) {
                            WorkOrderDao.deleteWorkOrderFor(workOrder.maintenanceRequestId)
                            WorkOrderNoteDao.deleteWorkOrderNotes(workOrder.maintenanceRequestId)
                            AttachmentDao.deleteWorkOrderAttachmentsFor(workOrder.maintenanceRequestId)
                            HistoryDao.deleteSingleWorkOrderHistories(workOrder.maintenanceRequestId)
                            callBack.onFail(ErrorCodes.NO_ACCESS_TO_WORK_ORDERS, message)
                            return
                        }
                    }
                }
            }
        }

        // Sub domain may be wrong
        if (code != null && code == 104)
            // Codes are tested in order and only the first match reports; a code not in this list
            // falls through to the isSuccessful branch and is handled as a success.
            callBack.onFail(ErrorCodes.SUB_DOMAIN_MAY_BE_WRONG, message)
        // API not exist
        else if (code != null && code == 109)
            callBack.onFail(ErrorCodes.API_DOES_NOT_EXIST, message)
        // Unable to load data
        else if (code != null && code == 111)
            callBack.onFail(ErrorCodes.UNABLE_TO_LOAD_DATABASE, message)
        //Authorization failed
        else if (code != null && code == 113)
            callBack.onFail(ErrorCodes.AUTHORIZATION_FAILED, message)
        else if (code != null && code == 119)
            callBack.onFail(ErrorCodes.UNABLE_TO_LOAD_DATABASE, message)
        //Inspection already submitted or Can not close WO as having pending sub tasks
        else if (code != null && code == 300)
            callBack.onFail(ErrorCodes.INSPECTION_ALREADY_SUBMITTED_OR_CAN_NOT_CLOSE_WORK_ORDER_DUE_TO_PENDING_SUB_TASKS, message)
        // No Permission to property
        else if (code != null && code == 301)
            callBack.onFail(ErrorCodes.NO_PERMISSION_TO_PROPERTY, message)
        // Request Parameters are missing
        else if (code != null && code == 302)
            callBack.onFail(ErrorCodes.REQUEST_PARAMETERS_ARE_MISSING, message)
        // Required parameter is missing
        else if (code != null && code == 303)
            callBack.onFail(ErrorCodes.REQUIRED_PARAMETER_IS_MISSING, message)
        // Missing Value for parameter
        else if (code != null && code == 304)
            callBack.onFail(ErrorCodes.MISSING_VALUE_FOR_PARAMETER, message)
        // Something went wrong
        else if (code != null && code == 306)
            callBack.onFail(ErrorCodes.SOMETHING_WENT_WRONG, message)
        // Unable to load company employee data
        else if (code != null && code == 309)
            callBack.onFail(ErrorCodes.UNABLE_TO_LOAD_COMPANY_EMPLOYEE_DATA, message)
        // File not updated
        else if (code != null && code == 310)
            callBack.onFail(ErrorCodes.FILE_NOT_UPDATED, message)
        else if (code != null && code == 404) {
            // Only the exact message "Token expired" triggers renewal: the original call and
            // callback are handed to RefreshAccessTokenApi and onFail is not called here.
            if (message.equals("Token expired")) {
                val refreshTokenApi = RefreshAccessTokenApi()
                refreshTokenApi.callApiToRenewAccessToken(call, callBack)
            } else {
                callBack.onFail(ErrorCodes.SOMETHING_WENT_WRONG, message)
            }
        }
        // No Access to Work Orders
        else if (code != null && code == 405)
            callBack.onFail(ErrorCodes.NO_ACCESS_TO_WORK_ORDERS, message)
        else if (code != null && code == 418)
            callBack.onFail(ErrorCodes.PLEASE_USE_SAML_LOGIN, message)
        else if (code != null && code == 503)
            // This is a 503 code inside a 2xx body; an HTTP 503 status is handled from errorBody
            // below.
            callBack.onFail(ErrorCodes.SCHEDULED_MAINTENANCE, message)

        else if (code != null && code == 324)
            callBack.onFail(ErrorCodes.NO_ACCESS_TO_CLOSE_SUB_TASK, message)
        else if (code != null && code == 127)
            callBack.onFail(ErrorCodes.MALFORMED_REQ_FILE_UPLOADING_SERVICE, message)
        else if (response.isSuccessful) {
            call.request().body()?.let {
                val bodyRaw = getAPIRequestBody(it)
                // some API simple and Flat Request of Files is sent so here instance of Multipart is checked
                val apiRequest: Request = if (bodyRaw.startsWith("{")) {
                    ApiBuilder.gson.fromJson(bodyRaw, Request::class.java)
                } else {
                    ApiBuilder.gson.fromJson(getAPIRequestBody((it as MultipartBody).part(it.size() - 2).body()), Request::class.java)
                }

                // Successful work order submissions are merged into local storage before onSuccess
                // runs.
                if (apiRequest.method.name == ApiMethod.Method.SEND_WORK_ORDER_REQUEST) {
                    val workOrderResultList: List<ModelWorkOrder>? = response.body()?.response?.result?.modelWorkOrderList
                    // Server copies are upserted with a sync time in whole seconds, e.g. 12345678
                    // ms becomes 12345.
                    WorkOrderDao.insertOrUpdateAllWorkOrders(workOrderResultList, System.currentTimeMillis() / 1000)
                    // The response's requestId points at the local draft, which is deleted after
                    // the upsert if the record then stored has isCreatedFromApp set.
                    response.body()?.response?.requestId?.let { requestId ->
                        val workOrder = WorkOrderDao.fetchWorkOrderFor(requestId.toInt())
                        workOrder?.let {
                            if (it.isCreatedFromApp)
                                WorkOrderDao.deleteWorkOrderFor(workOrder.maintenanceRequestId)
                        }
                    }
                    response.body()?.response?.result?.let { responseResult ->
                        responseResult.modelWorkOrderList?.let { workOrderResultListDetails ->
                            if (workOrderResultListDetails.size == 1) {
                                for (workOrder in workOrderResultListDetails) {
                                    val attachmentListType = object : TypeToken<List<ModelAttachment>>() {}.type

                                    // Locally edited notes, expense histories and attachments are
                                    // removed first so that the server lists inserted next replace
                                    // them.
                                    WorkOrderNoteDao.deleteNativeUpdatedNoteList(workOrder.maintenanceRequestId)
                                    WorkOrderExpenseHistoryDao.deleteNativeUpdatedExpenseHistoriesFor(workOrder.maintenanceRequestId)
                                    AttachmentDao.deleteNativelyUpdatedAttachmentsFor(workOrder.maintenanceRequestId)

                                    // The work order carries its attachments, histories and notes
                                    // as JSON strings; each is parsed into a list, and the
                                    // ArrayList cast relies on Gson building an ArrayList for a
                                    // List type.
                                    val attachmentList = ApiBuilder.gson.fromJson<List<ModelAttachment>>(workOrder.jsonAttachmentApiList, attachmentListType)
                                    AttachmentDao.insertOrUpdateAllAttachments(attachmentList as ArrayList<ModelAttachment>, workOrder, null)

                                    val historyListType = object : TypeToken<List<ModelHistory>>() {}.type
                                    val modelHistoryApiList = ApiBuilder.gson.fromJson<List<ModelHistory>>(workOrder.jsonHistoryApiList, historyListType)
                                    HistoryDao.insertOrUpdateAllHistories(modelHistoryApiList as ArrayList<ModelHistory>, null, workOrder)

                                    val notesListType = object : TypeToken<List<ModelWorkOrderNote>>() {}.type
                                    val modelNotesApiList = ApiBuilder.gson.fromJson<List<ModelWorkOrderNote>>(workOrder.jsonNotesApiList, notesListType)
                                    WorkOrderNoteDao.insertOrUpdateAllNotes(modelNotesApiList as ArrayList<ModelWorkOrderNote>)
                                }
                                // Posted on the default EventBus so subscribers to ModelMyTasks
                                // learn that the single work order sync finished.
                                EventBus.getDefault().post(ModelMyTasks(null, null, "Single Work Order Sync Done"))
                            }
                        }
                    }
                }
            }
            // Called for every response that reaches this branch, work order submission or not,
            // after the local writes above.
            callBack.onSuccess(response)
        }

        // errorBody is non-null only for non-2xx responses, so this runs apart from the chain
        // above.
        response.errorBody()?.let {
            if (response.code() == 503) {
                //{"response":{"errors":[{"code":503,"message":"Scheduled Maintenance","details":""}]},"meta":{"server_script_version":"","generated_at":1562846230}}
                val emptyDataWrapperResponse = ApiBuilder.gson.fromJson(it.string(), ServerResponse::class.java)
                emptyDataWrapperResponse?.response?.error?.message?.let {
                    callBack.onFail(ErrorCodes.SCHEDULED_MAINTENANCE, it)
                }
            } else {
                // Any other HTTP error passes the raw error body text as the message.
                callBack.onFail(ErrorCodes.SOMETHING_WENT_WRONG, it.string())
            }
        }
    }

    override fun onFailure(call: Call<ServerResponse>, t: Throwable) {
        // Cancelled calls are dropped silently, with no callback and no stack trace.
        if (!call.isCanceled) {
            // Connectivity is checked at failure time through the current activity context; with
            // no connection, every throwable becomes NETWORK_NOT_AVAILABLE.
            if (EFApplication.currentActivityContext.checkInternetConnection()) {
                if (t is SSLException) {
                    // It means request is cancelled
                    callBack.onFail(ErrorCodes.UNKNOWN, EFApplication.currentActivityContext.getString(R.string.cancelled))
                } else if (t is UnknownHostException) {
                    // A host that cannot be resolved while online is reported as UNKNOWN with the
                    // database load message.
                    callBack.onFail(ErrorCodes.UNKNOWN, EFApplication.currentActivityContext.getString(R.string.unable_to_load_database_error_message))
                } else {
                    callBack.onFail(ErrorCodes.SOMETHING_WENT_WRONG, t.localizedMessage?.capitalize())
                }
            } else {
                callBack.onFail(ErrorCodes.NETWORK_NOT_AVAILABLE, EFApplication.currentActivityContext.getString(R.string.internet_error_message))
            }
            t.printStackTrace()
        }
    }

    interface CallBack {
        /**
         * onResponse calls onSuccess without catching, so an SQLException thrown there leaves
         * onResponse.
         */
        @Throws(SQLException::class)
        fun onSuccess(response: Response<ServerResponse>)
        fun onFail(errorCodes: ErrorCodes, message: String?)
    }
}
