/*
 * Holds a coordinate pair as a Parcelable, written and read back as two doubles in
 * latitude-then-longitude order.
 */
package com.wellavio.android.model.data.publish

import android.os.Parcel
import android.os.Parcelable

data class Location(var latitude: Double, var longitude: Double): Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    override fun describeContents(): Int = 0

    companion object {
        
        @JvmField
        val CREATOR: Parcelable.Creator<Location> = object : Parcelable.Creator<Location> {
            override fun createFromParcel(source: Parcel): Location {
                // Arguments are evaluated left to right, so the first double read becomes
                // latitude, matching writeToParcel.
                return Location(source.readDouble(), source.readDouble())
            }

            override fun newArray(size: Int): Array<out Location?> {
                return arrayOfNulls(size)
            }
        }
    }
}
