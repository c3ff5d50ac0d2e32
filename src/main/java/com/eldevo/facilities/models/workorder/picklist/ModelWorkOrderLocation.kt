/*
 * Describes one maintenance location as an ORMLite row in the MaintenanceLocations table, keyed by
 * companyLocationPropertyId. Gson also fills it from JSON, and Android components pass it to each
 * other as a Parcel. searchString exposes locationName so SearchActivity can match entries by it.
 * The Parcel constructor must read the fields in exactly the order that writeToParcel writes them,
 * which differs from the declaration order.
 */
package com.eldevo.facilities.models.workorder.picklist

import android.os.Parcel
import android.os.Parcelable
import com.eldevo.facilities.screens.search.SearchActivity
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "MaintenanceLocations")
class ModelWorkOrderLocation() : Parcelable, SearchActivity.SearchCriteria {

    @DatabaseField(columnName = "locationName")
    var locationName: String = ""

    @DatabaseField(columnName = "companyLocationPropertyId", id = true)
    var companyLocationPropertyId = 0L

    @DatabaseField(columnName = "propertyId")
    var propertyId = 0

    @DatabaseField(columnName = "companyLocationId")
    var companyLocationId = 0

    @DatabaseField(columnName = "isPublished")
    var isPublished: Boolean = false

    /**
     * Gson reads this value from the JSON key maintenanceLocationTypeId, while the database column
     * is named locationTypeId.
     */
    @SerializedName("maintenanceLocationTypeId")
    @DatabaseField(columnName = "locationTypeId")
    var locationTypeId: Int = 0

    /**
     * This is neither persisted nor parceled: it has no DatabaseField annotation and writeToParcel
     * skips it, so it is null after reading from the table or from a Parcel.
     */
    var problemList: Array<kotlin.Int>? = null

    @DatabaseField(columnName = "isDefault")
    var isDefault: Boolean = false

    override fun searchString() = locationName

    constructor(parcel: Parcel) : this() {
        companyLocationPropertyId = parcel.readLong()
        propertyId = parcel.readInt()
        companyLocationId = parcel.readInt()
        // A null string from the Parcel falls back to an empty name, which keeps locationName
        // non-null.
        locationName = parcel.readString() ?: ""
        isPublished = parcel.readByte() != 0.toByte()
        locationTypeId = parcel.readInt()
        isDefault = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(companyLocationPropertyId)
        parcel.writeInt(propertyId)
        parcel.writeInt(companyLocationId)
        parcel.writeString(locationName)
        parcel.writeByte(if (isPublished) 1 else 0)
        parcel.writeInt(locationTypeId)
        parcel.writeByte(if (isDefault) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelWorkOrderLocation> {
        override fun createFromParcel(parcel: Parcel): ModelWorkOrderLocation {
            return ModelWorkOrderLocation(parcel)
        }

        override fun newArray(size: Int): Array<ModelWorkOrderLocation?> {
            return arrayOfNulls(size)
        }
    }
}
