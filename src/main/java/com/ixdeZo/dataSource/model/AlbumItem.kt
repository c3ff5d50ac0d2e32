package com.ixdeZo.dataSource.model

import android.os.Parcel
import android.os.Parcelable

/**
 * albumType 0 is all images, 1 is Recents, 2 is a device bucket and -1 a header row of the album
 * list. imageLocation is the path of the image shown as the album's cover.
 */
data class AlbumItem(
    var name: String, var albumType: Int, var bucketId: String, var imageLocation: String
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.readString().toString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(albumType)
        parcel.writeString(bucketId)
        parcel.writeString(imageLocation)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AlbumItem> {
        override fun createFromParcel(parcel: Parcel): AlbumItem {
            return AlbumItem(parcel)
        }

        override fun newArray(size: Int): Array<AlbumItem?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * AlbumList gives rows of type -1 the header layout, so this must be true exactly for those rows.
 */
val AlbumItem.isHeader: Boolean
    get() = albumType == -1
