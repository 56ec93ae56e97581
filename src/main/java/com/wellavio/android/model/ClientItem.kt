/*
 * Defines a feed item with about thirty mostly nullable fields and makes it Parcelable, so it can
 * be flattened into an Android Parcel and rebuilt from one. writeToParcel writes the fields in a
 * fixed order, and CREATOR.createFromParcel reads them back in exactly that order. The two methods
 * must change together. Most nullable nested objects, lists and boxed numbers are written after an
 * int presence flag, where 1 means present and 0 means null. Lists also carry a size before their
 * elements.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

/**
 * As a data class, equality, hashCode and copy cover all constructor parameters. Every property is
 * a var, so an instance can change after it is unparcelled.
 */
data class ClientItem(
        var item_id: Long,
        var item_type: Long,
        var title: String?,
        var share: ShareModel?,
        var author: LiteUser?,
        var stats: ItemStats?,
        var create_time: Long,
        var item_relation: ItemRelation?,
        var note: ItemNote?,
        var video: ItemVideo?,
        var default_schema: String?,
        var debug_infos: List<String>?,
        var topic_list: List<Topic>?,
        var visible: Boolean?,
        var content_md5: String?,
        var cover_image_list: List<Image>?,
        var level: Long?,
        var preprocessing: Boolean,
        var rich_text: ItemRichText?,
        var goods_id_list: List<String>?,
        var more_img_count: Int?,
        var feed_video: Video?,
        var video_duration: Double,
        var item_str_id: String?,
        var comment_list: List<Comment>?,
        var text: String?,
        var log_pb: String?,
        var source: Int?,
        var poi_id_list: List<String>?,
        var goods_list: List<ExtensiveGoodsItem>?
) : Parcelable {
    /**
     * Returns 0 because none of the written fields are flagged as holding file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nested objects are written inline through their own writeToParcel, with no class name. The
     * reader must therefore call the matching type's CREATOR at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(item_id)
        parcel.writeLong(item_type)
        parcel.writeString(title)
        // Null-flag pattern: a null share writes only the int 0. createFromParcel reads that 0 and
        // skips building a ShareModel, so nothing else is consumed for the field.
        if (share != null) {
            parcel.writeInt(1)
            share?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (author != null) {
            parcel.writeInt(1)
            author?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (stats != null) {
            parcel.writeInt(1)
            stats?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeLong(create_time)
        if (item_relation != null) {
            parcel.writeInt(1)
            item_relation?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (note != null) {
            parcel.writeInt(1)
            note?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (video != null) {
            parcel.writeInt(1)
            // Unlike the other nested objects, video goes through writeParcelable, which also
            // stores the class name. It is read back with readParcelable at the matching position.
            parcel.writeParcelable(video, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(default_schema)
        // writeStringList encodes null by itself as a length of -1, so string lists need no
        // separate presence flag.
        parcel.writeStringList(debug_infos)
        if (topic_list != null) {
            parcel.writeInt(1)
            // A present list is written as flag, size, then elements. For two topics that is 1, 2,
            // then the data of topic A, then topic B.
            parcel.writeInt(topic_list!!.size)
            for (item in topic_list!!) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (visible != null) {
            parcel.writeInt(1)
            // A nullable Boolean takes two ints: false is written as 1, 0 and true as 1, 1, while
            // null is a single 0.
            if (visible!!) parcel.writeInt(1) else parcel.writeInt(0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(content_md5)
        if (cover_image_list != null) {
            parcel.writeInt(1)
            parcel.writeInt(cover_image_list!!.size)
            for (item in cover_image_list!!) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (level != null) {
            parcel.writeInt(1)
            parcel.writeLong(level!!)
        } else {
            parcel.writeInt(0)
        }
        // preprocessing is non-null, so it is a single int with no presence flag.
        if (preprocessing) parcel.writeInt(1) else parcel.writeInt(0)
        if (rich_text != null) {
            parcel.writeInt(1)
            rich_text?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeStringList(goods_id_list)
        if (more_img_count != null) {
            parcel.writeInt(1)
            parcel.writeInt(more_img_count!!)
        } else {
            parcel.writeInt(0)
        }
        if (feed_video != null) {
            parcel.writeInt(1)
            // feed_video is written with Video's writeToParcel. On the reading side it comes back
            // through Video.CREATOR into the local named video.
            feed_video?.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // video_duration is a non-null Double and is written with no flag.
        parcel.writeDouble(video_duration)
        parcel.writeString(item_str_id)
        if (comment_list != null) {
            parcel.writeInt(1)
            parcel.writeInt(comment_list!!.size)
            for (item in comment_list!!) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(text)
        parcel.writeString(log_pb)
        if (source != null) {
            parcel.writeInt(1)
            parcel.writeInt(source!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeStringList(poi_id_list)
        if (goods_list != null) {
            parcel.writeInt(1)
            parcel.writeInt(goods_list!!.size)
            for (item in goods_list!!) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * The companion is named CREATOR, which puts it in the static CREATOR field that the
     * Parcelable framework looks up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<ClientItem> {
        /**
         * Each read mirrors a write in writeToParcel. Skipping or reordering one read shifts every
         * later field onto the wrong bytes.
         */
        override fun createFromParcel(parcel: Parcel): ClientItem {
            val item_id = parcel.readLong()
            val item_type = parcel.readLong()
            val title = parcel.readString()
            val share = if (parcel.readInt() != 0) ShareModel.CREATOR.createFromParcel(parcel) else null
            val author = if (parcel.readInt() != 0) LiteUser.CREATOR.createFromParcel(parcel) else null
            val stats = if (parcel.readInt() != 0) ItemStats.CREATOR.createFromParcel(parcel) else null
            val create_time = parcel.readLong()
            val itemRelation = if (parcel.readInt() != 0) ItemRelation.CREATOR.createFromParcel(parcel) else null
            val itemNote = if (parcel.readInt() != 0) ItemNote.CREATOR.createFromParcel(parcel) else null
            // The ItemVideo class loader lets readParcelable resolve the class name that
            // writeParcelable stored.
            val itemVideo = if (parcel.readInt() != 0) parcel.readParcelable<ItemVideo>(ItemVideo::class.java.classLoader) else null
            val default_schema = parcel.readString()
            val debug_infos = parcel.createStringArrayList()
            val topic_list = if (parcel.readInt() != 0) {
                // List(n) runs the lambda n times in order, and each call consumes one Topic from
                // the parcel. A size of 0 gives an empty list, while the flag 0 gives null.
                List(parcel.readInt()) { Topic.CREATOR.createFromParcel(parcel) }
            } else null
            // The outer read is the presence flag and the inner read is the value, matching the
            // two-int encoding of visible.
            val visible = if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            val content_md5 = parcel.readString()
            val cover_image_list = if (parcel.readInt() != 0) {
                List(parcel.readInt()) { Image.CREATOR.createFromParcel(parcel) }
            } else null
            val level = if (parcel.readInt() != 0) parcel.readLong() else null
            val preprocessing = parcel.readInt() != 0
            val itemRichText = if (parcel.readInt() != 0) ItemRichText.CREATOR.createFromParcel(parcel) else null
            val goods_id_list = parcel.createStringArrayList()
            val more_img_count = if (parcel.readInt() != 0) parcel.readInt() else null
            // This local holds feed_video, not the video property. itemVideo holds that one.
            val video = if (parcel.readInt() != 0) Video.CREATOR.createFromParcel(parcel) else null
            val video_duration = parcel.readDouble()
            val item_str_id = parcel.readString()
            val comment_list = if (parcel.readInt() != 0) {
                List(parcel.readInt()) { Comment.CREATOR.createFromParcel(parcel) }
            } else null
            val text = parcel.readString()
            val log_pb = parcel.readString()
            val source = if (parcel.readInt() != 0) parcel.readInt() else null
            val poi_id_list = parcel.createStringArrayList()
            val goods_list = if (parcel.readInt() != 0) {
                List(parcel.readInt()) { ExtensiveGoodsItem.CREATOR.createFromParcel(parcel) }
            } else null
            // The locals are passed by position. itemVideo fills video, and the local video fills
            // feed_video, so the argument order must follow the constructor.
            return ClientItem(
                    item_id,
                    item_type, title, share, author, stats, create_time, itemRelation, itemNote, itemVideo, default_schema,
                    debug_infos, topic_list, visible, content_md5, cover_image_list, level, preprocessing, itemRichText,
                    goods_id_list, more_img_count, video, video_duration, item_str_id, comment_list, text, log_pb, source,
                    poi_id_list, goods_list
            )
        }

        /**
         * Returns an array of the requested size filled with nulls, which the framework fills when
         * unparcelling arrays of ClientItem.
         */
        override fun newArray(size: Int): Array<ClientItem?> {
            return arrayOfNulls(size)
        }

    }
}
