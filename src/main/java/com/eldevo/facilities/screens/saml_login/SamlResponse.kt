/*
 * Gson target for the page's JSON; postMessage checks success before failure.
 */
package com.eldevo.facilities.screens.saml_login

import com.google.gson.annotations.SerializedName

class SamlResponse(
    @SerializedName("success") var success: SamlResponseSuccess?,
    @SerializedName("failure") var failure: SamlResponseFailure?,
)
