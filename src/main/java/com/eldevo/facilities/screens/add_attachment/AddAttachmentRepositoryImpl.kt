/*
 * Stores attachments and sends them to the server. Local saving updates the attachment's work
 * order through WorkOrderDao and then adds the attachment through AttachmentDao. The upload
 * converts the work order and sends a two-part multipart request: the image file plus a JSON body.
 * The JSON body describes the work order and its one attachment. A fresh Retrofit client is built
 * for each call from stored domain preferences. The result is delivered asynchronously to the
 * OnAddAttachmentNoteResponse callback.
 */
package com.eldevo.facilities.screens.add_attachment

import android.net.Uri
import com.eldevo.facilities.models.AttachmentDao
import com.eldevo.facilities.models.ModelAttachment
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
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.utils.getRandomImageName
import com.eldevo.facilities.utils.toWorkOrder
import com.pixplicity.easyprefs.library.Prefs

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class AddAttachmentRepositoryImpl : AddAttachmentContract.Repository {

    /**
     * The work order is updated before the attachment is added. modelWorkOrder may be null here
     * when the presenter did not attach one.
     */
    override fun saveAttachmentToLocalDatabase(modelAttachment: ModelAttachment) {
        WorkOrderDao.dao.update(modelAttachment.modelWorkOrder)
        AttachmentDao.add(modelAttachment)
    }

    override fun callAddAttachmentNoteApiRequest(filePath: String, modelAttachment: ModelAttachment, onAddAttachmentNoteResponse: AddAttachmentContract.Repository.OnAddAttachmentNoteResponse) {

        // A null work order or a failed conversion skips the upload and is reported as a failure
        // at the end of this method.
        val workOrder = modelAttachment.modelWorkOrder?.toWorkOrder()

        workOrder?.run {
            val file = File(filePath)
            val requestFile = RequestBody.create(MediaType.parse("image/*"), file)
            val randomImageName = getRandomImageName()
            // The random name is used both as the multipart part name and as the attachment's
            // fileId, which links the file part to its JSON entry.
            val body = MultipartBody.Part.createFormData(
                randomImageName,
                file.name,
                requestFile
            )
            // Replaces the work order's attachment list with this one attachment. Visibility is
            // sent only when the work order allows it, and is null otherwise.
            attachments = listOf(
                Attachment
                    (
                    note = modelAttachment.fileNote,
                    fileId = randomImageName,
                    attachmentVisibleToResident = if (modelAttachment.modelWorkOrder?.isAttachmentVisibleToResident == true) modelAttachment.attachmentVisibleToResident else null
                )
            )

            // create RequestBody instance from plain request
            val requestModel = Request(
                auth = Authentication(),
                method = ApiMethod(
                    ApiMethod.Method.SEND_WORK_ORDER_REQUEST,
                    Params(workOrders = arrayListOf(this))
                )
            )

            // The JSON part has no media type. The content type is passed as a separate argument
            // in the call below.
            val plainRequestPartBody =
                RequestBody.create(null, ApiBuilder.gson.toJson(requestModel))


            val apiBuilder = ApiBuilder()
            apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
            apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
            val baseUrl = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." +
                    Prefs.getString("KEY_CLOUD_DOMAIN", "cloud-domain.example") + "/api/em/"
            apiBuilder.retrofitBuilder.baseUrl(baseUrl)
            apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            // local development hosts use a client without certificate checks
            if (Uri.parse(baseUrl).host?.endsWith(".lcl") == true)
                apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
            else
                apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())

            // The interceptors, call adapter and client are all set up on a new builder for each
            // request, so no client is shared between uploads.
            val staffSiteConErpApi = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)

            // Runs asynchronously. The matching callback method is called when the response
            // arrives.
            staffSiteConErpApi.sendWorkOrderServerRequest(
                mutableListOf(body),
                plainRequestPartBody,
                "application/json"
            ).enqueue(
                CallBackResponse(
                    object : CallBackResponse.CallBack {
                        override fun onSuccess(response: Response<ServerResponse>) {
                            onAddAttachmentNoteResponse.onAddAttachmentNoteSuccess()
                        }

                        override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                            onAddAttachmentNoteResponse.onAddAttachmentNoteFailed(message)
                        }
                    }
                ))

        }
        // Reports failure with an empty message when there was no work order to send.
        if (workOrder == null)
            onAddAttachmentNoteResponse.onAddAttachmentNoteFailed("")
    }

    override fun fetchWorkOrderFor(maintenanceRequestId: Int): ModelWorkOrder? {
        return WorkOrderDao.fetchWorkOrderFor(maintenanceRequestId)
    }
}
