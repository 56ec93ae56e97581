/*
 * Stores a rectangle as left, top, width and height doubles, and lets it travel through an Android
 * Parcel.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class FocusPoint(var left: Double, var top: Double, var width: Double, var height: Double) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the four doubles in constructor order, and createFromParcel reads them back in that
     * same order, so any change here must be mirrored there.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(left)
        dest.writeDouble(top)
        dest.writeDouble(width)
        dest.writeDouble(height)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FocusPoint> =
            object : Parcelable.Creator<FocusPoint> {
                override fun createFromParcel(source: Parcel) = FocusPoint(
                    source.readDouble(),
                    source.readDouble(),
                    source.readDouble(),
                    source.readDouble()
                )

                override fun newArray(size: Int): Array<FocusPoint?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
