package com.eldevo.facilities.network

import com.eldevo.facilities.utils.EFConstants
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.net.URI
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

/**
 * Builds the Retrofit service for the server. retrofitBuilder already carries the Gson converter;
 * callers add interceptors, base URL, call adapter and client themselves, or let prepareBuilder,
 * build or buildMultiPropertyMBSService do it with the base URL taken from the preferences.
 */
class ApiBuilder {

    val httpClientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
    val retrofitBuilder: Retrofit.Builder = Retrofit.Builder().addConverterFactory(GsonConverterFactory.create(gson))
    private var baseUrl: String? = null

    /**
     * A client that accepts any certificate and host name, for local servers (".lcl"). It is built
     * on each read from httpClientBuilder, so the interceptors added before are kept.
     */
    val unsafeOkHttpClient: OkHttpClient
        get() {
            val trustAllManager = object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
            }
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf<TrustManager>(trustAllManager), SecureRandom())
            return httpClientBuilder
                .sslSocketFactory(sslContext.socketFactory, trustAllManager)
                .hostnameVerifier { _, _ -> true }
                .build()
        }

    private fun isLocalHost(url: String): Boolean =
        runCatching { URI(url).host }.getOrNull()?.endsWith(".lcl", ignoreCase = true) == true

    fun addInterceptor(interceptor: Interceptor): ApiBuilder {
        httpClientBuilder.addInterceptor(interceptor)
        return this
    }

    /**
     * @param url base URL; null means the one built from the saved sub domain and cloud domain
     */
    fun setBaseUrl(url: String?): ApiBuilder {
        baseUrl = url
        return this
    }

    fun build(): Retrofit {
        val url = baseUrl ?: getBaseUrl()
        retrofitBuilder.baseUrl(url)
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        retrofitBuilder.client(if (isLocalHost(url)) unsafeOkHttpClient else httpClientBuilder.build())
        return retrofitBuilder.build()
    }

    /**
     * Adds the bearer and user agent interceptors, the base URL from the preferences, the call
     * adapter and the client to retrofitBuilder.
     */
    fun prepareBuilder(): ApiBuilder {
        addInterceptor(BearerAuthenticationInterceptor())
        addInterceptor(UserAgentInterceptor())
        val url = getBaseUrl()
        retrofitBuilder.baseUrl(url)
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        retrofitBuilder.client(if (isLocalHost(url)) unsafeOkHttpClient else httpClientBuilder.build())
        return this
    }

    fun getAdmNResidentApiService(): ApiRequests = prepareBuilder().retrofitBuilder.build().create(ApiRequests::class.java)

    companion object {
        val gson: Gson = Gson()

        /** "https://{sub domain}.{cloud domain}/api/em/" from the preferences. */
        fun getBaseUrl(): String = "https://" + Prefs.getString(EFConstants.KEY_SUB_DO_MAIN, "") + "." +
                Prefs.getString(EFConstants.KEY_CLOUD_DOMAIN, "eldevo.com") + "/api/em/"

        /**
         * @param url base URL; null means the one built from the preferences
         */
        fun buildMultiPropertyMBSService(url: String?): ApiRequests =
            ApiBuilder().addInterceptor(BearerAuthenticationInterceptor())
                .addInterceptor(UserAgentInterceptor())
                .setBaseUrl(url)
                .build()
                .create(ApiRequests::class.java)
    }
}
