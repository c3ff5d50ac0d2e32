/*
 * Fetches one attachment's file data from the maintenance attachments endpoint and hands it to a
 * listener supplied by the caller. Each load builds a new Retrofit client whose base URL comes
 * from two stored preferences. It chooses the request parameters by whether the attachment belongs
 * to a work order or an inspection, then enqueues the call. The singleton remembers only the
 * latest call, so cancelRequest reaches just the most recent load.
 */
package com.eldevo.facilities.commonapis

import android.net.Uri
import com.eldevo.facilities.models.ModelAttachment
import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.BearerAuthenticationInterceptor
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.UserAgentInterceptor
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.response.ServerResponse
import com.pixplicity.easyprefs.library.Prefs
import retrofit2.Call
import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Loads attachment images asynchronously through the maintenance attachments API.
 */
object AttachmentImageLoader {
    private var attachmentLoaderListener: AttachmentLoaderListener? = null
    /**
     * Holds the latest enqueued call and is replaced on every load. A completion clears it only
     * while it still refers to that completion's own call, so an older response that finishes late
     * does not erase the handle of a newer request.
     */
    private var currentApiRequestCall: Call<ServerResponse>? = null

    fun loadAttachmentImageFor(
        modelAttachment: ModelAttachment,
        attachmentLoaderListener: AttachmentLoaderListener
    ) {
        this.attachmentLoaderListener = attachmentLoaderListener
        // A new builder, and so a new HTTP client and Retrofit instance, is created on every load;
        // nothing is shared between attachments.
        val apiBuilder = ApiBuilder()
        // These interceptors are added to httpClientBuilder, so they take effect in the branch
        // that builds that builder below; the other branch passes a client taken from a separate
        // property.
        apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
        apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
        // The host is the subdomain preference joined by a dot to the cloud domain preference,
        // followed by the /api/em/ path. Both preferences are read at call time, so a changed
        // value applies from the next load onward.
        val baseUrl: String =
            "https://" + Prefs.getString(
                "KEY_SUB_DO_MAIN",
                ""
            ) + "." + Prefs.getString("KEY_CLOUD_DOMAIN", "cloud.example") + "/api/em/"
        apiBuilder.retrofitBuilder.baseUrl(baseUrl)
        apiBuilder.retrofitBuilder.addCallAdapterFactory(
            RxJava2CallAdapterFactory.create()
        )
        // Local development hosts use the unverified client
        if (Uri.parse(baseUrl).host?.endsWith(".lcl") == true) {
            apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
        } else {
            apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
        }
        val apiRequests: ApiRequests =
            apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)
        val request: Request?
        if (modelAttachment.isForWorkOrder) {
            val authentication = Authentication()
            val method = ApiMethod.Method.GET_MAINTENANCE_ATTACHMENTS
            // The work order's maintenance request id is sent as serviceRequestId, and propertyId
            // comes from the work order's property. A missing link in either chain leaves that
            // parameter null.
            val params = Params(
                propertyId = modelAttachment.modelWorkOrder?.modelProperty?.propertyId,
                serviceRequestId = modelAttachment.modelWorkOrder?.maintenanceRequestId,
                files = modelAttachment.fileAssociationId.toString()
            )
            val apiMethod = ApiMethod(method, params)
            request = Request(authentication, method = apiMethod)
        } else if (modelAttachment.isForIInspection) {
            val authentication = Authentication()
            val method = ApiMethod.Method.GET_MAINTENANCE_ATTACHMENTS
            // The inspection id is reached by walking from the problem to its location and then to
            // the inspection. A null anywhere in that walk yields a null inspectionId, while
            // propertyId comes straight from the problem.
            val params = Params(
                propertyId = modelAttachment.modelInspectionProblem?.propertyId,
                inspectionId = modelAttachment.modelInspectionProblem?.modelInspectionLocation?.modelInspection?.inspectionId,
                files = modelAttachment.fileAssociationId.toString()
            )
            val apiMethod = ApiMethod(method, params)
            request = Request(authentication, method = apiMethod)
        } else {
            // An attachment of neither kind fails at once and synchronously, before any request is
            // sent and before the stored call is touched.
            attachmentLoaderListener.onFailed()
            return
        }
        if (request != null) {
            val call = apiRequests.sendWorkOrderServerRequest(request)
            currentApiRequestCall = call
            // The returned call is nullable. If none comes back, nothing is enqueued and neither
            // listener method is invoked for this load.
            call?.enqueue(
                CallBackResponse(
                    object : CallBackResponse.CallBack {
                        override fun onSuccess(callBackResponse: Response<ServerResponse>) {
                            // The first attachment's fileData is delivered to the listener. An
                            // empty list, or a missing attachments list (which includes a missing
                            // body), is reported as a success with null rather than as a failure.
                            if (callBackResponse.body()?.response?.result?.attachments != null) {
                                if (callBackResponse.body()?.response?.result?.attachments?.isNotEmpty() == true) {
                                    attachmentLoaderListener.onSuccess(callBackResponse.body()?.response?.result?.attachments?.get(
                                        0
                                    )?.fileData)
                                } else {
                                    attachmentLoaderListener.onSuccess(null)
                                }
                                return
                            }
                            if (callBackResponse.body()?.response?.result?.attachments == null) {
                                attachmentLoaderListener.onSuccess(null)
                            }
                            if (currentApiRequestCall === call) currentApiRequestCall = null
                        }

                        override fun onFail(
                            errorCodes: CallBackResponse.ErrorCodes,
                            message: String?
                        ) {
                            attachmentLoaderListener.onFailed()
                            if (currentApiRequestCall === call) currentApiRequestCall = null
                        }
                    })
            )
        }
    }

    /**
     * Cancels only the call stored by the most recent load and leaves the stored reference in
     * place.
     */
    fun cancelRequest() {
        if (currentApiRequestCall != null) {
            currentApiRequestCall?.cancel()
        }
    }

    /**
     * onSuccess receives the first attachment's fileData string, or null when the server returned
     * no attachments; onFailed covers both request failures and attachments of neither kind.
     */
    interface AttachmentLoaderListener {
        fun onSuccess(base64: String?)
        fun onFailed()
    }
}
