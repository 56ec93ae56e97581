/*
 * Makes a record of text, user_info, refer_comment_id, status and refer_reply_id Parcelable.
 * writeToParcel and createFromParcel must list the fields in the same order, because the parcel is
 * a flat stream read by position.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class Refer(
    var text: String?,
    var user_info: LiteUser?,
    var refer_comment_id: Long?,
    var status: Int?,
    var refer_reply_id: Long?
    ):  Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString stores null itself, so text needs no presence flag, unlike the fields after
        // it.
        parcel.writeString(text)
      if (user_info != null) {
        parcel.writeInt(1)
        user_info!!.writeToParcel(parcel, 0)
      } else {
        parcel.writeInt(0)
      }
      if (refer_comment_id != null) {
        parcel.writeInt(1)
        parcel.writeLong(refer_comment_id!!)
      } else {
        parcel.writeInt(0)
      }
      if (status != null) {
        parcel.writeInt(1)
        parcel.writeInt(status!!)
      } else {
        parcel.writeInt(0)
      }
      if (refer_reply_id != null) {
        parcel.writeInt(1)
        parcel.writeLong(refer_reply_id!!)
      } else {
        parcel.writeInt(0)
      }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Refer> {
        override fun createFromParcel(parcel: Parcel): Refer {
            // Each flag int decides whether the value after it is read. For example, a status of 3
            // is written as the ints 1 then 3, while a null status is a single 0.
            val refer = Refer(
                parcel.readString(),
                if (parcel.readInt() != 0) LiteUser.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) parcel.readLong() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null)
            return refer
        }

        override fun newArray(size: Int): Array<Refer?> {
            return arrayOfNulls(size)
        }
    }

}
