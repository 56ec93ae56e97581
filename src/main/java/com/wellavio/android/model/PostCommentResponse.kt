/*
 * Wraps an optional Comment so it can travel in a Parcel. writeToParcel puts a 1 or 0 flag before
 * the comment's own fields, and CREATOR reads that flag to decide whether to rebuild the comment
 * or return null.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class PostCommentResponse(
  var comment: Comment?
) : Parcelable {
  override fun writeToParcel(
    parcel: Parcel,
    flags: Int
  ) {
    if (comment != null) {
      parcel.writeInt(1)
      comment!!.writeToParcel(parcel, 0)
    } else {
      parcel.writeInt(0)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<PostCommentResponse> {
      override fun createFromParcel(parcel: Parcel): PostCommentResponse {
        return PostCommentResponse(
            if (parcel.readInt() != 0) {
              Comment.CREATOR.createFromParcel(parcel)
            } else null
        )
      }

      override fun newArray(size: Int): Array<PostCommentResponse?> {
        return arrayOfNulls<PostCommentResponse>(size)
      }
    }
  }
}
