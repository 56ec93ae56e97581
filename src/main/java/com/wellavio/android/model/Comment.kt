/*
 * Converts a comment, with its author, reference, nested replies and URL map, to and from an
 * Android Parcel. writeToParcel writes the fields in a fixed order, and Creator.createFromParcel
 * reads them back in that same order, so the two methods must always change together. Each
 * nullable number, boolean or nested object is preceded by an int flag: 0 means null and 1 means a
 * value follows. Strings carry no flag because writeString and readString handle null themselves.
 * Replies are Comment objects too, so both methods recurse once per level of nesting.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class Comment(
    var id: Long?,
    var group_id: Long?,
    var item_id: Long?,
    var user_info: LiteUser?,
    var text: String?,
    var status: Int?,
    var create_time: Long?,
    var extra: String?,
    var user_id: Long?,
    var has_refer: Boolean?,
    var refer: Refer?,
    var item_id_str: String?,
    var reply_list: List<Comment>?,
    var reply_count: Long?,
    var digg_count: Long?,
    var user_digg: Boolean?,
    var url_struct: Map<String, URL>?
) : Parcelable {
    /**
     * Rebuilds a Comment from a parcel. Android reaches it through the CREATOR field in the
     * companion object.
     */
    class Creator : Parcelable.Creator<Comment> {
        override fun newArray(size: Int) = arrayOfNulls<Comment>(size)
        override fun createFromParcel(parcel: Parcel): Comment {
            // Every nullable primitive follows this pattern: a flag of 0 yields null and nothing
            // more is read. Otherwise the value follows, so an id of 42 arrives as the int 1 and
            // then the long 42.
            val id = if (parcel.readInt() == 0) null else parcel.readLong()
            val group_id = if (parcel.readInt() == 0) null else parcel.readLong()
            val item_id = if (parcel.readInt() == 0) null else parcel.readLong()
            // LiteUser's own creator decodes the author. It must consume exactly what
            // LiteUser.writeToParcel wrote, or every later field here is read from the wrong
            // position.
            val user_info =
                if (parcel.readInt() == 0) null else LiteUser.CREATOR.createFromParcel(parcel)
            // There is no presence flag here, because readString returns null when writeString was
            // given null.
            val text = parcel.readString()
            val status = if (parcel.readInt() == 0) null else parcel.readInt()
            val create_time = if (parcel.readInt() == 0) null else parcel.readLong()
            val extra = parcel.readString()
            val user_id = if (parcel.readInt() == 0) null else parcel.readLong()
            // A boolean takes up to two ints: the presence flag, then 1 or 0. So false arrives as
            // 1,0, and null arrives as a lone 0.
            val has_refer = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            val refer =
                if (parcel.readInt() == 0) null else Refer.CREATOR.createFromParcel(parcel)
            val item_id_str = parcel.readString()
            // Replies are stored as a flag, a count, and then each reply decoded recursively by
            // this same creator. A count of 0 gives an empty list, which is distinct from null.
            val reply_list: ArrayList<Comment>? = parcel.run {
                if (readInt() != 0) {
                    val count = readInt()
                    ArrayList<Comment>(count).apply {
                        repeat(count) { add(CREATOR.createFromParcel(parcel)) }
                    }
                } else null
            }
            val reply_count = if (parcel.readInt() == 0) null else parcel.readLong()
            val digg_count = if (parcel.readInt() == 0) null else parcel.readLong()
            val user_digg = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            // Keys are stored as read, including a null key written by a foreign writer
            @Suppress("UNCHECKED_CAST")
            val url_struct: MutableMap<String, URL>? = parcel.run {
                if (readInt() != 0) {
                    val count = readInt()
                    // LinkedHashMap keeps the order in which entries were written. A repeated key
                    // keeps its first position but takes the later URL, so the map can end up with
                    // fewer than count entries.
                    LinkedHashMap<String?, URL>(count).apply {
                        repeat(count) {
                            put(readString(), URL.CREATOR.createFromParcel(parcel))
                        }
                    } as MutableMap<String, URL>
                } else null
            }
            return Comment(
                id,
                group_id,
                item_id,
                user_info,
                text,
                status,
                create_time,
                extra,
                user_id,
                has_refer,
                refer,
                item_id_str,
                reply_list,
                reply_count,
                digg_count,
                user_digg,
                url_struct
            )
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which is where Android looks for it by
         * name when unparcelling.
         */
        @JvmField
        val CREATOR = Creator()
    }
    /**
     * 0 reports that no file descriptors are among the parcelled contents.
     */
    override fun describeContents() = 0
    /**
     * The write order here is the wire format. Reordering, adding or dropping a field without the
     * same change in createFromParcel misaligns every read that follows.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (id == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(id!!)
        }
        if (group_id == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(group_id!!)
        }
        if (item_id == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(item_id!!)
        }
        // Nested objects are written in place with flags 0, not with the flags passed in by the
        // caller.
        if (user_info == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            user_info!!.writeToParcel(parcel, 0)
        }
        parcel.writeString(text)
        if (status == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(status!!)
        }
        if (create_time == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(create_time!!)
        }
        parcel.writeString(extra)
        if (user_id == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(user_id!!)
        }
        if (has_refer == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(if (has_refer!!) 1 else 0)
        }
        if (refer == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            refer!!.writeToParcel(parcel, 0)
        }
        parcel.writeString(item_id_str)
        // Each reply writes its own fields and its own replies in the same layout. A reply tree
        // three levels deep therefore costs three levels of recursion.
        if (reply_list == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.run {
                writeInt(reply_list!!.size)
                reply_list!!.forEach { it.writeToParcel(parcel, 0) }
            }
        }
        if (reply_count == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(reply_count!!)
        }
        if (digg_count == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeLong(digg_count!!)
        }
        if (user_digg == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(if (user_digg!!) 1 else 0)
        }
        if (url_struct == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.run {
                writeInt(url_struct!!.size)
                // Entries are written in the map's iteration order, each as a key string followed
                // by its URL, which matches the reader's loop.
                url_struct!!.onEach {
                    writeString(it.key)
                    it.value.writeToParcel(parcel, 0)
                }
            }
        }
    }
}
