/*
 * Makes a set of optional image, ratio, button center, gap and width values Parcelable so they can
 * be passed between Android components. writeToParcel and CREATOR.createFromParcel must handle the
 * fields in the same order, because a parcel stores no field names and is read back by position.
 */
package com.wellavio.android.model

import android.graphics.Point
import android.os.Parcel
import android.os.Parcelable

data class PriceToast(
    var image:Image?,
    var ratio:Double?,
    var button_center:Point?,
    var button_gap:Long?,
    var button_width:Long?
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable field except button_center starts with an int flag: 1 if present, 0 if
        // absent. The reader checks this flag before reading the value, so a null ratio takes up
        // one int and no double.
        if(image != null){
            parcel.writeInt(1)
            image?.writeToParcel(parcel, 0)
        }else{
            parcel.writeInt(0)
        }
        if (ratio != null) {
            parcel.writeInt(1)
            parcel.writeDouble(ratio!!)
        } else {
            parcel.writeInt(0)
        }
        // Point is itself Parcelable, so writeParcelable records it along with its null case, and
        // no separate flag is needed here.
        parcel.writeParcelable(button_center, flags)
        if (button_gap != null) {
            parcel.writeInt(1)
            parcel.writeLong(button_gap!!)
        } else {
            parcel.writeInt(0)
        }
        if (button_width != null) {
            parcel.writeInt(1)
            parcel.writeLong(button_width!!)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PriceToast> {

        override fun createFromParcel(parcel: Parcel): PriceToast {
            // The arguments are evaluated left to right, matching the write order. For example, a
            // ratio of 0.5 is read as flag 1 followed by the double 0.5.
            val price = PriceToast(
                if (parcel.readInt() != 0) Image.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                parcel.readParcelable(PriceToast::class.java.classLoader),
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null
            )
            return price
        }

        override fun newArray(size: Int): Array<PriceToast?> {
            return arrayOfNulls(size)
        }
    }
}
