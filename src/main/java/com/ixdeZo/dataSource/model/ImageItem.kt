/*
 * Holds one image of the picker grid and carries it through a Parcel, as when PickerViewModel
 * keeps its loaded images in saved state across recreation.
 */
package com.ixdeZo.dataSource.model

import android.os.Parcel
import android.os.Parcelable

/**
 * selected is 0 for an image that is not picked and positive for a picked one.
 */
data class ImageItem(
    var imagePath: String, var source: ImageSource, var selected: Int
) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them; source comes back through its enum
     * name, so valueOf throws on a name that isn't an ImageSource constant.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        ImageSource.valueOf(parcel.readString().toString()),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imagePath)
        parcel.writeString(source.name)
        parcel.writeInt(selected)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageItem> {
        override fun createFromParcel(parcel: Parcel): ImageItem {
            return ImageItem(parcel)
        }

        override fun newArray(size: Int): Array<ImageItem?> {
            return arrayOfNulls(size)
        }
    }
}
