/*
 * Sends the user's push-notification preferences and the device's Firebase token to the server,
 * and reports the outcome to one shared listener. sendPushNotificationAPI builds a Retrofit client
 * from the stored subdomain and cloud domain. It then makes sure a device token is stored,
 * fetching one from Firebase first when none is. callNotificationApi then sends a
 * SEND_NOTIFICATION_SETTINGS request, and its callback reports success or failure through
 * apiResponse.
 */
package com.eldevo.facilities.commonapis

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
import com.eldevo.facilities.utils.isStringEmpty
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.pixplicity.easyprefs.library.Prefs
import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object PushNotificationSettingsAPI {

    /**
     * This one listener on the singleton receives every result. A caller sets it before sending,
     * and a later assignment redirects the results of requests still in flight. While it is null,
     * outcomes are dropped.
     */
    var apiResponse: SendNotificationSettingResponse? = null
    interface SendNotificationSettingResponse {
        fun onSuccess()
        fun onFail(errorMessage: String?)
    }


    /**
     * Every preference defaults to null, so a caller passes only the ones it sets. The method
     * returns at once, and the result arrives later through apiResponse.
     */
    fun sendPushNotificationAPI(
        newServiceRequest: Boolean? = null,
        emergencyNewServiceRequest: Boolean? = null,
        assignedToMe: Boolean? = null,
        emergencyAssignedToMe: Boolean? = null,
        scheduledReminders: Boolean? = null,
        isNotificationEnabled: Boolean? = null,
        remindMeIn: Int?=null){
        // A new ApiBuilder, and so a new HTTP client, is built on every call. Changes to the
        // stored domain therefore take effect on the next send.
        ApiBuilder().apply {
            httpClientBuilder.addInterceptor(BearerAuthenticationInterceptor())
            httpClientBuilder.addInterceptor(UserAgentInterceptor())
            val cloudDomain = Prefs.getString("KEY_CLOUD_DOMAIN", "cloud-domain.example")
            val baseUrl = "https://" + Prefs.getString("KEY_SUB_DO_MAIN", "") + "." +
                    cloudDomain + "/api/em/"
            retrofitBuilder.baseUrl(baseUrl)
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            // local hosts use the unsafe client
            if (cloudDomain.substringBefore(":").endsWith(".lcl"))
                // substringBefore(":") removes any port before the check, so "dev.lcl:8443" is
                // tested as "dev.lcl" and takes this branch.
                retrofitBuilder.client(unsafeOkHttpClient)
            else
                retrofitBuilder.client(httpClientBuilder.build())
        }
            .retrofitBuilder.build().create(ApiRequests::class.java).run {
                // With no stored token, the request waits for an asynchronous Firebase fetch.
                // Otherwise it is sent at once.
                if (Prefs.getString("deviceToken", "").isStringEmpty())
                    FirebaseInstanceId.getInstance().instanceId
                        .addOnCompleteListener(OnCompleteListener { task ->
                            if (!task.isSuccessful) {
                                // If the token fetch fails, the settings are never sent, and only
                                // the exception message, possibly null, reaches the listener.
                                apiResponse?.onFail(task.exception?.message)
                                return@OnCompleteListener
                            }
                            // The token must be saved before callNotificationApi runs, because
                            // that method reads it back from Prefs rather than taking it as an
                            // argument. Later sends also skip the fetch.
                            Prefs.putString("deviceToken", task.result?.token)
                            // callNotificationApi takes isNotificationEnabled before
                            // newServiceRequest, unlike sendPushNotificationAPI, so both call
                            // sites pass the arguments in its order.
                            callNotificationApi(this,
                                isNotificationEnabled, newServiceRequest,
                                emergencyNewServiceRequest, assignedToMe, emergencyAssignedToMe
                                , scheduledReminders, remindMeIn)
                        })
                else
                    callNotificationApi(this,
                        isNotificationEnabled, newServiceRequest,
                        emergencyNewServiceRequest, assignedToMe, emergencyAssignedToMe
                        , scheduledReminders, remindMeIn)

            }

    }


    /**
     * Wraps the preferences and the stored device token in a Request with a default
     * Authentication. It sends the Request through sendWorkOrderServerRequest and turns the
     * CallBackResponse result into an apiResponse call.
     */
    private fun callNotificationApi( apiCall: ApiRequests,isNotificationEnabled: Boolean?,newServiceRequest: Boolean?,
        emergencyNewServiceRequest: Boolean?,
       assignedToMe: Boolean?,
        emergencyAssignedToMe: Boolean?,
        scheduledReminders: Boolean?,
        remindMeIn: Int? ){
        // call work order
        apiCall.sendWorkOrderServerRequest(
            Request(
                auth = Authentication(),
                method = ApiMethod(method = ApiMethod.Method.SEND_NOTIFICATION_SETTINGS,
                    params =
                    Params(
                        isNotificationEnabled= isNotificationEnabled,
                        deviceToken= Prefs.getString("deviceToken", ""),
                        newServiceRequest=newServiceRequest,
                        emergencyNewServiceRequest= emergencyNewServiceRequest,
                        assignedToMe= assignedToMe,
                        emergencyAssignedToMe= emergencyAssignedToMe,
                        scheduledReminders=scheduledReminders,
                        remindMeIn= remindMeIn
                    )
                )
            )
        ).enqueue(CallBackResponse(object : CallBackResponse.CallBack {
            override fun onSuccess(response: Response<ServerResponse>) {
                apiResponse?.onSuccess()

            }

            // The error code is discarded, and only the message is forwarded to the listener.
            override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                apiResponse?.onFail(message)

            }

        }))
    }

}
