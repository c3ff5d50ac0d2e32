/*
 * Represents one maintenance status as an ORMLite row of MaintenanceStatuses, keyed by
 * companyStatusPropertyId. Gson fills it, and Android components pass it between each other as a
 * Parcel. Unlike the other picklist models here, it does not implement
 * SearchActivity.SearchCriteria and exposes its name through text instead. Derived properties
 * classify a status by statusTypeId, and the Parcel constructor reads the fields in the same order
 * that writeToParcel writes them.
 */
package com.eldevo.facilities.models.workorder.picklist

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "MaintenanceStatuses")
class ModelWorkOrderStatus() : Parcelable {

    @DatabaseField(columnName = "statusName")
    var statusName: String = ""

    @DatabaseField(columnName = "companyStatusPropertyId", id = true)
    var companyStatusPropertyId = 0L

    @SerializedName("propertyId")
    @DatabaseField(columnName = "propertyId")
    var propertyId = 0

    @DatabaseField(columnName = "companyStatusId")
    var companyStatusId = 0

    /**
     * Gson and the database both use the key maintenanceStatusTypeId for this value, even though
     * the property is named statusTypeId.
     */
    @SerializedName("maintenanceStatusTypeId")
    @DatabaseField(columnName = "maintenanceStatusTypeId")
    var statusTypeId: Int = 0

    @DatabaseField(columnName = "isPublished")
    var isPublished: Boolean = false

    @DatabaseField(columnName = "isDefault")
    var isDefault: Boolean = false

    @DatabaseField(columnName = "isDefaultClosed")
    var isDefaultClosed: Boolean = false

    @DatabaseField(columnName = "orderNum")
    var orderNum: Int = 0

    /**
     * This flag lives only in memory: it is neither a database column nor written to the Parcel,
     * so it resets to false after loading or unparceling.
     */
    var isSelected: Boolean = false

    val text: String
        get() {
            return statusName
        }

    constructor(parcel: Parcel) : this() {
        companyStatusPropertyId = parcel.readLong()
        propertyId = parcel.readInt()
        companyStatusId = parcel.readInt()
        statusTypeId = parcel.readInt()
        statusName = parcel.readString() ?: ""
        isPublished = parcel.readByte() != 0.toByte()
        isDefault = parcel.readByte() != 0.toByte()
        isDefaultClosed = parcel.readByte() != 0.toByte()
        orderNum = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(companyStatusPropertyId)
        parcel.writeInt(propertyId)
        parcel.writeInt(companyStatusId)
        parcel.writeInt(statusTypeId)
        parcel.writeString(statusName)
        parcel.writeByte(if (isPublished) 1 else 0)
        parcel.writeByte(if (isDefault) 1 else 0)
        parcel.writeByte(if (isDefaultClosed) 1 else 0)
        parcel.writeInt(orderNum)
    }

    /**
     * Each check looks at statusTypeId alone. For example, a type of 4 makes isStatusCompleted
     * false but makes isStatusCancelled and isStatusCompletedOrCanceled true. Any type other than
     * 3 or 4 makes all three false.
     */
    val isStatusCompleted get() = statusTypeId == 3
    val isStatusCancelled get() = statusTypeId == 4
    val isStatusCompletedOrCanceled get() = statusTypeId == 3 || statusTypeId == 4

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelWorkOrderStatus> {
        override fun createFromParcel(parcel: Parcel): ModelWorkOrderStatus {
            return ModelWorkOrderStatus(parcel)
        }

        override fun newArray(size: Int): Array<ModelWorkOrderStatus?> {
            return arrayOfNulls(size)
        }
    }
}
