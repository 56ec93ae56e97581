/*
 * Moves a community cell, made of an item, the users who liked it, its comments and its display
 * settings, through an Android Parcel. writeToParcel and Creator.createFromParcel share one field
 * order. An int flag of 0 or 1 comes before each nullable value, and a count comes before each
 * list's elements. Nested items, users, comments and config are encoded by their own writeToParcel
 * and CREATOR pairs, so any change to those layouts also changes this one.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class CommunityCell(
    var community_item: ClientItem?,
    var community_liked_user_list: List<LiteUser>?,
    var community_comment_list: List<Comment>?,
    var display_control: Long?,
    var control_config: CommunityCellControlConfig?
) : Parcelable {
    class Creator : Parcelable.Creator<CommunityCell> {
        override fun newArray(size: Int) = arrayOfNulls<CommunityCell>(size)
        override fun createFromParcel(parcel: Parcel): CommunityCell {
            val community_item = if (parcel.readInt() == 0) null else ClientItem.CREATOR.createFromParcel(parcel)
            // A present list is a flag of 1, its size, then each LiteUser. Two likers therefore
            // appear as 1, 2, user, user.
            val community_liked_user_list: ArrayList<LiteUser>? = parcel.run {
                if (readInt() != 0) {
                    val count = readInt()
                    ArrayList<LiteUser>(count).apply {
                        repeat(count) { add(LiteUser.CREATOR.createFromParcel(parcel)) }
                    }
                } else null
            }
            // Each comment brings its full reply tree, which Comment's creator reads recursively.
            val community_comment_list: ArrayList<Comment>? = parcel.run {
                if (readInt() != 0) {
                    val count = readInt()
                    ArrayList<Comment>(count).apply {
                        repeat(count) { add(Comment.CREATOR.createFromParcel(parcel)) }
                    }
                } else null
            }
            // display_control arrives as a flag followed by a long, and it is passed through
            // without interpretation.
            val display_control = if (parcel.readInt() == 0) null else parcel.readLong()
            val control_config = if (parcel.readInt() == 0) null else CommunityCellControlConfig.CREATOR.createFromParcel(parcel)
            return CommunityCell(community_item, community_liked_user_list, community_comment_list, display_control, control_config)
        }
    }

    companion object {
        /**
         * Android reads this static field named CREATOR to rebuild the class.
         */
        @JvmField
        val CREATOR = Creator()
    }
    override fun describeContents() = 0
    /**
     * Writes must happen in exactly the order createFromParcel reads them: item, likers, comments,
     * display_control, then config.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (community_item == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            community_item!!.writeToParcel(parcel, 0)
        }
        if (community_liked_user_list == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.run {
                writeInt(community_liked_user_list!!.size)
                community_liked_user_list!!.forEach { it.writeToParcel(parcel, 0) }
            }
        }
        if (community_comment_list == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.run {
                writeInt(community_comment_list!!.size)
                // Each comment writes its whole reply tree, so the parcel grows with the total
                // number of nested replies.
                community_comment_list!!.forEach { it.writeToParcel(parcel, 0) }
            }
        }
        if (display_control == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(display_control!!)
        }
        if (control_config == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            control_config!!.writeToParcel(parcel, 0)
        }
    }
}
