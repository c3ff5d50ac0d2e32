/*
 * Stores one preference/value pair of a property under a generated id. It is linked by a plain
 * propertyId column, not an ORMLite foreign field. ModelProperty reads and writes lists of these
 * through CREATOR when it is parcelled.
 */
package com.eldevo.facilities.models

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "PropertyPreferences")
class ModelPropertyPreference() : Parcelable {

    @DatabaseField(columnName = "value")
    var value: String = ""

    @DatabaseField(columnName = "preference")
    var preference: String = ""

    /**
     * Generated on insert, so a new object holds 0 until it is created in the table.
     */
    @DatabaseField(generatedId = true)
    var id: Int = 0

    @DatabaseField(columnName = "propertyId")
    var propertyId: Int = 0

    /**
     * The read order must mirror writeToParcel exactly: id, preference, value, propertyId.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        preference = parcel.readString()!!
        value = parcel.readString()!!
        propertyId = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(preference)
        parcel.writeString(value)
        parcel.writeInt(propertyId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelPropertyPreference> {
        override fun createFromParcel(parcel: Parcel): ModelPropertyPreference {
            return ModelPropertyPreference(parcel)
        }

        override fun newArray(size: Int): Array<ModelPropertyPreference?> {
            return arrayOfNulls(size)
        }
    }
}
