/*
 * Carries the inspection, inspector and property ids; each one defaults to 0 rather than null.
 */
package com.eldevo.facilities.network.request

import com.google.gson.annotations.SerializedName

class InspectionAssignTo(
    @SerializedName(value = "inspectionId")
    var inspectionId: Int? = 0,
    @SerializedName(value = "inspectedBy")
    var inspectedBy: Int? = 0,
    @SerializedName(value = "propertyId")
    var propertyId: Int? = 0,
)
