/*
 * Holds one inspection status per property as a database row, read from JSON by statusId and
 * statusName, and passed between Android components as a Parcel.
 */
package com.eldevo.facilities.models.inspections

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "InspectionStatuses")
class InspectionStatuses() : Parcelable {

    @DatabaseField(generatedId = true)
    var id = 0

    @DatabaseField(columnName = "propertyId")
    var propertyId = 0

    @SerializedName("statusName")
    @DatabaseField(columnName = "statusName")
    var statusName = ""

    @SerializedName("statusId")
    @DatabaseField(columnName = "statusId")
    var statusId = 0

    /**
     * Reads fields in the order writeToParcel writes them, statusId then statusName; id and
     * propertyId are not parcelled and stay 0.
     */
    constructor(parcel: Parcel) : this() {
        statusId = parcel.readInt()
        statusName = parcel.readString().toString()
    }

    override fun describeContents(): Int {
        return 0

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(statusId)
        parcel.writeString(statusName)
    }

    /**
     * Named CREATOR so Android finds it as the static creator field when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<InspectionStatuses> {
        override fun createFromParcel(parcel: Parcel): InspectionStatuses {
            return InspectionStatuses(parcel)
        }

        override fun newArray(size: Int): Array<InspectionStatuses?> {
            return arrayOfNulls(size)
        }
    }

}
