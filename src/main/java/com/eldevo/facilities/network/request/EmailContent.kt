/*
 * Describes an email to send, with its subject, its content, a flag for using the logged-in user's
 * email address, and attachments given as strings.
 */
package com.eldevo.facilities.network.request

import com.google.gson.annotations.SerializedName

class EmailContent(
    @SerializedName(value = "subject")
    var subject: String? = null,

    @SerializedName(value = "content")
    var content: String? = null,

    @SerializedName(value = "boolIsUseLoggedInUserEmail")
    var boolIsUseLoggedInUserEmail: Boolean? = null,

    @SerializedName("attachments")
    var attachments: List<String>? = null
)
