/*
 * Success part whose two values become the result extras.
 */
package com.eldevo.facilities.screens.saml_login

import com.google.gson.annotations.SerializedName

class SamlResponseSuccess(
    @SerializedName("username") var username: String,
    @SerializedName("userToken") var userToken: String
)
