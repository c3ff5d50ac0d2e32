/*
 * Models one material line on a work order, stored as a row in an ORMLite table and passed between
 * Android components as a Parcelable. The primary constructor's defaults build a fresh entry, and
 * `userId` is filled from `getLoggedInUserId` each time an instance is created without one.
 * `writeToParcel` and the `Parcel` constructor must handle the same fields in the same order and
 * types, and `CREATOR` rebuilds instances through that constructor. The column-name constants in
 * the companion feed the table and field annotations.
 */
package com.eldevo.facilities.models.materials

import android.os.Parcel
import android.os.Parcelable
import com.eldevo.facilities.models.workorder.maintenancerequests.ModelWorkOrder
import com.eldevo.facilities.utils.getLoggedInUserId
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * `materialId` is the row id and defaults to -1. Because `workOrder` is a foreign field with
 * `foreignAutoRefresh`, ORMLite loads the referenced work order whenever this row is read.
 */
@DatabaseTable(tableName = ModelWorkOrdersMaterial.TABLE_WORK_ORDER_MATERIALS)
data class ModelWorkOrdersMaterial(
    @DatabaseField(columnName = TABLE_WORK_ORDER_MATERIALS_COLUMN_MATERIAL_ID, id = true) var materialId: Int = -1,

    @DatabaseField(
        columnName = TABLE_WORK_ORDER_MATERIALS_COLUMN_OBJ_MAINTENANCE_REQUEST,
        foreign = true,
        foreignAutoRefresh = true
    )
    var workOrder: ModelWorkOrder? = null,

    @DatabaseField(columnName = TABLE_WORK_ORDER_MATERIALS_COLUMN_PROPERTY_ID)
    var propertyId: Int = -1,

    @DatabaseField(columnName = TABLE_WORK_ORDER_MATERIALS_COLUMN_USER_ID)
    var userId: Int = getLoggedInUserId(),

    @DatabaseField(columnName = TABLE_WORK_ORDER_MATERIALS_COLUMN_IS_USE_AP_CODE)
    var isUseApCode: Boolean = false,

    @DatabaseField(columnName = TABLE_WORK_ORDER_MATERIALS_COLUMN_AP_CODE_ID)
    var apCodeId: Int = 0,

    @DatabaseField(columnName = TABLE_WORK_ORDER_MATERIALS_COLUMN_ASSET_LOCATION_ID)
    var assetLocationId: Int = 0,

    @DatabaseField(columnName = TABLE_WORK_ORDER_MATERIALS_COLUMN_SERIAL_NUMBER)
    var serialNumber: String = "",

    @DatabaseField(columnName = TABLE_WORK_ORDER_MATERIALS_COLUMN_MATERIAL_NAME)
    var material: String = "",

    @DatabaseField(columnName = TABLE_WORK_ORDER_MATERIALS_COLUMN_MATERIAL_QUANTITY)
    var quantity: String = "",

    @DatabaseField(columnName = TABLE_WORK_ORDER_MATERIALS_COLUMN_MATERIAL_POSTED_ON_TIME_IN_MILLS)
    var postedOn: Long = 0L,

    @DatabaseField(columnName = TABLE_WORK_ORDER_MATERIALS_COLUMN_IS_POST_LINK)
    var isPostLink: Boolean = false,

    @DatabaseField(columnName = TABLE_WORK_ORDER_MATERIALS_COLUMN_IS_POST_LINK_DISABLED)
    var isPostLinkDisabled: Boolean = false,

    @DatabaseField(columnName = TABLE_WORK_ORDER_MATERIALS_COLUMN_IS_CREATE_LINK_VISIBLE)
    var isCreateLinkVisible: Boolean = false,

    @SerializedName(TABLE_WORK_ORDER_MATERIALS_COLUMN_PURCHASE_ORDER)
    @DatabaseField(columnName = TABLE_WORK_ORDER_MATERIALS_COLUMN_PURCHASE_ORDER)
    var purchaseOrder: String? = ""
) : Parcelable {

    // Reads values in exactly the order `writeToParcel` wrote them. Each Boolean comes back from
    // one byte, where any nonzero value means true; for example, `isPostLink` written as 1 reads
    // back as true. Null strings fall back to "" for the non-null fields. `purchaseOrder` is
    // nullable, so it is kept as read.
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readParcelable(ModelWorkOrder::class.java.classLoader),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readString()
    )

    // Resets only the quantity, timing, serial and code/location fields to their defaults. It
    // leaves `materialId`, `workOrder`, `propertyId`, `userId`, `material`, the link flags and
    // `purchaseOrder` untouched.
    fun clear() {
        apCodeId = 0
        assetLocationId = 0
        quantity = ""
        postedOn = 0L
        serialNumber = ""
    }

    // Any field added here must also be read at the same position in the `Parcel` constructor, or
    // every later value is read from the wrong slot. A null `workOrder` is written as null and
    // reads back as null.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(materialId)
        parcel.writeParcelable(workOrder, flags)
        parcel.writeInt(propertyId)
        parcel.writeInt(userId)
        parcel.writeByte(if (isUseApCode) 1 else 0)
        parcel.writeInt(apCodeId)
        parcel.writeInt(assetLocationId)
        parcel.writeString(serialNumber)
        parcel.writeString(material)
        parcel.writeString(quantity)
        parcel.writeLong(postedOn)
        parcel.writeByte(if (isPostLink) 1 else 0)
        parcel.writeByte(if (isPostLinkDisabled) 1 else 0)
        parcel.writeByte(if (isCreateLinkVisible) 1 else 0)
        parcel.writeString(purchaseOrder)
    }

    // Returns 0 because none of the written values is a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Named `CREATOR` because Android's Parcelable lookup expects a static field with that name.
    companion object CREATOR : Parcelable.Creator<ModelWorkOrdersMaterial> {

        const val TABLE_WORK_ORDER_MATERIALS = "WorkOrderMaterials"
        const val TABLE_WORK_ORDER_MATERIALS_COLUMN_MATERIAL_ID = "materialId"
        const val TABLE_WORK_ORDER_MATERIALS_COLUMN_OBJ_MAINTENANCE_REQUEST = "objMaintenanceRequest"
        const val TABLE_WORK_ORDER_MATERIALS_COLUMN_PROPERTY_ID = "propertyId"
        const val TABLE_WORK_ORDER_MATERIALS_COLUMN_USER_ID = "userId"
        const val TABLE_WORK_ORDER_MATERIALS_COLUMN_IS_USE_AP_CODE = "isUseApCode"
        const val TABLE_WORK_ORDER_MATERIALS_COLUMN_AP_CODE_ID = "apCodeId"
        const val TABLE_WORK_ORDER_MATERIALS_COLUMN_ASSET_LOCATION_ID = "assetLocationId"
        const val TABLE_WORK_ORDER_MATERIALS_COLUMN_SERIAL_NUMBER = "serialNumber"
        const val TABLE_WORK_ORDER_MATERIALS_COLUMN_MATERIAL_NAME = "materialName"
        const val TABLE_WORK_ORDER_MATERIALS_COLUMN_MATERIAL_QUANTITY = "materialQuantity"
        const val TABLE_WORK_ORDER_MATERIALS_COLUMN_MATERIAL_POSTED_ON_TIME_IN_MILLS = "materialPostedTimeInMills"
        const val TABLE_WORK_ORDER_MATERIALS_COLUMN_IS_POST_LINK = "isPostLink"
        const val TABLE_WORK_ORDER_MATERIALS_COLUMN_IS_POST_LINK_DISABLED = "isPostLinkDisabled"
        const val TABLE_WORK_ORDER_MATERIALS_COLUMN_IS_CREATE_LINK_VISIBLE = "isCreateLinkVisible"
        /**
         * `"po"` is the column name and also the JSON key for `purchaseOrder`, so changing it
         * affects both storage and parsing.
         */
        const val TABLE_WORK_ORDER_MATERIALS_COLUMN_PURCHASE_ORDER = "po"

        override fun createFromParcel(parcel: Parcel): ModelWorkOrdersMaterial {
            return ModelWorkOrdersMaterial(parcel)
        }

        /**
         * Returns an array of nulls with length `size`, which the framework then fills; a `size`
         * of 0 yields an empty array.
         */
        override fun newArray(size: Int): Array<ModelWorkOrdersMaterial?> {
            return arrayOfNulls(size)
        }
    }
}
