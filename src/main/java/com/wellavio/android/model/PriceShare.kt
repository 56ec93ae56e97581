/*
 * Bundles a toast, a downloadable image with its extras, and a topic's id and title into one
 * Parcelable. writeToParcel emits three flagged optional values followed by the title string.
 * CREATOR reads them back in exactly that order, handing the toast and the image to their own
 * creators.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

/**
 * {
 *        "toast": {...},
 *        "download_image": {
 *            "image": {...},
 *            "extra_data": [...]
 *        },
 *        "topic_id": ...,
 *        "topic_title": "..."
 *    }
 * */
data class PriceShare(
  var toast: PriceToast?,
  var download_image: PriceImage?,
  var topic_id: Long?,
  var topic_title: String?
) : Parcelable {
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    if (toast != null) {
      parcel.writeInt(1)
      toast!!.writeToParcel(parcel, 0)
    } else {
      parcel.writeInt(0)
    }

    if (download_image != null) {
      parcel.writeInt(1)
      // The nested image writes its own flags and list, so it must be read in full before the
      // topic_id flag.
      download_image!!.writeToParcel(parcel, 0)
    } else {
      parcel.writeInt(0)
    }

    if (topic_id != null) {
      parcel.writeInt(1)
      parcel.writeLong(topic_id!!)
    } else {
      parcel.writeInt(0)
    }

    // The title has no flag because writeString handles null itself.
    parcel.writeString(topic_title)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<PriceShare> {
      override fun createFromParcel(parcel: Parcel): PriceShare {
        return PriceShare(
            if (parcel.readInt() != 0) {
              PriceToast.CREATOR.createFromParcel(parcel)
            } else null, if (parcel.readInt() != 0) {
          PriceImage.CREATOR.createFromParcel(parcel)
        } else null, if (parcel.readInt() != 0) {
          parcel.readLong()
        } else null, parcel.readString()
        )
      }

      override fun newArray(size: Int): Array<PriceShare?> {
        return arrayOfNulls<PriceShare>(size)
      }
    }
  }
}
