/*
 * Sends user feedback to the server and reads the logged-in user from UserRepository. Each send
 * builds its own Retrofit client. The base URL comes from two stored preference values, and the
 * client adds bearer and user-agent interceptors. The form fields are wrapped in a SEND_FEEDBACK
 * request and enqueued asynchronously. The result goes back through
 * FeedbackViewModel.SendFeedBackResponse: success maps to onSuccess, and any failure maps to
 * onFail with only its message, so the error code is not passed on.
 */
package com.eldevo.facilities.screens.feedback

import android.net.Uri
import com.eldevo.facilities.database.UserRepository
import com.eldevo.facilities.models.ModelUser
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
import com.eldevo.facilities.utils.getCurrentPropertiesFromPrefs
import com.pixplicity.easyprefs.library.Prefs
import javax.inject.Inject
import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * Holds no state of its own, so each call to callSendFeedbackToServerApi builds its own client.
 */
class FeedbackRepository @Inject constructor() {

    fun fetchLoggedInUser(): ModelUser? = UserRepository.fetchLoggedInUser()

    fun callSendFeedbackToServerApi(
        name: String,
        email: String,
        comment: String,
        deviceInformation: String,
        emoji: Int,
        sendFeedBackResponse: FeedbackViewModel.SendFeedBackResponse
    ) {
        // Interceptors must be added before httpClientBuilder.build() runs below, or the built
        // client would not carry them.
        val apiBuilder = ApiBuilder()
        apiBuilder.httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
        apiBuilder.httpClientBuilder.addInterceptor(UserAgentInterceptor())
        val baseUrl =
            "https://${Prefs.getString("KEY_SUB_DO_MAIN", "")}.${Prefs.getString(
                "KEY_CLOUD_DOMAIN",
                "facilities-cloud.example"
            )}/api/em/"
        apiBuilder.retrofitBuilder.baseUrl(baseUrl)
        apiBuilder.retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        // Hosts ending in ".lcl" go through the unsafe client
        if (Uri.parse(baseUrl).host?.endsWith(".lcl") == true) {
            apiBuilder.retrofitBuilder.client(apiBuilder.unsafeOkHttpClient)
        } else {
            apiBuilder.retrofitBuilder.client(apiBuilder.httpClientBuilder.build())
        }
        // Retrofit builds the ApiRequests implementation from the base URL, call adapter and
        // client chosen above.
        val apiRequests = apiBuilder.retrofitBuilder.build().create(ApiRequests::class.java)

        // A default Authentication is sent with the request. The property subdomain is read from
        // stored preferences. deviceInformation travels as applicationVersion and the emoji Int as
        // smiley.
        val request = Request(
            Authentication(),
            method = ApiMethod(
                method = ApiMethod.Method.SEND_FEEDBACK,
                params = Params(
                    propertySubDomain = getCurrentPropertiesFromPrefs(),
                    emailAddress = email,
                    submitterName = name,
                    feedbackMessage = comment,
                    applicationVersion = deviceInformation,
                    smiley = emoji
                )
            )
        )
        // enqueue is asynchronous, so this method returns before either callback runs.
        apiRequests.sendWorkOrderServerRequest(request)
            .enqueue(CallBackResponse(object :
                CallBackResponse.CallBack {
                override fun onSuccess(response: Response<ServerResponse>) {
                    sendFeedBackResponse.onSuccess()
                }

                // Only the message reaches the caller; errorCodes stops here.
                override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                    sendFeedBackResponse.onFail(message)
                }
            }))
    }
}
