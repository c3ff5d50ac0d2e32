/*
 * Holds a notification's title, body, category string and numeric id, plus optional nested
 * ModelNotificationDetails, and flattens them into a Parcel. The Parcel constructor mirrors the
 * field order of writeToParcel. The nested details travel as a Parcelable, so that class's CREATOR
 * rebuilds them.
 */
package com.eldevo.facilities.models.notificationmessage

import android.os.Parcel
import android.os.Parcelable

class ModelNotificationMessage() : Parcelable {

    var title = ""
    var body = ""
    var category = ""
    var notificationId = 0
    var notificationDetail: ModelNotificationDetails? = null

    constructor(parcel: Parcel) : this() {
        // A null string read from the parcel falls back to empty, so these properties stay
        // non-null.
        title = parcel.readString() ?: ""
        body = parcel.readString() ?: ""
        category = parcel.readString() ?: ""
        notificationId = parcel.readInt()
        // Returns null when writeParcelable was given a null detail.
        notificationDetail = parcel.readParcelable(ModelNotificationDetails::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(body)
        parcel.writeString(category)
        parcel.writeInt(notificationId)
        parcel.writeParcelable(notificationDetail, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ModelNotificationMessage> {
        override fun createFromParcel(parcel: Parcel): ModelNotificationMessage {
            return ModelNotificationMessage(parcel)
        }

        override fun newArray(size: Int): Array<ModelNotificationMessage?> {
            return arrayOfNulls(size)
        }
    }
}
