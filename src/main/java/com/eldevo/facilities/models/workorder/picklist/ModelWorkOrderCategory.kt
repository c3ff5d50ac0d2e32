/*
 * Maps a maintenance category row through ORMLite and parcels its stored fields. It also supplies
 * categoryName as the text that SearchActivity searches on. Equality and hashing use
 * companyCategoryId alone, so two instances with the same id, for example 7 and 7 with different
 * names, count as equal in sets and maps. problemList is neither stored nor parceled.
 */
package com.eldevo.facilities.models.workorder.picklist

import android.os.Parcel
import android.os.Parcelable
import com.eldevo.facilities.screens.search.SearchActivity
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "MaintenanceCategories")
class ModelWorkOrderCategory() : Parcelable, SearchActivity.SearchCriteria {

    @DatabaseField(columnName = "companyCategoryId", id = true) var companyCategoryId: Int = 0
    /**
     * Nullable, so it is parceled with writeValue and readValue, which keep null separate from 0.
     */
    @DatabaseField(columnName = "propertyId") var propertyId: Int? = 0
    @DatabaseField(columnName = "categoryName") var categoryName: String = ""
    @DatabaseField(columnName = "isPublished") var isPublished: Boolean = false

    /**
     * Exists only in memory and is null after loading from the database or a parcel.
     */
    var problemList: Array<Int?>? = null


    constructor(parcel: Parcel) : this() {
        companyCategoryId = parcel.readInt()
        propertyId = parcel.readValue(Int::class.java.classLoader) as? Int
        categoryName = parcel.readString() ?: ""
        // The boolean travels as one byte, with 1 for true and 0 for false, matching
        // writeToParcel.
        isPublished = parcel.readByte() != 0.toByte()

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(companyCategoryId)
        parcel.writeValue(propertyId)
        parcel.writeString(categoryName)
        parcel.writeByte(if (isPublished) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelWorkOrderCategory> {
        override fun createFromParcel(parcel: Parcel): ModelWorkOrderCategory {
            return ModelWorkOrderCategory(parcel)
        }

        override fun newArray(size: Int): Array<ModelWorkOrderCategory?> {
            return arrayOfNulls(size)
        }
    }

    override fun searchString(): String {
        return categoryName
    }

    /**
     * Uses the same single field as equals, so objects that are equal always hash the same.
     */
    override fun hashCode(): Int {
        return companyCategoryId
    }

    override fun equals(other: Any?): Boolean {
        // Returns false for null and for non-category objects, because the safe cast yields null
        // and null never equals an Int.
        return (other as? ModelWorkOrderCategory)?.companyCategoryId == this.companyCategoryId
    }
}
