/*
 * Describes a resident linked to a unit. It is stored in the ResidentInfo table through ORMLite,
 * parsed from JSON with Gson, and passed between components as a Parcelable. Only fields marked
 * with DatabaseField are persisted, and customerPropertyId is the primary key. The Parcel
 * constructor and writeToParcel share one fixed field order, and the nested other residents are
 * written recursively with the same CREATOR. getMoveInDate formats the stored timestamp for
 * display.
 */
package com.eldevo.facilities.models.unit

import android.os.Parcel
import android.os.Parcelable
import com.eldevo.facilities.utils.toWellFormattedDate
import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "ResidentInfo")
class ModelResident() : Parcelable {

    /**
     * Foreign link to the owning unit; foreignAutoRefresh makes ORMLite load the whole unit when
     * this row is read.
     */
    @DatabaseField(canBeNull = true, foreign = true, foreignAutoRefresh = true)
    var modelUnits: ModelUnits? = null

    //Pet info; not stored in DB
    var petInfo: JsonArray? = null
    /**
     * Not stored in DB or parcel
     * */
    var residentSignatureId: Int = 0
    /**
     * Not stored in DB or parcel
     * */
    var residentSignaturePath: String? = null

    @DatabaseField(columnName = "residentName")
    var residentName: String = ""

    @DatabaseField(columnName = "residentPhone")
    var residentPhone: String = ""

    @DatabaseField(columnName = "residentEmail")
    var residentEmail: String = ""

    @DatabaseField(columnName = "profileImageURL")
    var profileImageURL: String = ""

    /**
     * Primary key of ResidentInfo, so rows are told apart by this value alone.
     */
    @DatabaseField(columnName = "customerPropertyId",id = true)
    var customerPropertyId = 0L

    @DatabaseField(columnName = "propertyId")
    var propertyId = 0

    @DatabaseField(columnName = "customerId")
    var customerId = 0

    @DatabaseField(columnName = "leaseId")
    var leaseId = 0

    @DatabaseField(columnName = "moveInDate")
    var moveInDate: Long = 0L

    @DatabaseField(columnName = "futureLeaseId")
    var futureLeaseId = 0

    @DatabaseField(columnName = "isPastResident")
    var isPastResident = false

    /**
     * Filled from the JSON key "other". It has no DatabaseField, so it lives only in memory and in
     * the parcel.
     */
    @SerializedName("other")
    var otherResidents: List<ModelResident>? = null

    @DatabaseField(columnName = "leaseStatusTypeId")
    var leaseStatusTypeId = 0



    constructor(parcel: Parcel) : this() {
        customerPropertyId = parcel.readLong()
        propertyId = parcel.readInt()
        customerId = parcel.readInt()
        leaseId = parcel.readInt()
        moveInDate = parcel.readLong()
        residentName = parcel.readString() ?: ""
        futureLeaseId = parcel.readInt()
        // Booleans travel as a single byte; any non-zero byte reads as true.
        isPastResident = parcel.readByte() != 0.toByte()
        // Rebuilds the nested list with this class's own CREATOR and reads back null when
        // writeTypedList was given null.
        otherResidents = parcel.createTypedArrayList(CREATOR)
        residentPhone = parcel.readString() ?: ""
        residentEmail = parcel.readString() ?: ""
        profileImageURL = parcel.readString() ?: ""
        leaseStatusTypeId = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(customerPropertyId)
        parcel.writeInt(propertyId)
        parcel.writeInt(customerId)
        parcel.writeInt(leaseId)
        parcel.writeLong(moveInDate)
        parcel.writeString(residentName)
        parcel.writeInt(futureLeaseId)
        parcel.writeByte(if (isPastResident) 1 else 0)
        parcel.writeTypedList(otherResidents)
        parcel.writeString(residentPhone)
        parcel.writeString(residentEmail)
        parcel.writeString(profileImageURL)
        parcel.writeInt(leaseStatusTypeId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Passes the stored moveInDate to toWellFormattedDate with the caller's time zone and pattern.
     */
    fun getMoveInDate(timeZone: String, dateFormat: String): String {
        return this.moveInDate.toWellFormattedDate(timeZone, dateFormat)
    }

    companion object CREATOR : Parcelable.Creator<ModelResident> {
        override fun createFromParcel(parcel: Parcel): ModelResident {
            return ModelResident(parcel)
        }

        override fun newArray(size: Int): Array<ModelResident?> {
            return arrayOfNulls(size)
        }
    }

}
