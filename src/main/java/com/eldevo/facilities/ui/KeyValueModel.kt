/*
 * Holds an id and name pair that can pass through a Parcel, for example inside an Intent or a
 * Bundle.
 */
package com.eldevo.facilities.ui

import android.os.Parcel
import android.os.Parcelable

data class KeyValueModel(
    var id: Int, var name: String
) : Parcelable {
    /**
     * Reads in the same order that writeToParcel writes, int then string; a null string becomes
     * the text "null".
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString().toString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<KeyValueModel> {
        override fun createFromParcel(parcel: Parcel): KeyValueModel {
            return KeyValueModel(parcel)
        }

        override fun newArray(size: Int): Array<KeyValueModel?> {
            return arrayOfNulls(size)
        }
    }
}
