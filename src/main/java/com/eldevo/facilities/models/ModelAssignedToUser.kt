/*
 * Stores one assigned-to user as a row of the AssignedToUsers table through ORMLite, and lets it
 * be passed between Android components as a Parcelable. The parcel constructor reads fields in
 * exactly the order writeToParcel writes them, so the two must always be changed together.
 */
package com.eldevo.facilities.models

import android.os.Parcel
import android.os.Parcelable
import com.eldevo.facilities.utils.isStringEmpty
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "AssignedToUsers")
class ModelAssignedToUser() : Parcelable {
    /**
     * Has no column and is not written to the parcel, so it goes back to false after a reload or a
     * parcel round trip.
     */
    var isSelected = false

    @DatabaseField(columnName = "nameFirst")
    var nameFirst = ""

    @DatabaseField(columnName = "nameLast")
    var nameLast = ""

    @DatabaseField(columnName = "nameFull")
    var nameFull = ""

    /**
     * Primary key of the table, held as a Long and written to the parcel with writeLong.
     */
    @DatabaseField(columnName = "assignToUserPropertyId", id = true)
    var assignToUserPropertyId: Long = 0

    @DatabaseField(columnName = "propertyId")
    var propertyId = 0

    @DatabaseField(columnName = "companyUserId")
    var companyUserId = 0

    /**
     * The JSON field "id" maps here, not to the table's primary key assignToUserPropertyId.
     */
    @SerializedName("id")
    @DatabaseField(columnName = "assignedToUserId")
    var assignedToUserId = 0

    @DatabaseField(columnName = "isDisable")
    var isDisable = false

    @DatabaseField(columnName = "includeInMaintenanceRequest")
    var includeInMaintenanceRequest = false

    @DatabaseField(columnName = "includeInInspection")
    var includeInInspection = false


    /**
     * The read order must match writeToParcel: one long, three ints, three strings, then three
     * bytes. A null string from the parcel becomes "".
     */
    constructor(parcel: Parcel) : this() {
        assignToUserPropertyId = parcel.readLong()
        propertyId = parcel.readInt()
        companyUserId = parcel.readInt()
        assignedToUserId = parcel.readInt()
        nameFirst = parcel.readString() ?: ""
        nameLast = parcel.readString() ?: ""
        nameFull = parcel.readString() ?: ""
        // Each boolean travels as one byte, and any nonzero byte reads back as true.
        isDisable = parcel.readByte() != 0.toByte()
        includeInMaintenanceRequest = parcel.readByte() != 0.toByte()
        includeInInspection = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(assignToUserPropertyId)
        parcel.writeInt(propertyId)
        parcel.writeInt(companyUserId)
        parcel.writeInt(assignedToUserId)
        parcel.writeString(nameFirst)
        parcel.writeString(nameLast)
        parcel.writeString(nameFull)
        parcel.writeByte(if (isDisable) 1 else 0)
        parcel.writeByte(if (includeInMaintenanceRequest) 1 else 0)
        parcel.writeByte(if (includeInInspection) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Returns nameFull unless isStringEmpty reports it empty, in which case it returns ""; it
     * never builds a name from nameFirst and nameLast.
     */
    val text: String
        get() = if (!nameFull.isStringEmpty()) {
            nameFull
        } else ""

    /**
     * Android uses this companion to rebuild instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ModelAssignedToUser> {
        override fun createFromParcel(parcel: Parcel): ModelAssignedToUser {
            return ModelAssignedToUser(parcel)
        }

        override fun newArray(size: Int): Array<ModelAssignedToUser?> {
            return arrayOfNulls(size)
        }
    }
}
