/*
 * Wraps one image url, which is parceled with a single writeString call and read back with
 * readString, so null survives the round trip.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class ImageUrl(
        //图片url
        var url: String?
)  : Parcelable, java.io.Serializable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ImageUrl> {
        override fun createFromParcel(parcel: Parcel): ImageUrl {
            // Consumes only that one string, leaving the parcel at the next list element.
            return ImageUrl(parcel.readString())
        }

        override fun newArray(size: Int): Array<ImageUrl?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageUrl> = Creator()
    }
}
