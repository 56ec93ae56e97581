/*
 * Holds one reply record with every field nullable and moves it through an Android Parcel.
 * writeToParcel writes the fields in declaration order, and CREATOR.createFromParcel reads them
 * back in that same order, so both sides must change together. Each nullable non-string field gets
 * an int flag first: 1 means a value follows, 0 means null. LiteUser and Refer write themselves
 * inline through their own parcel code.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class Reply(var id: Long?,
                 var group_id: Long?,
                 var item_id: Long?,
                 var user_info: LiteUser?,
                 var text: String?,
                 var status: Int?,
                 var create_time: Long?,
                 var extra: String?,
                 var user_id: Long?,
                 var has_refer: Boolean?,
                 var refer: Refer?
): Parcelable{

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Reply> {

            override fun createFromParcel(parcel: Parcel): Reply {
                // Kotlin evaluates the arguments left to right, so each flag is read before its
                // value, matching the write order. When a flag is 0, no value is read and null is
                // passed. text and extra use readString directly because writeString already
                // encodes null. has_refer comes back as three cases: flag 0 gives null, and flag 1
                // followed by 0 gives false.
                return Reply(if (parcel.readInt() != 0) parcel.readLong() else null,
                             if (parcel.readInt() != 0) parcel.readLong() else null,
                             if (parcel.readInt() != 0) parcel.readLong() else null,
                             if (parcel.readInt() != 0) LiteUser.CREATOR.createFromParcel(parcel) else null,
                             parcel.readString(),
                             if (parcel.readInt() != 0) parcel.readInt() else null,
                             if (parcel.readInt() != 0) parcel.readLong() else null,
                             parcel.readString(),
                             if (parcel.readInt() != 0) parcel.readLong() else null,
                             if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                             if (parcel.readInt() != 0) Refer.CREATOR.createFromParcel(parcel) else null)
            }

            override fun newArray(size: Int): Array<Reply?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        // Returns 0 because no special contents, such as file descriptors, are flagged.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            if(id != null) {
                writeInt(1)
                // !! is needed here because a mutable var property cannot be smart-cast after the
                // null check.
                writeLong(id!!)
            }else{
                writeInt(0)
            }
            if(group_id != null) {
                writeInt(1)
                writeLong(group_id!!)
            }else{
                writeInt(0)
            }
            if(item_id != null) {
                writeInt(1)
                writeLong(item_id!!)
            }else{
                writeInt(0)
            }
            if(user_info != null) {
                writeInt(1)
                // The nested write goes into the same parcel, so LiteUser.CREATOR must read
                // exactly what it writes.
                user_info!!.writeToParcel(parcel, 0)
            }else{
                writeInt(0)
            }
            // No presence flag is written here because writeString handles null itself.
            writeString(text)
            if(status != null) {
                writeInt(1)
                writeInt(status!!)
            }else{
                writeInt(0)
            }
            if(create_time != null) {
                writeInt(1)
                writeLong(create_time!!)
            }else{
                writeInt(0)
            }
            writeString(extra)
            if(user_id != null) {
                writeInt(1)
                writeLong(user_id!!)
            }else{
                writeInt(0)
            }
            if(has_refer != null) {
                writeInt(1)
                // The Boolean goes in as an int, so true writes 1 then 1 and false writes 1 then
                // 0.
                writeInt(if (has_refer!!) 1 else 0)
            }else{
                writeInt(0)
            }
            if(refer != null) {
                writeInt(1)
                refer!!.writeToParcel(parcel, 0)
            }else{
                writeInt(0)
            }
        }
    }
}
