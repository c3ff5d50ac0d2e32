package com.eldevo.facilities.network.response

import com.google.gson.annotations.SerializedName

/**
 * A file the server stored, with the id it gave it.
 */
class UploadedAttachment(
    @SerializedName(value = "fileAssociationId")
    val fileAssociationId: Long,
    @SerializedName(value = "fileName")
    val fileName: String?
)
