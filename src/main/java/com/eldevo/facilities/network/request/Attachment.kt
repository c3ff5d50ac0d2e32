/*
 * Carries one attachment's metadata in a request body, serialized under the JSON keys named by
 * each annotation.
 */
package com.eldevo.facilities.network.request

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null; fileAssociationId is a Long while fileId is a
 * String.
 */
class Attachment(
    @SerializedName(value = "fileAssociationId")
    var fileAssociationId: Long? = null,
    @SerializedName(value = "isDeleted")
    var isDeleted: Boolean? = null,
    @SerializedName(value = "note")
    var note: String? = null,
    @SerializedName(value = "fileId")
    var fileId: String? = null,
    @SerializedName(value = "attachmentVisibleToResident")
    var attachmentVisibleToResident: Int? = null,

)
