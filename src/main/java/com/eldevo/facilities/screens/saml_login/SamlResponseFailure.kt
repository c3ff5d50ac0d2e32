/*
 * Failure part whose message is shown in the alert.
 */
package com.eldevo.facilities.screens.saml_login

import com.google.gson.annotations.SerializedName

class SamlResponseFailure(
    @SerializedName("message") var message: String
)
