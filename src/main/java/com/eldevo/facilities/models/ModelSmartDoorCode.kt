/*
 * Describes a smart door lock device that Gson fills from JSON and ORMLite stores, linked to a
 * unit and a property. Gson maps deviceId, deviceName and the lock state. The key
 * deviceIdPropertyId, status and the two foreign links have no JSON mapping. Parcelling carries
 * the ids, name, status and the nested unit and property, but not the lock state.
 */
package com.eldevo.facilities.models

import android.os.Parcel
import android.os.Parcelable
import com.eldevo.facilities.models.unit.ModelUnits
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "SmartDoorCode")
class ModelSmartDoorCode() : Parcelable {

    @SerializedName("device_id")
    @DatabaseField(columnName = "device_id")
    var deviceId: Long = 0

    @DatabaseField(columnName = "status")
    var status: String = ""

    @SerializedName("device_name")
    @DatabaseField(columnName = "device_name")
    var deviceName: String = ""

    /**
     * Primary key; saving another code with the same value replaces the stored row.
     */
    @DatabaseField(columnName = "deviceIdPropertyId", id = true)
    var deviceIdPropertyId: Long = 0

    @SerializedName("state")
    var modelState: DoorLockState? = null

    /**
     * Without foreignAutoRefresh, a queried row fills in only the id of the linked unit and
     * property.
     */
    @DatabaseField(columnName = "objUnitInfo", foreign = true)
    var modelUnits: ModelUnits? = null

    @DatabaseField(columnName = "objProperty", foreign = true)
    var modelProperty: ModelProperty? = null

    /**
     * Reads in the same order as writeToParcel; null strings fall back to empty.
     */
    constructor(parcel: Parcel) : this() {
        deviceIdPropertyId = parcel.readLong()
        deviceId = parcel.readLong()
        deviceName = parcel.readString() ?: ""
        modelUnits = parcel.readParcelable(ModelUnits::class.java.classLoader)
        modelProperty = parcel.readParcelable(ModelProperty::class.java.classLoader)
        status = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(deviceIdPropertyId)
        parcel.writeLong(deviceId)
        parcel.writeString(deviceName)
        parcel.writeParcelable(modelUnits, flags)
        parcel.writeParcelable(modelProperty, flags)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelSmartDoorCode> {
        override fun createFromParcel(parcel: Parcel): ModelSmartDoorCode {
            return ModelSmartDoorCode(parcel)
        }

        override fun newArray(size: Int): Array<ModelSmartDoorCode?> {
            return arrayOfNulls(size)
        }
    }
}
