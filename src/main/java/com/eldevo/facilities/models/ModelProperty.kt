/*
 * Maps a property row for ORMLite and lets it cross Android component boundaries as a Parcelable,
 * with its name serving as the search text. The stored columns, the in-memory fields and the
 * parcelled fields are different sets. Only the id, name, two flags and preferences survive a
 * parcel round trip; syncType and isIntegrated come back at their defaults. Sync history is
 * reached through the foreign collection that ORMLite fills from PropertySync rows pointing at
 * this property.
 */
package com.eldevo.facilities.models

import android.os.Parcel
import android.os.Parcelable
import com.eldevo.facilities.network.SyncType
import com.eldevo.facilities.screens.search.SearchActivity
import com.j256.ormlite.dao.ForeignCollection
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.field.ForeignCollectionField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "Property")
class ModelProperty() : Parcelable, SearchActivity.SearchCriteria {

    companion object CREATOR : Parcelable.Creator<ModelProperty> {
        override fun createFromParcel(parcel: Parcel): ModelProperty {
            return ModelProperty(parcel)
        }

        override fun newArray(size: Int): Array<ModelProperty?> {
            return arrayOfNulls(size)
        }
    }

    @DatabaseField(columnName = "propertyName")
    var propertyName: String = ""

    /**
     * Primary key, so saving a property with an existing id updates that row instead of adding
     * one.
     */
    @DatabaseField(columnName = "propertyId", id = true)
    var propertyId: Int = 0

    @DatabaseField(columnName = "isCurrentProperty")
    var isCurrentProperty: Boolean = false

    /**
     * Stored as the enum ordinal, so reordering the SyncType constants changes what existing rows
     * mean.
     */
    @DatabaseField(columnName = "syncType", dataType = DataType.ENUM_INTEGER)
    var syncType: SyncType = SyncType.INITIAL

    @DatabaseField(columnName = "isIntegrated")
    var isIntegrated: Boolean = false

    @ForeignCollectionField
    private var foreignCollectionPropertySync: ForeignCollection<ModelPropertySync>? = null

    /**
     * Not a column and not parcelled, so it is false again after every load or parcel.
     */
    var isSelected = false

    @DatabaseField(columnName = "boolIsAccessInspectionManager")
    var boolIsAccessInspectionManager: Boolean = false

    var propertyPreferences: List<ModelPropertyPreference> = emptyList()

    override fun searchString(): String = propertyName

    /**
     * Only DIFFERENTIAL counts as completed; INITIAL or any other state returns false.
     */
    fun isSyncCompleted(): Boolean = syncType == SyncType.DIFFERENTIAL

    fun getForeignCollectionPropertySync(): ForeignCollection<ModelPropertySync>? {
        return foreignCollectionPropertySync
    }

    constructor(parcel: Parcel) : this() {
        propertyId = parcel.readValue(Int::class.java.classLoader) as Int
        propertyName = parcel.readString()!!
        isCurrentProperty = parcel.readByte() != 0.toByte()
        boolIsAccessInspectionManager = parcel.readByte() != 0.toByte()
        propertyPreferences = parcel.createTypedArrayList(ModelPropertyPreference)!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(propertyId)
        parcel.writeString(propertyName)
        parcel.writeByte(if (isCurrentProperty) 1 else 0)
        parcel.writeByte(if (boolIsAccessInspectionManager) 1 else 0)
        parcel.writeTypedList(propertyPreferences)
    }

    override fun describeContents(): Int {
        return 0
    }
}
