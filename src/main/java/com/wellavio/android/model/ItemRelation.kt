/*
 * Carries two flags, liked and collected, and sends them through a Parcel as two ints in a fixed
 * order.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class ItemRelation(
    var is_like: Boolean,
    var is_collected: Boolean
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each Boolean is written as 1 or 0, liked first and then collected.
        dest.writeInt(if (is_like) 1 else 0)
        dest.writeInt(if (is_collected) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<ItemRelation> {
        override fun createFromParcel(parcel: Parcel): ItemRelation {
            return ItemRelation(
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ItemRelation?> {
            return arrayOfNulls(size)
        }
    }
}
