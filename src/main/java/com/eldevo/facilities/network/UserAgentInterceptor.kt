/*
 * Adds a fixed User-Agent header to each OkHttp request passing through it, holding the app name,
 * version, package, build and the device's Android release. It replaces any earlier value and then
 * forwards the request.
 */
package com.eldevo.facilities.network

import android.os.Build

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request().newBuilder()
                .header("User-Agent", "FacilitiesMobile/1.4.5 (com.eldevo.facilities; build: 53; ${"Android ${Build.VERSION.RELEASE}"}").build()
        )
    }
}
