/*
 * Judges a property sync record a successful API call: a null record fails, and NO_PERMISSION
 * passes only for the INSPECTIONS API.
 */
package com.eldevo.facilities.extensions

import com.eldevo.facilities.models.ModelPropertySync
import com.eldevo.facilities.network.ApiName
import com.eldevo.facilities.network.ApiStatus

fun ModelPropertySync?.isApiCallSuccess() = this != null && (apiStatus == ApiStatus.SUCCESS
        || (apiName == ApiName.INSPECTIONS && apiStatus == ApiStatus.NO_PERMISSION))
