package com.eldevo.facilities.network.request

import com.google.gson.annotations.SerializedName

/**
 * An inspection location with its answered problems.
 */
class Location(
    @SerializedName(value = "inspectionFormLocationId")
    var inspectionFormLocationId: Int? = 0,
    @SerializedName(value = "problems")
    var problems: List<Problem>? = null
)
