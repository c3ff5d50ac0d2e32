/*
 * Sends attachment edits for a work order to the server and mirrors them in the local database and
 * download directory. Each of the three API methods builds its own Retrofit client, wraps one
 * attachment in a single-work-order request envelope, and enqueues it. The outcome comes back
 * through the contract's response interface. Only a successful delete also changes local state: it
 * removes the downloaded file and the database row. Saving a note or the visibility flag leaves
 * the database alone, and updateAttachmentToLocalDatabase writes it separately.
 */
package com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails.attachmentdetails

import android.net.Uri
import com.eldevo.facilities.models.AttachmentDao
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.models.workorder.maintenancerequests.WorkOrderDao
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.BearerAuthenticationInterceptor
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.CallBackResponse.CallBack
import com.eldevo.facilities.network.CallBackResponse.ErrorCodes
import com.eldevo.facilities.network.UserAgentInterceptor
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.ApiMethod.Method
import com.eldevo.facilities.network.request.Attachment
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.request.WorkOrder
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails.attachmentdetails.AttachmentDetailsContract.Repository.OnDeleteAttachmentResponse
import com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails.attachmentdetails.AttachmentDetailsContract.Repository.OnSaveNoteResponse
import com.eldevo.facilities.screens.workorder.overview.fragments.taskdetails.attachmentdetails.AttachmentDetailsContract.Repository.OnSaveVisibleToResidentResponse
import com.eldevo.facilities.utils.deleteImageFileFromDownLoadDirectory
import com.eldevo.facilities.utils.isFileExistInDownloadDirectory
import com.pixplicity.easyprefs.library.Prefs
import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class AttachmentDetailsRepositoryImpl : AttachmentDetailsContract.Repository {

    /**
     *  This method is used to update the data of attachment list table in database.
     *  @param modelAttachment
     * */
    override fun updateAttachmentToLocalDatabase(modelAttachment: ModelAttachment) {
        // Writes the attachment's parent work order first and then the attachment row itself, so
        // both tables reflect the same edit.
        WorkOrderDao.dao.update(modelAttachment.modelWorkOrder)
        AttachmentDao.update(modelAttachment)
    }

    /**
     * This method is used to delete the Attachment details from local database.
     * @param modelAttachment
     */
    override fun deleteAttachmentFromLocalDatabase(modelAttachment: ModelAttachment) {
        // Removes only the attachment row. Any downloaded file is deleted separately by the delete
        // API success path.
        AttachmentDao.dao.delete(modelAttachment)
    }

    /**
     * This method is used to perform the save note api  request to server.
     *@param onSaveNoteResponse
     * @param modelAttachment
     */
    override fun callSaveNoteApiRequest(
        modelAttachment: ModelAttachment,
        onSaveNoteResponse: OnSaveNoteResponse
    ) {

        // A new builder and client are made on every call, so nothing is shared between requests.
        // The interceptors must be added before httpClientBuilder.build() runs, or the built
        // client will not contain them.
        val apiBuilder = ApiBuilder()
        apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
        apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
        val baseUrl = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." +
                Prefs.getString("KEY_CLOUD_DOMAIN", "cloud.example") + "/api/em/"
        apiBuilder.retrofitBuilder.baseUrl(baseUrl)
        apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // Local development hosts use the builder's unsafe client
        if (Uri.parse(baseUrl).host?.endsWith(".lcl") == true) {
            apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
        } else {
            apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
        }
        // Retrofit creates an ApiRequests implementation bound to the base URL and client chosen
        // above.
        val apiRequests = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)

        // The visibility value is sent only when the work order enables resident visibility for
        // attachments. If that flag is false or the work order is null, null is sent whatever the
        // attachment holds.
        val isVisibleToResident: Int? = if (modelAttachment.modelWorkOrder?.isAttachmentVisibleToResident == true) {
            modelAttachment.attachmentVisibleToResident
        } else {
            null
        }

        // The payload is one work order identified by its maintenance request and property ids,
        // carrying one attachment with its association id, note and visibility value.
        val call = apiRequests.sendWorkOrderServerRequest(
            Request(
                auth = Authentication(),
                method = ApiMethod(
                    method = Method.SEND_WORK_ORDER_REQUEST,
                    params = Params(
                        workOrders = arrayListOf(
                            WorkOrder(
                                maintenanceRequestId = modelAttachment.modelWorkOrder?.maintenanceRequestId,
                                propertyId = modelAttachment.modelWorkOrder?.modelProperty?.propertyId,
                                attachments = listOf(
                                    Attachment(
                                        fileAssociationId = modelAttachment.fileAssociationId,
                                        note = modelAttachment.fileNote,
                                        attachmentVisibleToResident = isVisibleToResident
                                    )
                                )
                            )
                        )
                    )
                )
            )
        )

        // CallBackResponse turns the Retrofit outcome into onSuccess or onFail. Here both only
        // forward to the presenter's listener, passing the failure message on unchanged.
        val callBack = CallBackResponse(object : CallBack {
            override fun onSuccess(response: Response<ServerResponse>) {
                onSaveNoteResponse.onSaveNoteSuccess()
            }

            override fun onFail(errorCodes: ErrorCodes, message: String?) {
                onSaveNoteResponse.onSaveNoteFailed(message)
            }
        })

        // Enqueuing runs the request asynchronously, so this method returns before either callback
        // fires.
        call.enqueue(callBack)
    }

    /**
     * This method is perform the delete attachment request api to the server.
     * @param modelAttachment
     * @param onDeleteAttachmentResponse is callback method of this function
     */
    override fun callDeleteAttachmentApiRequest(
        modelAttachment: ModelAttachment,
        onDeleteAttachmentResponse: OnDeleteAttachmentResponse
    ) {
        // The client setup repeats that of callSaveNoteApiRequest, so a change to the URL or
        // interceptors must be made in all three API methods.
        val apiBuilder = ApiBuilder()
        apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
        apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
        val baseUrl = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." +
                Prefs.getString("KEY_CLOUD_DOMAIN", "cloud.example") + "/api/em/"
        apiBuilder.retrofitBuilder.baseUrl(baseUrl)
        apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // Local development hosts use the builder's unsafe client
        if (Uri.parse(baseUrl).host?.endsWith(".lcl") == true) {
            apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
        } else {
            apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
        }
        val apiRequests = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)

        // Deletion is expressed through the same work-order request, with isDeleted set to true
        // and no note or visibility value.
        val call = apiRequests.sendWorkOrderServerRequest(
            Request(
                auth = Authentication(),
                method = ApiMethod(
                    method = Method.SEND_WORK_ORDER_REQUEST,
                    params = Params(
                        workOrders = arrayListOf(
                            WorkOrder(
                                maintenanceRequestId = modelAttachment.modelWorkOrder?.maintenanceRequestId,
                                propertyId = modelAttachment.modelWorkOrder?.modelProperty?.propertyId,
                                attachments = listOf(
                                    Attachment(
                                        fileAssociationId = modelAttachment.fileAssociationId, isDeleted = true
                                    )
                                )
                            )
                        )
                    )
                )
            )
        )

        val callBack = CallBackResponse(object : CallBack {
            override fun onSuccess(response: Response<ServerResponse>) {
                // Downloaded files are looked up by the attachment's association id as a string.
                // The check is against true because the pair's first element is compared as a
                // possibly null Boolean.
                val fileId = modelAttachment.fileAssociationId.toString()
                if(fileId.isFileExistInDownloadDirectory().first == true) {
                    // The file is removed only after the server confirms the deletion. A failed
                    // request leaves both the file and the database row in place.
                    fileId.deleteImageFileFromDownLoadDirectory()
                }
                // The row is deleted before the listener is told, so a list reload triggered by
                // the callback no longer sees it.
                deleteAttachmentFromLocalDatabase(modelAttachment)
                // If the attachment has no work order, -1 is reported as the maintenance request
                // id instead of null.
                onDeleteAttachmentResponse.onDeleteAttachmentSuccess(modelAttachment.modelWorkOrder?.maintenanceRequestId ?: -1)
            }

            override fun onFail(errorCodes: ErrorCodes, message: String?) {
                // The failure is only passed on; no local cleanup happens.
                onDeleteAttachmentResponse.onDeleteAttachmentFailed(message)
            }
        })

        call.enqueue(callBack)
    }

    /**
     * This method is perform the save visible to Resident request api to the server.
     *@param onSaveVisibleToResidentResponse
     *@param modelAttachment
     */
    override fun callVisibleToResidentAPIRequest(
        modelAttachment: ModelAttachment,
        onSaveVisibleToResidentResponse: OnSaveVisibleToResidentResponse
    ) {
        // The same per-call client construction as the other two API methods.
        val apiBuilder = ApiBuilder()
        apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
        apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
        val baseUrl = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." +
                Prefs.getString("KEY_CLOUD_DOMAIN", "cloud.example") + "/api/em/"
        apiBuilder.retrofitBuilder.baseUrl(baseUrl)
        apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // Local development hosts use the builder's unsafe client
        if (Uri.parse(baseUrl).host?.endsWith(".lcl") == true) {
            apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
        } else {
            apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
        }
        val apiRequests = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)

        // The same rule as the note request: the attachment's value is sent only when the work
        // order's visibility flag is true, otherwise null.
        val isVisibleToResident: Int? = if (modelAttachment.modelWorkOrder?.isAttachmentVisibleToResident == true) {
            modelAttachment.attachmentVisibleToResident
        } else {
            null
        }

        // The payload matches the note request but omits the note, so only the visibility value is
        // submitted for this attachment.
        val call = apiRequests.sendWorkOrderServerRequest(
            Request(
                auth = Authentication(),
                method = ApiMethod(
                    method = Method.SEND_WORK_ORDER_REQUEST,
                    params = Params(
                        workOrders = arrayListOf(
                            WorkOrder(
                                maintenanceRequestId = modelAttachment.modelWorkOrder?.maintenanceRequestId,
                                propertyId = modelAttachment.modelWorkOrder?.modelProperty?.propertyId,
                                attachments = listOf(
                                    Attachment(
                                        fileAssociationId = modelAttachment.fileAssociationId,
                                        attachmentVisibleToResident = isVisibleToResident
                                    )
                                )
                            )
                        )
                    )
                )
            )
        )

        val callBack = CallBackResponse(object : CallBack {
            override fun onSuccess(response: Response<ServerResponse>) {
                // Success does not update the local database here; persisting the changed flag
                // goes through updateAttachmentToLocalDatabase.
                onSaveVisibleToResidentResponse.onSaveVisibleToResidentSuccess()
            }

            override fun onFail(errorCodes: ErrorCodes, message: String?) {
                onSaveVisibleToResidentResponse.onSaveVisibleToResidentFailed(message)
            }
        })

        // The request is asynchronous, and the listener is the only way the caller learns the
        // result.
        call.enqueue(callBack)
    }
}
