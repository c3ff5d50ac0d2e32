/*
 * Declares the Retrofit endpoints the app posts to: auth, entratamaintenance and
 * entratainspection. Suspend functions return a Response directly to coroutine callers. The other
 * functions return a Call that the caller must enqueue or execute, which is the type ApiCallHolder
 * stores for bulk cancelling. Multipart variants send file parts alongside a requestBody part and
 * a requestContentType part.
 */
package com.eldevo.facilities.network

import com.eldevo.facilities.network.request.Request
import com.eldevo.facilities.network.response.ServerAttachmentResponse
import com.eldevo.facilities.network.response.ServerResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ApiRequests {

    @POST("entratamaintenance")
    suspend fun getMaintenanceAttachments(@Body request: Request): Response<ServerResponse>

    @POST("entratainspection")
    suspend fun sendInspectionRequest(@Body request: Request): Response<ServerResponse>

    //Method for session based login
    @POST("auth")
    fun authenticateUser(@Body loginRequest: Request): Call<ServerResponse>

    @Multipart
    @POST("entratainspection")
    fun sendMultipartFile(
        @Part image: MultipartBody.Part,
        @Part("requestBody") requestBody: RequestBody,
        @Part("requestContentType") requestContentType: String
    ): Call<ServerResponse>

    /**
     * Takes the same parts as sendMultipartFile, but suspends and parses the reply into
     * ServerAttachmentResponse.
     */
    @Multipart
    @POST("entratainspection")
    suspend fun sendMultipartFileWithUpdatedResponse(
        @Part image: MultipartBody.Part,
        @Part("requestBody") requestBody: RequestBody,
        @Part("requestContentType") requestContentType: String
    ): Response<ServerAttachmentResponse>

    /**
     * Two overloads share this name: this one posts a JSON Request body, and the next one sends a
     * list of file parts as multipart.
     */
    @POST("entratamaintenance")
    abstract fun sendWorkOrderServerRequest(@Body request: Request): Call<ServerResponse>

    @Multipart
    @POST("entratamaintenance")
    fun sendWorkOrderServerRequest(
        @Part image: MutableList<MultipartBody.Part>,
        @Part("requestBody") requestBody: RequestBody,
        @Part("requestContentType") requestContentType: String
    ): Call<ServerResponse>

    @POST("entratainspection")
    fun sendInspectionServerRequest(@Body request: Request): Call<ServerResponse>

}
