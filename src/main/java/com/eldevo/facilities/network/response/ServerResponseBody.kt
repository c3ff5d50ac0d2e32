package com.eldevo.facilities.network.response

import com.google.gson.annotations.SerializedName

/**
 * requestId echoes the request's requestId. result is declared non-null but is null when the
 * server sends none.
 */
class ServerResponseBody(
    @SerializedName(value = "code")
    val code: Int,
    @SerializedName(value = "requestId")
    val requestId: String?,
    @SerializedName(value = "result")
    val result: Result,
    @SerializedName(value = "error")
    val error: ServerError?
)
