/*
 * Groups a numeric data type with an optional tip and an optional QR code, and parcels all three.
 * Each field is written as a 1/0 flag, followed by its value only when the value is present, and
 * CREATOR reads the three flags in the same order.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class PriceImageInfoData(
  var data_type: Long?,
  var tip: PriceImageTip?,
  var qr_code: PriceImageQRCode?
) : Parcelable {
  override fun writeToParcel(
    parcel: Parcel,
    flags: Int
  ) {
    if (data_type != null) {
      parcel.writeInt(1)
      // A Long has no null form in the Parcel, so the flag alone marks a missing data_type.
      parcel.writeLong(data_type!!)
    } else {
      parcel.writeInt(0)
    }

    if (tip != null) {
      parcel.writeInt(1)
      tip!!.writeToParcel(parcel, 0)
    } else {
      parcel.writeInt(0)
    }

    if (qr_code != null) {
      parcel.writeInt(1)
      qr_code!!.writeToParcel(parcel, 0)
    } else {
      parcel.writeInt(0)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<PriceImageInfoData> {
      override fun createFromParcel(parcel: Parcel): PriceImageInfoData {
        return PriceImageInfoData(
            if (parcel.readInt() != 0) {
              parcel.readLong()
            } else {
              null
            }, if (parcel.readInt() != 0) {
          PriceImageTip.CREATOR.createFromParcel(parcel)
        } else null,
            if (parcel.readInt() != 0) {
              PriceImageQRCode.CREATOR.createFromParcel(parcel)
            } else null
        )
      }

      override fun newArray(size: Int): Array<PriceImageInfoData?> {
        return arrayOfNulls<PriceImageInfoData>(size)
      }
    }
  }
}
