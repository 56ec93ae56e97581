/*
 * Pairs a URL with the area it covers and parcels them in a fixed order: the URL string first,
 * then a 1/0 flag and, when that flag is set, the area's two points.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

/**
 * describe:
 * {
 *                "area": {
 *                "left_top": {"x":724,"y":1248},
 *                "right_bottom": {"x":1075,"y":1312}
 *                  },
 *            "url": "..."
 *                 }
 * */
data class PriceImageQRCode(var url: String?, var area: PositionArea?) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, i: Int) {
    // writeString stores a null URL itself, so only the area needs an explicit flag.
    parcel.writeString(url)
    if (area != null) {
      parcel.writeInt(1)
      area!!.writeToParcel(parcel, 0)
    } else {
      parcel.writeInt(0)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<PriceImageQRCode> =
      object : Parcelable.Creator<PriceImageQRCode> {
        override fun createFromParcel(parcel: Parcel): PriceImageQRCode {
          return PriceImageQRCode(
              parcel.readString(), if (parcel.readInt() != 0) {
            PositionArea.CREATOR.createFromParcel(parcel)
          } else null
          )
        }

        override fun newArray(size: Int): Array<PriceImageQRCode?> {
          return arrayOfNulls<PriceImageQRCode>(size)
        }
      }
  }
}
