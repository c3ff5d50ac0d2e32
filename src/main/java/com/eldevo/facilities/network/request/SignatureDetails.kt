package com.eldevo.facilities.network.request

import com.google.gson.annotations.SerializedName

/**
 * A resident's signature of an inspection; fileData is the signature image in base64.
 */
class SignatureDetails(
    @SerializedName(value = "inspectionSignatureId")
    var inspectionSignatureId: Int? = null,
    @SerializedName(value = "customerId")
    var customerId: Int? = null,
    @SerializedName(value = "leaseId")
    var leaseId: Int? = null,
    @SerializedName(value = "unitSpaceId")
    var unitSpaceId: Int? = null,
    @SerializedName(value = "fileName")
    var fileName: String? = null,
    @SerializedName(value = "fileData")
    var fileData: String? = null
)
