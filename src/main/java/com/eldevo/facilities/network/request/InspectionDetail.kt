package com.eldevo.facilities.network.request

import com.google.gson.annotations.SerializedName

/**
 * One uploaded inspection photo; fileAssociationIds is the name of the multipart part that holds
 * the file.
 */
class InspectionDetail(
    @SerializedName(value = "fileAssociationIds")
    var fileAssociationIds: String,
    @SerializedName(value = "inspectionFormLocationId")
    var inspectionFormLocationId: Int? = null,
    @SerializedName(value = "inspectionFormLocationProblemId")
    var inspectionFormLocationProblemId: Int? = null,
    @SerializedName(value = "inspectionId")
    var inspectionId: Int? = null,
    @SerializedName(value = "propertyId")
    var propertyId: Int? = null
)
