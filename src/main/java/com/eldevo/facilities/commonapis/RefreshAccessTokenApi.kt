/*
 * Renews the access token with the stored refresh token and then retries a request that had
 * failed. callApiToRenewAccessToken builds a client the same way as the other common APIs and
 * sends REFRESH_ACCESS_TOKEN. On success it saves the new tokens and passes control to
 * callFailedApi, which replays a copy of the failed call. All results go back to the failed call's
 * own callback, so its caller sees either the retried response or a token error.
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
import com.pixplicity.easyprefs.library.Prefs
import retrofit2.Call
import retrofit2.Response
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.sql.SQLException

class RefreshAccessTokenApi {
    fun callApiToRenewAccessToken(
        failedApi: Call<ServerResponse>,
        failedApiCallBack: CallBackResponse.CallBack
    ) {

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
                retrofitBuilder.client(unsafeOkHttpClient)
            else
                retrofitBuilder.client(httpClientBuilder.build())
        }
            .retrofitBuilder.build().create(ApiRequests::class.java)
            .run {
            // The refresh token is read from Prefs when this runs, so it must have been stored by
            // an earlier login or refresh.
            authenticateUser(
                Request(
                    auth = Authentication(),
                    method = ApiMethod(method =  ApiMethod.Method.REFRESH_ACCESS_TOKEN,
                        params = Params(getRefreshToken = Prefs.getString("refreshToken", "")
                        )
                    )
                )).enqueue(CallBackResponse(object : CallBackResponse.CallBack {
                override fun onSuccess(response: Response<ServerResponse>) {
                    // A successful HTTP reply that lacks a result is also treated as a token
                    // failure, through the elvis branch below.
                    response.body()?.response?.result?.let {
                        Prefs.putString("KEY_ACCESS_TOKEN", it.accessToken)
                        // If the server returns no new refresh token, the previous one stays
                        // stored and is used for the next renewal.
                        if (!it.refreshToken.isStringEmpty())
                            Prefs.putString("refreshToken", it.refreshToken)
                        // The retry starts only after the new access token is saved, so the
                        // replayed request can pick it up from Prefs.
                        callFailedApi(failedApi, failedApiCallBack)
                    } ?: failedApiCallBack.onFail(
                        CallBackResponse.ErrorCodes.ACCESS_TOKEN_IS_MALFORMED,
                        null
                    )

                }

                // Whatever the cause, the original callback always receives
                // ACCESS_TOKEN_IS_MALFORMED, and only the message is kept.
                override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                    failedApiCallBack.onFail(
                        CallBackResponse.ErrorCodes.ACCESS_TOKEN_IS_MALFORMED,
                        message
                    )
                }

            }))
        }
    }

    /**
     * Replays the failed request and passes its success or failure, with the original error code,
     * straight to the caller's callback.
     */
    fun callFailedApi(
        failedApi: Call<ServerResponse>,
        failedApiCallBack: CallBackResponse.CallBack
    ) {
        // A Retrofit Call can be executed only once, so a clone with the same request is enqueued
        // instead of the original.
        failedApi.clone().enqueue(CallBackResponse(object : CallBackResponse.CallBack {
            @Throws(SQLException::class)
            override fun onSuccess(response: Response<ServerResponse>) {
                failedApiCallBack.onSuccess(response)
            }

            override fun onFail(errorCodes: CallBackResponse.ErrorCodes, message: String?) {
                failedApiCallBack.onFail(errorCodes, message)
            }

        }))
    }

}
