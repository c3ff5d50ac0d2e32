/*
 * Request body that holds labor start, end and date times, a creation time and a property id.
 */
package com.eldevo.facilities.network.request

import com.google.gson.annotations.SerializedName

/**
 * The property laborDate is sent under the JSON key "labourDate"; the Long times default to 0
 * rather than null.
 */
class ExpenseHistory(

    @SerializedName(value = "laborStartTime")
    var laborStartTime: Long? = 0L,
    @SerializedName(value = "createdOn")
    var createdOn: Long? = 0L,
    @SerializedName(value = "labourDate")
    var laborDate: Long? = 0L,
    @SerializedName(value = "laborEndTime")
    var laborEndTime: Long? = 0L,
    @SerializedName(value = "propertyId")
    var propertyId: Int? = 0
)
