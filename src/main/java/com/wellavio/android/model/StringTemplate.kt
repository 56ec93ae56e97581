/*
 * Pairs a schema string with a list of keys and carries both across a Parcel, writing and reading
 * them in the same order.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class StringTemplate(
    var schema: String?,
    var key_list: List<String>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(schema)
        // A null key_list is written as a null marker, and createStringArrayList then returns
        // null, so nullness survives the round trip.
        parcel.writeStringList(key_list)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StringTemplate> {
        override fun createFromParcel(parcel: Parcel): StringTemplate {
            return StringTemplate(
                parcel.readString(),
                parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<StringTemplate?> {
            return arrayOfNulls(size)
        }
    }
}
