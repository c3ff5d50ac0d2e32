/*
 * Holds one maintenance action as an ORMLite row keyed by companyActionId. The same fields can be
 * passed through an Android Parcel, and the object can be copied with clone. The nullable
 * isPublished goes through writeValue and readValue so that null survives the round trip
 * separately from false. The nested Type enum gives three action kinds a numeric typeId each.
 */
package com.eldevo.facilities.models.workorder.picklist

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "MaintenanceAction")
class MaintenanceAction() : Parcelable, Cloneable {
    /**
     * This is the primary key, so createOrUpdate replaces any existing row that has the same
     * companyActionId.
     */
    @DatabaseField(id = true)
    var companyActionId: Int = 0

    @DatabaseField(columnName = "propertyId")
    var propertyId: Int = 0

    @DatabaseField
    var propertyActionId: Int = 0

    @DatabaseField
    var actionTypeId: Int = 0

    @DatabaseField
    var actionName: String = ""

    @DatabaseField
    var orderNum: Int = 0

    @DatabaseField
    var isPublished: Boolean? = null

    /**
     * The read order has to mirror writeToParcel field for field, or every later value shifts.
     */
    constructor(parcel: Parcel) : this() {
        companyActionId = parcel.readInt()
        propertyId = parcel.readInt()
        propertyActionId = parcel.readInt()
        actionTypeId = parcel.readInt()
        // A null string in the parcel becomes an empty actionName.
        actionName = parcel.readString() ?: ""
        orderNum = parcel.readInt()
        isPublished = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(companyActionId)
        parcel.writeInt(propertyId)
        parcel.writeInt(propertyActionId)
        parcel.writeInt(actionTypeId)
        parcel.writeString(actionName)
        parcel.writeInt(orderNum)
        parcel.writeValue(isPublished)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Object.clone makes a shallow field copy. Every field here is a primitive, String or Boolean,
     * so the copy shares no mutable state with the original.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    companion object CREATOR : Parcelable.Creator<MaintenanceAction> {
        override fun createFromParcel(parcel: Parcel): MaintenanceAction {
            return MaintenanceAction(parcel)
        }

        override fun newArray(size: Int): Array<MaintenanceAction?> {
            return arrayOfNulls(size)
        }
    }

    enum class Type(val typeId: Int) {
        REPAIR(4),
        REPLACE(5),
        CLEAN(6)
    }
}
