/*
 * Keeps six counters for an item: detail views, impressions, comments, likes, shares and plays. It
 * copies them through a Parcel as six longs with no flags, because none of them can be null.
 * writeToParcel and createFromParcel depend only on the shared order of those longs.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class ItemStats(
    var go_detail_count: Long,
    var impression_count: Long,
    var comment_count: Long,
    var like_count: Long,
    var share_count: Long,
    var play_count: Long
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order is go_detail, impression, comment, like, share, play. Every field here is a
     * non-null Long.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(go_detail_count)
        dest.writeLong(impression_count)
        dest.writeLong(comment_count)
        dest.writeLong(like_count)
        dest.writeLong(share_count)
        dest.writeLong(play_count)
    }

    companion object CREATOR : Parcelable.Creator<ItemStats> {
        override fun createFromParcel(parcel: Parcel): ItemStats {
            // The constructor arguments are positional, so the nth readLong fills the nth field
            // written.
            return ItemStats(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<ItemStats?> {
            return arrayOfNulls(size)
        }
    }
}
