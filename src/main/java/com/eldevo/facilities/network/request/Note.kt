package com.eldevo.facilities.network.request

import com.google.gson.annotations.SerializedName

/**
 * A work order note to add; isClosingNote is sent only when set.
 */
class Note(
    @SerializedName(value = "note")
    var note: String? = null,
    @SerializedName(value = "isVisibleToResident")
    var isVisibleToResident: Boolean = false,
    @SerializedName(value = "isClosingNote")
    var isClosingNote: Boolean? = null
)
