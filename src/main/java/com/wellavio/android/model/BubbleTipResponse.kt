/*
 * A parcelable bubble tip with a show flag, text and an Image, flattened into one parcel that
 * Creator reads back in the same order.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class BubbleTipResponse(var need_show: Boolean, var text: String, var image: Image) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The Boolean is stored as the int 1 or 0, and on reading any non-zero value means true.
        parcel.writeInt(if (need_show) 1 else 0)
        parcel.writeString(text)
        image.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<BubbleTipResponse> {
        override fun createFromParcel(parcel: Parcel): BubbleTipResponse {
            return BubbleTipResponse(
                parcel.readInt() != 0,
                parcel.readString()!!,
                Image.CREATOR.createFromParcel(parcel) as Image
            )
        }

        override fun newArray(size: Int): Array<BubbleTipResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
