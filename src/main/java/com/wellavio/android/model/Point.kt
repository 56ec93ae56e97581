/*
 * Holds a pair of optional Long values that travel through a Parcel, each written as a presence
 * flag followed by the value when it is non-null.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class Point(
        var x:Long?,
        var y:Long?
):Parcelable {
    /**
     * x is written before y, and createFromParcel must read them in that order; a null x writes
     * only int 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (x != null) {parcel.writeInt(1); parcel.writeLong(x!!)} else {parcel.writeInt(0)}
        if (y != null) {parcel.writeInt(1); parcel.writeLong(y!!)} else {parcel.writeInt(0)}
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Point> {
        override fun createFromParcel(parcel: Parcel): Point {
            return Point(
                if (parcel.readInt() != 0) parcel.readLong()else null,
                if (parcel.readInt() != 0) parcel.readLong()else null
            )
        }

        override fun newArray(size: Int): Array<Point?> {
            return arrayOfNulls(size)
        }
    }
}
