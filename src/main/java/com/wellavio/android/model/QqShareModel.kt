/*
 * Makes an optional description template and share icon Parcelable. Each one is written as an int
 * presence flag, followed only when the flag is 1 by the nested model's own parcel data.
 * createFromParcel reads them back in the same order.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class QqShareModel(var desc: StringTemplate?, var share_icon: ShareImage?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (desc != null) {
            parcel.writeInt(1)
            desc!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (share_icon != null) {
            parcel.writeInt(1)
            share_icon!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<QqShareModel> {

        override fun createFromParcel(parcel: Parcel): QqShareModel {
            // Reading each flag first keeps the read position aligned: when desc was null, the
            // next int read is the icon's flag.
            val model = QqShareModel(
                if (parcel.readInt() != 0) StringTemplate.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) ShareImage.CREATOR.createFromParcel(parcel) else null)
            return model
        }

        override fun newArray(size: Int): Array<QqShareModel?> {
            return arrayOfNulls(size)
        }
    }
}
