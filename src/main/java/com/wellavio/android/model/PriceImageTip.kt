/*
 * Holds a user name, the tip text and the area where the tip appears, and moves them through a
 * Parcel. The two strings go first, in order, followed by a 1/0 flag and the optional area;
 * CREATOR reads them in the same order.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

/**
 *describe:
 *{
 *                "area": {...},
 *                "user_name": "...",
 *                "tip": "..."
 *            }
 * */
data class PriceImageTip(
  var user_name: String?,
  var tip: String?,
  var area: PositionArea?
) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, i: Int) {
    // Swapping these two writes without also changing createFromParcel would silently exchange the
    // user name and the tip.
    parcel.writeString(user_name)
    parcel.writeString(tip)
    if (area != null) {
      parcel.writeInt(1)
      area!!.writeToParcel(parcel, 0)
    } else {
      parcel.writeInt(0)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<PriceImageTip> = object : Parcelable.Creator<PriceImageTip> {
      override fun createFromParcel(parcel: Parcel): PriceImageTip {
        return PriceImageTip(
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) {
              PositionArea.CREATOR.createFromParcel(parcel)
            } else null
        )
      }

      override fun newArray(size: Int): Array<PriceImageTip?> {
        return arrayOfNulls<PriceImageTip>(size)
      }
    }
  }
}
