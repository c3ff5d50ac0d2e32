/*
 * Maps one maintenance template row through ORMLite, reads propertyId from JSON with Gson, and
 * passes the template through an Android Parcel. Only maintenanceTemplateId, propertyId and
 * templateName are parceled. The database-generated id is not parceled, so an unparceled template
 * has id 0.
 */
package com.eldevo.facilities.models.workorder.picklist

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "MaintenanceTemplates")
class MaintenanceTemplates() : Parcelable {

    /**
     * Assigned by the database on insert, not taken from the source data.
     */
    @DatabaseField(generatedId = true) var id: Int = 0
    /**
     * Stored under the column statusName even though the property is templateName.
     */
    @DatabaseField(columnName = "statusName") var templateName: String = ""
    @DatabaseField(columnName = "maintenanceTemplateId") var maintenanceTemplateId: Long = 0
    @SerializedName("propertyId") @DatabaseField(columnName = "propertyId") var propertyId: Int = 0

    /**
     * Reads maintenanceTemplateId, then propertyId, then templateName, the same order
     * writeToParcel uses.
     */
    constructor(parcel: Parcel) : this() {
        maintenanceTemplateId = parcel.readLong()
        propertyId = parcel.readInt()
        templateName = "${parcel.readString()}"
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(maintenanceTemplateId)
        parcel.writeInt(propertyId)
        parcel.writeString(templateName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MaintenanceTemplates> {
        override fun createFromParcel(parcel: Parcel): MaintenanceTemplates {
            return MaintenanceTemplates(parcel)
        }

        override fun newArray(size: Int): Array<MaintenanceTemplates?> {
            return arrayOfNulls(size)
        }
    }


}
