/*
 * Makes three nullable strings Parcelable.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class URL(
    var url: String?,
    var schema: String?,
    var title: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order url, schema, title must match the reads in createFromParcel, since
        // Parcel values carry no names.
        parcel.writeString(url)
        parcel.writeString(schema)
        parcel.writeString(title)
    }

    companion object CREATOR : Parcelable.Creator<URL> {
        override fun createFromParcel(parcel: Parcel): URL {
            // Kotlin evaluates arguments left to right, so the three reads fill url, schema and
            // title in the order they were written.
            return URL(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<URL?> {
            return arrayOfNulls(size)
        }
    }
}
