/*
 * Holds one maintenance priority as an ORMLite row of the MaintenancePriorities table, keyed by
 * companyPriorityPropertyId. Gson also fills it, and Android components pass it between each other
 * as a Parcel. searchString returns priorityName for matching in SearchActivity. writeToParcel
 * writes the fields in an order that differs from the declaration order, and the Parcel
 * constructor must mirror that order exactly, or values shift into the wrong fields.
 */
package com.eldevo.facilities.models.workorder.picklist

import android.os.Parcel
import android.os.Parcelable
import com.eldevo.facilities.screens.search.SearchActivity
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "MaintenancePriorities")
class ModelWorkOrderPriority() : Parcelable, SearchActivity.SearchCriteria {

    @DatabaseField(columnName = "priorityName")
    var priorityName: String = ""

    @DatabaseField(columnName = "companyPriorityPropertyId", id = true)
    var companyPriorityPropertyId = 0L

    @DatabaseField(columnName = "propertyId")
    var propertyId = 0

    @DatabaseField(columnName = "companyPriorityId")
    var companyPriorityId = 0

    /**
     * Gson maps the JSON key maintenancePriorityTypeId to this field, which is stored in the
     * priorityTypeId column.
     */
    @SerializedName("maintenancePriorityTypeId")
    @DatabaseField(columnName = "priorityTypeId")
    var priorityTypeId: Int = 0

    @DatabaseField(columnName = "isPublished")
    var isPublished: Boolean = false

    @DatabaseField(columnName = "isDefault")
    var isDefault: Boolean = false

    override fun searchString() = priorityName

    constructor(parcel: Parcel) : this() {
        companyPriorityPropertyId = parcel.readLong()
        propertyId = parcel.readInt()
        companyPriorityId = parcel.readInt()
        priorityTypeId = parcel.readInt()
        priorityName = parcel.readString() ?: ""
        // Each boolean travels as one byte: writeToParcel writes 1 for true and 0 for false, and
        // any nonzero byte reads back as true.
        isPublished = parcel.readByte() != 0.toByte()
        isDefault = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(companyPriorityPropertyId)
        parcel.writeInt(propertyId)
        parcel.writeInt(companyPriorityId)
        parcel.writeInt(priorityTypeId)
        parcel.writeString(priorityName)
        parcel.writeByte(if (isPublished) 1 else 0)
        parcel.writeByte(if (isDefault) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelWorkOrderPriority> {
        override fun createFromParcel(parcel: Parcel): ModelWorkOrderPriority {
            return ModelWorkOrderPriority(parcel)
        }

        override fun newArray(size: Int): Array<ModelWorkOrderPriority?> {
            return arrayOfNulls(size)
        }
    }
}
