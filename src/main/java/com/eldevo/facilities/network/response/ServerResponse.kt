package com.eldevo.facilities.network.response

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The server's answer: {"response": {...}, "meta": {...}}. Errors come in response.error.
 */
class ServerResponse(
    @SerializedName(value = "response")
    val response: ServerResponseBody,
    @SerializedName(value = "meta")
    val meta: JsonObject? = null
)
