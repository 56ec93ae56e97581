/*
 * A parcelable holder for four nullable page and page-type strings, written as four strings in a
 * fixed order by writeToParcel and read back by the Creator exposed as CREATOR.
 */
package com.wellavio.android.moblog

import android.os.Parcel
import android.os.Parcelable

data class LogDataWrapper(
    var page: String?,
    var from_page: String?,
    var page_type: String?,
    var from_page_type: String?
) :
    Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(page)
        parcel.writeString(from_page)
        parcel.writeString(page_type)
        parcel.writeString(from_page_type)
    }

    class Creator : Parcelable.Creator<LogDataWrapper> {
        override fun createFromParcel(parcel: Parcel): LogDataWrapper {
            // Reads must follow the write order page, from_page, page_type, from_page_type; a
            // change on one side only shifts values into the wrong fields.
            return LogDataWrapper(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<LogDataWrapper?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
