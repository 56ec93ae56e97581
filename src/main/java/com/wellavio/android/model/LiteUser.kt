/*
 * Carries a compact user profile between Android components as a Parcelable. writeToParcel writes
 * every field in constructor order, and CREATOR.createFromParcel reads them back in that same
 * order, so the two must always be changed together. The optional avatar is handed to Image's own
 * parceling, and the boolean is stored as an int.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class LiteUser(
    var id: Long,
    var screen_name: String?,
    var avatar: Image?,
    var is_following: Boolean,
    var followers_count: Int,
    var followings_count: Int,
    var like_count: Int,
    var level: Int,
    var description: String?,
    var rec_reason: String?,
    var status: Int
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(screen_name)
        // A leading 1/0 marks whether the avatar follows
        avatar?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        // The boolean goes out as 1 or 0, and the reader treats any non-zero value as true.
        parcel.writeInt(if (is_following) 1 else 0)
        parcel.writeInt(followers_count)
        parcel.writeInt(followings_count)
        parcel.writeInt(like_count)
        parcel.writeInt(level)
        parcel.writeString(description)
        parcel.writeString(rec_reason)
        parcel.writeInt(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiteUser> {
        override fun createFromParcel(parcel: Parcel): LiteUser {
            // Each argument takes the next value from the parcel, so this order must mirror
            // writeToParcel exactly; one mismatch shifts every later field.
            return LiteUser(
                parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() != 0) Image.CREATOR.createFromParcel(parcel) as Image else null,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<LiteUser?> {
            return arrayOfNulls(size)
        }
    }
}
