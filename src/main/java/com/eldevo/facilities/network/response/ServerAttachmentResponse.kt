package com.eldevo.facilities.network.response

import com.google.gson.annotations.SerializedName

/**
 * The answer to an inspection photo upload; its result is the list of stored files.
 */
class ServerAttachmentResponse(
    @SerializedName(value = "response")
    val response: ServerAttachmentResponseBody
)
