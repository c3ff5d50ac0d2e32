/*
 * Request body for an inspection record: who inspected it, which property, when, and notes, plus
 * nested signature details and locations.
 */
package com.eldevo.facilities.network.request

import com.google.gson.annotations.SerializedName

/**
 * inspectionId and propertyId default to 0 while the other fields default to null;
 * SignatureDetails and Location come from this same package, since no import names them.
 */
class Inspection(
    @SerializedName(value = "inspectionId")
    var inspectionId: Int? = 0,
    @SerializedName(value = "inspectedBy")
    var inspectedBy: Int? = null,
    @SerializedName(value = "propertyId")
    var propertyId: Int? = 0,
    @SerializedName(value = "inspectedOn")
    var inspectedOn: Long? = null,
    @SerializedName(value = "notes")
    var notes: String? = null,
    @SerializedName(value = "inspectionSignatureDetails")
    var inspectionSignatureDetails: List<SignatureDetails>? = null,
    @SerializedName(value = "locations")
    var locations: List<Location>? = null
)
