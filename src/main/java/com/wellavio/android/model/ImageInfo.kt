/*
 * Groups up to four Image sizes and a FocusPoint for parceling. Each of the five slots is written
 * as an int marker, either 1 followed by the object's own parcel data or 0 alone for null.
 * createFromParcel reads the slots in the same order: small, middle, large, origin, focus. It
 * implements only Parcelable, not Serializable as Image does.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class ImageInfo(
    var small: Image?,
    var middle: Image?,
    var large: Image?,
    var origin: Image?,
    var focus: FocusPoint?
): Parcelable {

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Order matters here: each Image's data has a variable length, so reading any slot out of turn
   * would shift every later read.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    small?.let {
      parcel.writeInt(1)
      it.writeToParcel(parcel, 0)
    } ?: run {
      parcel.writeInt(0)
    }
    middle?.let {
      parcel.writeInt(1)
      it.writeToParcel(parcel, 0)
    } ?: run {
      parcel.writeInt(0)
    }
    large?.let {
      parcel.writeInt(1)
      it.writeToParcel(parcel, 0)
    } ?: run {
      parcel.writeInt(0)
    }
    origin?.let {
      parcel.writeInt(1)
      it.writeToParcel(parcel, 0)
    } ?: run {
      parcel.writeInt(0)
    }
    focus?.let {
      parcel.writeInt(1)
      it.writeToParcel(parcel, 0)
    } ?: run {
      parcel.writeInt(0)
    }
  }

  class Creator : Parcelable.Creator<ImageInfo> {
    override fun createFromParcel(parcel: Parcel): ImageInfo {
      return ImageInfo(
              if (parcel.readInt() != 0) Image.CREATOR.createFromParcel(parcel) else null,
              if (parcel.readInt() != 0) Image.CREATOR.createFromParcel(parcel) else null,
              if (parcel.readInt() != 0) Image.CREATOR.createFromParcel(parcel) else null,
              if (parcel.readInt() != 0) Image.CREATOR.createFromParcel(parcel) else null,
              if (parcel.readInt() != 0) FocusPoint.CREATOR.createFromParcel(parcel) as FocusPoint else null
      )
    }

    override fun newArray(size: Int): Array<ImageInfo?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ImageInfo> = Creator()
  }
}
