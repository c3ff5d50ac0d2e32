package com.eldevo.facilities.network.response

import com.google.gson.annotations.SerializedName

/**
 * A resident's profile photo or a signature; fileData is the image in base64.
 */
class CustomerProfile(
    @SerializedName(value = "customerId")
    val customerId: Int = 0,
    @SerializedName(value = "fileName")
    val fileName: String? = null,
    @SerializedName(value = "fileData")
    val fileData: String? = null
)
