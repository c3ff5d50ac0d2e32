/*
 * Gson wrapper whose JSON field unitInfo carries one unit's data.
 */
package com.eldevo.facilities.models.unit

import com.google.gson.annotations.SerializedName

class UnitSpaces() {
    @SerializedName(value = "unitInfo")
    var modelUnits: ModelUnits? = null
}
