/*
 * Maps one row of the propertyBuildingData table through ORMLite and also lets a building travel
 * between Android components as a Parcelable. Only id, buildingId, propertyId and buildingName are
 * stored in the table and written to the parcel. propertyName, isSelected and isHeader exist only
 * in memory and come back at their defaults after a parcel round trip.
 */
package com.eldevo.facilities.models.workorder.picklist

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "propertyBuildingData")
class Building() : Parcelable {
    /**
     * String key built by BuildingDao from buildingId then propertyId, joined with "_".
     */
    @DatabaseField(id = true)
    var id: String = ""

    @DatabaseField(columnName = "buildingName") var buildingName: String = ""
    /**
     * Not a database column. BuildingDao.fetchAllPropertyBuildingsWithPropartyName fills it after
     * loading.
     */
    var propertyName: String = ""
    var isSelected: Boolean = false
    var isHeader: Boolean = false

    @DatabaseField(columnName = "buildingId") var buildingId: Long = 0
    @DatabaseField(columnName = "propertyId") var propertyId: Int = 0

    /**
     * Fields must be read in exactly the order writeToParcel writes them: id, buildingId,
     * propertyId, buildingName.
     */
    constructor(parcel: Parcel) : this() {
        id = "${parcel.readString()}"
        buildingId = parcel.readLong()
        propertyId = parcel.readInt()
        buildingName = "${parcel.readString()}"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeLong(buildingId)
        parcel.writeInt(propertyId)
        parcel.writeString(buildingName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Building> {
        override fun createFromParcel(parcel: Parcel): Building {
            return Building(parcel)
        }

        override fun newArray(size: Int): Array<Building?> {
            return arrayOfNulls(size)
        }
    }


}
