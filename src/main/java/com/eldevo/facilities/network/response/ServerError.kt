/*
 * Holds the code and message the server sends under "error"; either may be null.
 */
package com.eldevo.facilities.network.response

import com.google.gson.annotations.SerializedName

class ServerError(
    @SerializedName(value = "code")
    val code: Int?,
    @SerializedName(value = "message")
    val message: String?
)
