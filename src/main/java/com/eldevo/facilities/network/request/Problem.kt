/*
 * Request payload for one inspected problem's result, serialized by Gson under the listed JSON
 * names, with nested action and attachment lists.
 */
package com.eldevo.facilities.network.request

import com.google.gson.annotations.SerializedName

/**
 * Both ids default to 0 rather than null, so Gson writes them even when never set.
 */
class Problem(
    @SerializedName("inspectionFormLocationProblemId") var inspectionFormLocationProblemId: Int? = 0,
    @SerializedName("isFailed") var isFailed: Boolean? = null,
    @SerializedName("note") var note: String? = null,
    @SerializedName("actions") var actions: List<Action>? = null,
    @SerializedName("attachments") var attachments: List<Attachment>? = null,
    @SerializedName("maintenanceProblemId") var maintenanceProblemId: Int? = 0
)
