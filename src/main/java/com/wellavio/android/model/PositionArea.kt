/*
 * Carries a rectangle as two nullable points, top-left and bottom-right, through an Android
 * Parcel. writeToParcel writes the two points in order and CREATOR reads them back in that same
 * order, so both sides must change together.
 */
package com.wellavio.android.model

import android.graphics.Point
import android.os.Parcel
import android.os.Parcelable

/**
 * describe: {"left_top":{"x":724,"y":1248},"right_bottom":{"x":1075,"y":1312}}
 * */
data class PositionArea(var left_top: Point?, var right_bottom: Point?) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, i: Int) {
    // writeParcelable records a null point on its own, so no 1/0 presence flag is written here.
    parcel.writeParcelable(left_top, i)
    parcel.writeParcelable(right_bottom, i)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<PositionArea> = object : Parcelable.Creator<PositionArea> {
      override fun createFromParcel(parcel: Parcel): PositionArea {
        return PositionArea(
            parcel.readParcelable(PositionArea::class.java.classLoader),
            parcel.readParcelable(PositionArea::class.java.classLoader)
        )
      }

      override fun newArray(size: Int): Array<PositionArea?> {
        return arrayOfNulls<PositionArea>(size)
      }
    }
  }
}
