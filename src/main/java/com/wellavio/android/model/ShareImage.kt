/*
 * Lets an is_video flag and an icon string travel between Android components as a Parcelable. The
 * secondary constructor must read fields in the same order writeToParcel writes them.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class ShareImage(
    var is_video: Int?,
    var icon: String?): Parcelable {
    /**
     * A leading zero means is_video was null, and no second int is read; any other value is
     * followed by the stored int.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Presence flag 1 followed by the value, or a single 0 when absent
        parcel.writeInt(is_video?.let { res -> parcel.writeInt(1); res } ?: 0)
        parcel.writeString(icon)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the static CREATOR field when rebuilding a ShareImage from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ShareImage> {
        override fun createFromParcel(parcel: Parcel): ShareImage {
            return ShareImage(parcel)
        }

        override fun newArray(size: Int): Array<ShareImage?> {
            return arrayOfNulls(size)
        }
    }
}
