/*
 * Carries a topic's id, title and nullable schema across Android Parcels; writeToParcel writes a
 * long then two strings, and Creator reads them back in that order, so both must change together.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class Topic(var id: Long, var title: String?, var schema: String?) : Parcelable {

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android requires to rebuild
         * Parcelables.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Topic> = Creator()
    }

    class Creator : Parcelable.Creator<Topic> {
        override fun createFromParcel(parcel: Parcel) = Topic(parcel.readLong(), parcel.readString(), parcel.readString())
        override fun newArray(size: Int): Array<Topic?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with (dest) {
            writeLong(this@Topic.id)
            writeString(this@Topic.title)
            writeString(this@Topic.schema)
        }
    }

    override fun describeContents(): Int = 0

}
