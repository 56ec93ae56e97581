/*
 * Parcels one video address with an optional expiry value: url is written first, then a presence
 * flag and expires, and CREATOR reads them back in the same order.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class VideoUrl(
        var url : String?,
        var expires : Int?

) : Parcelable {
    private constructor(source: Parcel) : this(
            source.readString(),
            (if (source.readInt() == 0) null else source.readInt())
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(url)
        // When expires is null only the 0 flag is written, so the constructor reads no second int;
        // expires 3600 is written as 1, then 3600.
        if (expires != null) {
            writeInt(1)
            writeInt(expires!!)
        } else {
            writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoUrl> = object : Parcelable.Creator<VideoUrl> {
            override fun createFromParcel(source: Parcel): VideoUrl = VideoUrl(source)
            override fun newArray(size: Int): Array<VideoUrl?> = arrayOfNulls(size)
        }
    }
}
