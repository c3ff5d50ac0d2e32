/*
 * Stores one labor entry of a maintenance request as an ORMLite row and turns it into LaborRequest
 * payloads. A row with no server laborId is local, and it is identified only by the generated id.
 * Edits and deletions made on the device are tracked through the hasNativeUpdate and
 * hasNativeDelete columns, which LaborDao sets and queries. Add and edit requests carry either the
 * server laborId or a random app id. Delete requests carry the delete flag instead.
 */
package com.eldevo.facilities.models.workorder.maintenancerequests

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import kotlin.random.Random

@DatabaseTable(tableName = "Labor")
class Labor() : Parcelable {

    /**
     * Generated by the database on insert, and LaborDao uses it to delete a local row that has no
     * server id yet.
     */
    @DatabaseField(generatedId = true)
    var id = 0

    /**
     * If laborId is null or 0 then it is a LOCAL LABOR
     */
    @DatabaseField(columnName = "laborId")
    var laborId : Int? = null

    @DatabaseField
    var companyEmployeeId: Int? = null

    @DatabaseField
    var employeeName: String? = null

    @DatabaseField
    var maintenanceRequestId: Int? = null

    @DatabaseField
    var laborStartDatetime: Long? = null


    @DatabaseField
    var laborEndDatetime: Long? = null

    @DatabaseField
    var totalLabor: String? = null

    @DatabaseField
    var services: String? = null

    /**
     * Takes the text before the first colon, so "02:45" gives "02"; a null totalLabor gives "00".
     */
    val totalHour: String
        get() {
            return totalLabor?.split(":")?.get(0)
                ?: "00"
        }

    /**
     * Takes the text after the first colon, so "02:45" gives "45"; a null totalLabor gives "00".
     */
    val totalMinute: String
        get() {
            return totalLabor?.split(":")?.get(1)
                ?: "00"
        }

    @DatabaseField
    var showTime = false

    /**
     * The setter is private, so code outside this class can only read this value.
     */
    @DatabaseField 
    var rateMultiplier: String? = null
        private set

    @DatabaseField 
    var perHourRate: String? = null
        private set

    @DatabaseField 
    var totalCharge: String? = null
        private set

    /**
     * The default of 1 equals LaborType.Regular.
     */
    @DatabaseField
    var maintenanceRequestLaborTypeId: Int = 1

    /**
     * LaborDao sets this column together with hasNativeDelete and selects rows by it to find
     * pending native changes.
     */
    @DatabaseField(columnName = "hasNativeUpdate")
    var isNativeChange = false

    /**
     * Gson reads and writes this flag under the JSON name laborDelete.
     */
    @SerializedName("laborDelete")
    @DatabaseField(columnName = "hasNativeDelete")
    var isNativeDeleted = false

    /**
     * A laborId of 0 counts as local, the same as null.
     */
    val isLocal get() = laborId == null || laborId == 0

    val isRemote get() = !isLocal

    constructor(parcel: Parcel) : this() {
    
    }

    /**
     * Builds a single-element list that carries the server id, times, type and delete flag;
     * services are not copied into it.
     */
    fun requestDeleteLabor(): ArrayList<LaborRequest> {
        val laborRequest = LaborRequest()
        laborRequest.laborId = laborId
        laborRequest.companyEmployeeId = companyEmployeeId
        laborRequest.totalLabor = totalLabor
        laborRequest.maintenanceRequestLaborTypeId = maintenanceRequestLaborTypeId
        laborRequest.laborStartDatetime = laborStartDatetime
        laborRequest.laborEndDatetime = laborEndDatetime
        laborRequest.laborDelete = isNativeDeleted

        return arrayListOf(laborRequest)
    }

    /**
     * When editing, the actual labor id is sent instead of a random app labor id
     */
    fun requestAddEditLabor(isEdit: Boolean = false): ArrayList<LaborRequest> {
        // Copies the employee, duration, type, times and services but not the delete flag.
        val laborRequest = LaborRequest()
        laborRequest.companyEmployeeId = companyEmployeeId
        laborRequest.totalLabor = totalLabor
        laborRequest.maintenanceRequestLaborTypeId = maintenanceRequestLaborTypeId
        laborRequest.laborStartDatetime = laborStartDatetime
        laborRequest.laborEndDatetime = laborEndDatetime
        laborRequest.services = services

        // Kotlin's nextInt upper bound is exclusive, so the random app id falls between 100000 and
        // 999998.
        if (isEdit)
            laborRequest.laborId = laborId
        else laborRequest.appLaborId = Random.nextInt(100000, 999999)

        return arrayListOf(laborRequest)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Creates instances through the Parcel constructor, and new arrays start filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<Labor> {
        override fun createFromParcel(parcel: Parcel): Labor {
            return Labor(parcel)
        }

        override fun newArray(size: Int): Array<Labor?> {
            return arrayOfNulls(size)
        }
    }
}
