/*
 * Wraps one nullable string so it can pass through a Parcel or Java serialization.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class TravelStruct(
    var poi_id: String?
) : Parcelable, java.io.Serializable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The only value written, so createFromParcel reads exactly one string back.
        parcel.writeString(poi_id)
    }

    companion object CREATOR : Parcelable.Creator<TravelStruct> {
        override fun createFromParcel(parcel: Parcel): TravelStruct {
            // readString can return null, which the nullable poi_id accepts.
            return TravelStruct(parcel.readString())
        }

        override fun newArray(size: Int): Array<TravelStruct?> {
            return arrayOfNulls(size)
        }
    }
}
