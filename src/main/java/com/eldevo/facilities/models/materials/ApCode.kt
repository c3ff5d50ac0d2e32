/*
 * ORMLite entity for the ApCode table, keyed by apCodePropertyId, that can also travel between
 * Android components as a Parcelable. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them. apCodeCategoryId, categoryName and modelCategory are never parceled.
 * The first two have no DatabaseField, so they are not stored either. assetType derives a category
 * from the numeric assetTypeId.
 */
package com.eldevo.facilities.models.materials

import android.os.Parcel
import android.os.Parcelable

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "ApCode")
class ApCode : Parcelable {

    @DatabaseField(columnName = "apCodePropertyId", id = true)
    var apCodePropertyId: Long = 0

    @DatabaseField(columnName = "apCodeId")
    var apCodeId: Int = 0

    @DatabaseField(columnName = "apCodeName")
    var apCodeName: String = ""

    /**
     * Has no DatabaseField annotation, so it is neither persisted nor parceled.
     */
    var apCodeCategoryId: Int = 0

    @DatabaseField(columnName = "assetTypeId")
    var assetTypeId: Int = 0

    @DatabaseField(columnName = "glAccountNumber")
    var glAccountNumber: Int = 0

    @DatabaseField(columnName = "isDisabled")
    var isDisabled: Boolean? = null

    @DatabaseField(columnName = "itemNumber")
    var itemNumber: Int = 0

    @DatabaseField(columnName = "propertyId")
    var propertyId: Int = 0

    @DatabaseField(columnName = "itemGlAccountId")
    var itemGlAccountId: Int = 0

    var categoryName: String = ""

    /**
     * Holds a reference to the category row through the objMaterialCategoryId column.
     * foreignAutoRefresh makes ORMLite load the full category whenever an ApCode is queried.
     */
    @DatabaseField(columnName = "objMaterialCategoryId", foreign = true, foreignAutoRefresh = true)
    var modelCategory: MaterialCategory? = null

    val assetType: AssetType
        get() {
            // For example, 3 or 6 gives INVENTORY, while 4 and any other unlisted id fall through
            // to NONE.
            when (assetTypeId) {
                1, 2 -> return AssetType.FIXED_ASSET
                3, 6 -> return AssetType.INVENTORY
                5 -> return AssetType.SERVICE
                0 -> return AssetType.NONE
                else -> return AssetType.NONE
            }
        }

    constructor() {
        // Leaving default constructor empty
    }

    /**
     * Reads values in the same order as writeToParcel. A null name string becomes "".
     */
    constructor(parcel: Parcel) {
        apCodePropertyId = parcel.readLong()
        apCodeId = parcel.readInt()
        apCodeName = parcel.readString() ?: ""
        itemNumber = parcel.readInt()
        assetTypeId = parcel.readInt()
        // readValue returns null when null was written, so isDisabled keeps its three states:
        // true, false and unset.
        isDisabled = parcel.readValue(Boolean::class.java.getClassLoader()) as? Boolean
        propertyId = parcel.readInt()
        glAccountNumber = parcel.readInt()
        itemGlAccountId = parcel.readInt()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(apCodePropertyId)
        parcel.writeInt(apCodeId)
        parcel.writeString(apCodeName)
        parcel.writeInt(itemNumber)
        parcel.writeInt(assetTypeId)
        parcel.writeValue(isDisabled)
        parcel.writeInt(propertyId)
        parcel.writeInt(glAccountNumber)
        parcel.writeInt(itemGlAccountId)
    }

    /**
     * Tests the argument, not this object's field. It uses the same ids, 1 and 2, that assetType
     * maps to FIXED_ASSET.
     */
    fun isFixedAsset(assetTypeId: Int): Boolean = assetTypeId == 1 || assetTypeId == 2

    /**
     * The companion is named CREATOR so that Android finds the Parcelable creator it needs to
     * rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<ApCode> {
        override fun createFromParcel(parcel: Parcel): ApCode {
            return ApCode(parcel)
        }

        override fun newArray(size: Int): Array<ApCode?> {
            return arrayOfNulls(size)
        }
    }
}
