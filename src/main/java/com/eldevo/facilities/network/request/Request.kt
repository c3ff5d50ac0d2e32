/*
 * Top-level API envelope that wraps authentication and an ApiMethod with fixed client metadata;
 * requestId is freshly produced by getRequestId() for every construction unless a caller passes
 * one.
 */
package com.eldevo.facilities.network.request

import com.eldevo.facilities.utils.getRequestId
import com.google.gson.annotations.SerializedName

class Request(
    @SerializedName("auth") var auth: Authentication,
    @SerializedName("consumer") private val consumer: String = "em-android",
    @SerializedName("requestId") var requestId: String = getRequestId(),
    @SerializedName("appVersion") private val appVersion: String? = "1.4.5",
    @SerializedName("method") var method: ApiMethod
)
