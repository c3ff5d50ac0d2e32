/*
 * Request body item that pairs an action id with whether that action is selected.
 */
package com.eldevo.facilities.network.request

import com.google.gson.annotations.SerializedName

class Action(
    @SerializedName(value = "actionId")
    var actionId: Int? = 0,
    @SerializedName(value = "isSelected")
    var isSelected: Boolean? = null
)
