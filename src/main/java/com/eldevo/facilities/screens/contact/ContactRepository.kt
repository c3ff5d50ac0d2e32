/*
 * Sends contact messages about a maintenance request to a server whose host is built from two
 * stored preferences, reporting each outcome through a (message, success) callback. Each method
 * builds its own Retrofit client from a new ApiBuilder and then enqueues one request. Interceptors
 * are added to the client builder before it is built, then the base URL and RxJava2 call adapter
 * are set. The client is chosen by the host suffix before the API proxy is created. Email sends
 * JSON alone, or multipart when images are attached; SMS always sends JSON.
 */
package com.eldevo.facilities.screens.contact

import android.net.Uri

import com.eldevo.facilities.network.ApiBuilder
import com.eldevo.facilities.network.ApiRequests
import com.eldevo.facilities.network.BearerAuthenticationInterceptor
import com.eldevo.facilities.network.CallBackResponse
import com.eldevo.facilities.network.UserAgentInterceptor
import com.eldevo.facilities.network.request.ApiMethod
import com.eldevo.facilities.network.request.Authentication
import com.eldevo.facilities.network.request.EmailContent
import com.eldevo.facilities.network.request.Params
import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.response.ServerResponse
import com.eldevo.facilities.utils.getRandomImageName
import com.eldevo.facilities.utils.getRequestId
import com.eldevo.facilities.utils.writeImageFileUsingUri
import com.pixplicity.easyprefs.library.Prefs

import java.io.File

import javax.inject.Inject

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class ContactRepository @Inject constructor() {

    fun callSendEmailToServerApi(
        emailContent: EmailContent,
        maintenanceRequestId: Int,
        uriList: List<Uri>,
        OnResponse: (String?, Boolean) -> Unit
    ) {
        val builder = ApiBuilder()
        // These interceptors attach to httpClientBuilder, so they must be added before its build()
        // call below to be part of that client.
        builder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
        builder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
        val baseUrl: CharSequence? = null
        val baseUrlSequence: CharSequence? = baseUrl
        val baseUrl1 = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." + Prefs.getString(
            "KEY_CLOUD_DOMAIN",
            "cloudhost.example"
        ) + "/api/em/"
        builder.retrofitBuilder.baseUrl(baseUrl1)
        builder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // Local ".lcl" hosts use the development client
        if (Uri.parse(baseUrl1).host?.endsWith(".lcl") == true) {
            builder.retrofitBuilder.client(builder.unsafeOkHttpClient)
        } else {
            builder.retrofitBuilder.client(builder.httpClientBuilder.build())
        }
        // The proxy is created only after the URL, adapter and client are all set, since build()
        // fixes that configuration.
        val api = builder.retrofitBuilder.build()
            .create(ApiRequests::class.java)

        val request = Request(
            auth = Authentication(),
            method = ApiMethod(
                method = ApiMethod.Method.SEND_EMAIL,
                params = Params(
                    emailContent = emailContent,
                    maintenanceRequestId = maintenanceRequestId
                )
            )
        )
        val call: Call<ServerResponse>

        // Attachments switch the call to the multipart overload; with no URIs the request goes as
        // a plain JSON body.
        if (uriList.isNotEmpty()) {
            val partsList: MutableList<MultipartBody.Part> = ArrayList()
            for (uri in uriList) {
                // Each URI is copied to a file named from getRequestId(); URIs that yield no path
                // are skipped, so partsList can end up empty and still go multipart.
                val imgFull = uri.writeImageFileUsingUri(getRequestId())
                if (imgFull != null) {
                    val file = File(imgFull)
                    val requestFile = RequestBody.create(MediaType.parse("image/*"), file)
                    val multipartBody = MultipartBody.Part.createFormData(getRandomImageName(), file.name, requestFile)
                    partsList.add(multipartBody)
                }
            }
            // The same Request object is serialized with the shared Gson and sent as one body; its
            // content type is passed separately as "application/json".
            val requestBody = RequestBody.create(null, ApiBuilder.gson.toJson(request))
            call = api.sendWorkOrderServerRequest(partsList, requestBody, "application/json")
        } else {
            call = api.sendWorkOrderServerRequest(request)
        }

        val callBackResponse = CallBackResponse(object : CallBackResponse.CallBack {
            override fun onSuccess(response: Response<ServerResponse>) {
                // On success the server's result message is passed with true.
                OnResponse(response.body()!!.response.result.message, true)
            }

            // The error code is not forwarded; only the message, which may be null, goes out with
            // false.
            override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                OnResponse(message, false)
            }
        })

        // enqueue runs the call asynchronously, so OnResponse fires later through
        // CallBackResponse, not before this method returns.
        call.enqueue(callBackResponse)
    }


    /**
     * Repeats the email client setup, then sends one SEND_SMS request carrying the message text
     * and request id, with no attachment path.
     */
    fun smsToServerApi(
        message: String,
        maintenanceRequestId: Int,
        OnResponse: (String?, Boolean) -> Unit
    ) {
        val builder = ApiBuilder()
        builder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
        builder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
        val baseUrl: CharSequence? = null
        val baseUrlSequence: CharSequence? = baseUrl
        val baseUrl1 = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." + Prefs.getString(
            "KEY_CLOUD_DOMAIN",
            "cloudhost.example"
        ) + "/api/em/"

        builder.retrofitBuilder.baseUrl(baseUrl1)
        builder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())

        // Local ".lcl" hosts use the development client
        if (Uri.parse(baseUrl1).host?.endsWith(".lcl") == true) {
            builder.retrofitBuilder.client(builder.unsafeOkHttpClient)
        } else {
            builder.retrofitBuilder.client(builder.httpClientBuilder.build())
        }

        val api = builder.retrofitBuilder.build()
            .create(ApiRequests::class.java)

        api.sendWorkOrderServerRequest(
            Request(
                auth = Authentication(),
                method = ApiMethod(
                    method = ApiMethod.Method.SEND_SMS,
                    params = Params(message = message, maintenanceRequestId = maintenanceRequestId)
                )
            )
        ).enqueue(
            CallBackResponse(object : CallBackResponse.CallBack {
                override fun onSuccess(response: Response<ServerResponse>) {
                    OnResponse(response.body()!!.response.result.message, true)
                }

                override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                    OnResponse(message, false)
                }
            })
        )
    }
}
