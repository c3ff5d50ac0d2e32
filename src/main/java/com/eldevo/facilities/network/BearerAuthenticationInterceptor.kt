/*
 * OkHttp interceptor that adds a bearer token and a language header to every outgoing request,
 * reading both from Prefs each time a request is made.
 */
package com.eldevo.facilities.network

import com.pixplicity.easyprefs.library.Prefs
import okhttp3.Interceptor
import okhttp3.Response

class BearerAuthenticationInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any value already set for that name; Accept-Language falls back to en.
        val request =
            chain.request().newBuilder().header(
                "Authorization",
                "Bearer ${Prefs.getString("KEY_ACCESS_TOKEN", "")}"
            )
                .header(
                    "Accept-Language",
                    Prefs.getString("userPreferredLocale", "en")
                )
                .build()
        return chain.proceed(request)
    }
}
