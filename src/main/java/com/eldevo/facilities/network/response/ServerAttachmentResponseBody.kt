/*
 * Holds the "response" object of an upload answer: code, requestId, the stored files as result,
 * and error when the server reports one.
 */
package com.eldevo.facilities.network.response

import com.google.gson.annotations.SerializedName

class ServerAttachmentResponseBody(
    @SerializedName(value = "code")
    val code: Int,
    @SerializedName(value = "requestId")
    val requestId: String?,
    @SerializedName(value = "result")
    val result: List<UploadedAttachment>?,
    @SerializedName(value = "error")
    val error: ServerError?
)
