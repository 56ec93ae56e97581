/*
 * Holds an optional image and an optional list of extra data entries, and flattens both into a
 * Parcel. Each part is preceded by a 1/0 presence flag, and the list also writes its size so that
 * CREATOR knows how many PriceImageInfoData entries to read back.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class PriceImage(
  var image: Image?,
  var extra_data: MutableList<PriceImageInfoData>?
) : Parcelable {
  override fun writeToParcel(
    parcel: Parcel,
    flags: Int
  ) {
    if (image != null) {
      parcel.writeInt(1)
      image!!.writeToParcel(parcel, 0)
    } else {
      parcel.writeInt(0)
    }
    if (extra_data != null) {
      parcel.writeInt(1)
      // The count follows the flag; for example, two entries write 1, then 2, then each entry's
      // fields.
      parcel.writeInt(extra_data!!.size)
      extra_data!!.forEach {
        it.writeToParcel(parcel, 0)
      }
    } else {
      parcel.writeInt(0)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<PriceImage> {
      override fun createFromParcel(parcel: Parcel): PriceImage {
        return PriceImage(
            if (parcel.readInt() != 0) {
              Image.CREATOR.createFromParcel(parcel)
            } else null, if (parcel.readInt() != 0) {
          val size = parcel.readInt()
          val temp = ArrayList<PriceImageInfoData>(size)
          var index = size
          // Counts down from size, so an empty list reads no entries.
          while (index != 0) {
            temp.add(PriceImageInfoData.CREATOR.createFromParcel(parcel))
            index--
          }
          temp
        } else null
        )
      }

      override fun newArray(size: Int): Array<PriceImage?> {
        return arrayOfNulls<PriceImage>(size)
      }
    }
  }
}
