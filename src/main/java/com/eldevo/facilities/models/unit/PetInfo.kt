/*
 * Holds one pet's record, stored as a row of the PetInfo table and passed between Android
 * components as a Parcelable. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them: id, customerId, propertyId, name, type, breed, weight. The composite
 * key idCustomerIdPropertyId is not written to the parcel, so a parceled copy comes back with it
 * empty until the DAO rebuilds it.
 */
package com.eldevo.facilities.models.unit

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "PetInfo")
class PetInfo() : Parcelable {
    /**
     * Primary key, set by PetInfoDao from id, customerId and propertyId just before saving.
     */
    @DatabaseField(columnName = "idcustomerPropertyId", id = true)
    var idCustomerIdPropertyId = ""

    @DatabaseField(columnName = "id")
    var id: Int = 0

    @DatabaseField(columnName = "propertyId")
    var propertyId: Int = 0

    @DatabaseField(columnName = "customerId")
    var customerId: Int = 0

    @DatabaseField(columnName = "name")
    var name = ""

    @DatabaseField(columnName = "type")
    var type = ""

    @DatabaseField(columnName = "breed")
    var breed: String? = ""

    @DatabaseField(columnName = "weight")
    var weight: Int = 0

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        customerId = parcel.readInt()
        propertyId = parcel.readInt()
        // A null name or type is read back as the text "null", while a null breed stays null.
        name = parcel.readString() ?: "null"
        type = parcel.readString() ?: "null"
        breed = parcel.readString()
        weight = parcel.readInt()
    }

    fun getAdapterData(): String {
        val weightString = if (weight != 0) "${weight.toString()}lbs" else ""
        // Suffix in the form " - 5lbs Poodle"; empty when neither weight nor breed is known
        var infoString = " - $weightString ${breed ?: ""}"
        // The threshold drops the bare dash: weight 0 and no breed trims to "-" (length 1) and
        // returns "", while weight 5 trims to "- 5lbs" (length 6) and is kept.
        return if (infoString.trim().length > 3) infoString else ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(customerId)
        parcel.writeInt(propertyId)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(breed)
        parcel.writeInt(weight)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PetInfo> {
        override fun createFromParcel(parcel: Parcel): PetInfo {
            return PetInfo(parcel)
        }

        override fun newArray(size: Int): Array<PetInfo?> {
            return arrayOfNulls(size)
        }
    }
}
