/*
 * Builds a login request body that holds a username, a password, a type string and the device's
 * Android ID.
 */
package com.eldevo.facilities.network.request

import android.provider.Settings
import com.eldevo.facilities.EFApplication
import com.google.gson.annotations.SerializedName

/**
 * Unless a value is passed, deviceId is read from Settings.Secure when the object is built, which
 * needs EFApplication.instance to be set first; type is private and keeps its default unless it is
 * passed in.
 */
class Authentication(
    @SerializedName(value = "type")
    private var type: String? = "em",

    @SerializedName(value = "password")
    var password: String? = null,

    @SerializedName(value = "username")
    var username: String? = null,

    @SerializedName(value = "deviceId")
    var deviceId: String = Settings.Secure.getString(
        EFApplication.instance.contentResolver, Settings.Secure.ANDROID_ID
    )
)
