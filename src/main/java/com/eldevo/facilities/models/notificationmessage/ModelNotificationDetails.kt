/*
 * Carries the four integer ids attached to a notification and moves them across Android Parcel
 * boundaries. The Parcel constructor reads the ints in the same order that writeToParcel writes
 * them, and CREATOR is the entry point the platform uses to rebuild instances and arrays.
 */
package com.eldevo.facilities.models.notificationmessage

import android.os.Parcel
import android.os.Parcelable

class ModelNotificationDetails() : Parcelable {

    var propertyId = 0
    var maintenanceRequestId = 0
    var inspectionId = 0
    var parentMaintenanceRequestId = 0

    /**
     * The reads must match the write order in writeToParcel exactly. All four values are ints, so
     * swapping two lines would silently swap ids rather than fail.
     */
    constructor(parcel: Parcel) : this() {
        propertyId = parcel.readInt()
        maintenanceRequestId = parcel.readInt()
        inspectionId = parcel.readInt()
        parentMaintenanceRequestId = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(propertyId)
        parcel.writeInt(maintenanceRequestId)
        parcel.writeInt(inspectionId)
        parcel.writeInt(parentMaintenanceRequestId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelNotificationDetails> {
        override fun createFromParcel(parcel: Parcel): ModelNotificationDetails {
            return ModelNotificationDetails(parcel)
        }

        override fun newArray(size: Int): Array<ModelNotificationDetails?> {
            return arrayOfNulls(size)
        }
    }
}
