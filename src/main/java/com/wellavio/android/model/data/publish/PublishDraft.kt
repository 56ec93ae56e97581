/*
 * Describes one image or video post being published, with its media, topic, places, text, upload
 * progress and retry count, and carries it between Android components as a Parcelable.
 * writeToParcel and the CREATOR's createFromParcel must walk the fields in exactly the same order,
 * because a Parcel stores no field names. Nullable lists and objects are preceded by an int flag
 * of 1 or 0, lists also by their size, and nested items delegate to their own writeToParcel and
 * CREATOR. equals and hashCode cover every constructor field, while toString leaves some out.
 */
package com.wellavio.android.model.data.publish

import android.os.Parcel
import android.os.Parcelable
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.model.PoiStruct

data class PublishDraft(
    var id: String,
    // 发布状态
    var status: Int,
    // 类型，图片or视频
    var type: Int,
    // 图片列表
    var images: MutableList<PublishImage>? = null,
    // 视频
    var video: PublishVideo? = null,
    // 话题
    var topicId: Long? = null,
    // 话题标题
    var topicTitle: String? = null,
    // 地点
    var poiItems: MutableList<PoiStruct>? = null,
    // 描述
    var text: String? = null,
    // 上传进度
    var progress: Int = 0,
    // 日志数据
    val logDataWrapper: LogDataWrapper? = null,
    // 是否是草稿
    var fromDrafts: Boolean = false,
    // 重试次数
    var retryTime: Int = 0,
    // 条目ID
    var itemId: Long = 0,
    // 场景
    var scene: String = "",
    // 是否从WebView详情页创建
    var isFromWebviewDetail: Boolean = false,
    // 价格
    var price: String? = null
) : Parcelable {

    /**
     * Omits poiItems, itemId, scene, isFromWebviewDetail and price, so two drafts that print the
     * same can still be unequal.
     */
    override fun toString(): String {
        return "PublishDraft(id='$id', status=$status, type=$type, images=$images, video=$video, topicId=$topicId, topicTitle=$topicTitle, text=$text, progress=$progress, logDataWrapper=$logDataWrapper, fromDrafts=$fromDrafts, retryTime=$retryTime)"
    }

    companion object {
        const val PUBLISH_TODO = 0
        const val PUBLISH_ING = 1
        const val PUBLISH_DONE = 2
        const val TYPE_IMAGE = 0
        const val TYPE_VIDEO = 1

        @JvmField
        val CREATOR = object : Parcelable.Creator<PublishDraft> {
            // Constructor arguments are evaluated top to bottom, so each read lines up with its
            // parameter position. The !! on id and scene throws if null was written there.
            override fun createFromParcel(parcel: Parcel) = PublishDraft(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() != 0) {
                    val count = parcel.readInt()
                    val images = mutableListOf<PublishImage>()
                    for (i in 0 until count) {
                        images.add(PublishImage.CREATOR.createFromParcel(parcel))
                    }
                    images
                } else {
                    null
                },
                if (parcel.readInt() != 0) {
                    PublishVideo.CREATOR.createFromParcel(parcel)
                } else {
                    null
                },
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    val count = parcel.readInt()
                    val images = mutableListOf<PoiStruct>()
                    for (i in 0 until count) {
                        images.add(PoiStruct.CREATOR.createFromParcel(parcel))
                    }
                    images
                } else {
                    null
                },
                parcel.readString(),
                parcel.readInt(),
                if (parcel.readInt() != 0) {
                    LogDataWrapper.CREATOR.createFromParcel(parcel)
                } else {
                    null
                },
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString()
            )

            override fun newArray(size: Int): Array<PublishDraft?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares all 17 constructor fields; list fields use List equality, so element order matters.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PublishDraft) return false

        if (id != other.id) return false
        if (status != other.status) return false
        if (type != other.type) return false
        if (images != other.images) return false
        if (video != other.video) return false
        if (topicId != other.topicId) return false
        if (topicTitle != other.topicTitle) return false
        if (poiItems != other.poiItems) return false
        if (text != other.text) return false
        if (progress != other.progress) return false
        if (logDataWrapper != other.logDataWrapper) return false
        if (fromDrafts != other.fromDrafts) return false
        if (retryTime != other.retryTime) return false
        if (itemId != other.itemId) return false
        if (scene != other.scene) return false
        if (isFromWebviewDetail != other.isFromWebviewDetail) return false
        if (price != other.price) return false

        return true
    }

    /**
     * Folds the same fields as equals with multiplier 31; null contributes 0 and booleans 1 or 0,
     * so equal drafts always hash equal.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + status
        result = 31 * result + type
        result = 31 * result + (images?.hashCode() ?: 0)
        result = 31 * result + (video?.hashCode() ?: 0)
        result = 31 * result + (topicId?.hashCode() ?: 0)
        result = 31 * result + (topicTitle?.hashCode() ?: 0)
        result = 31 * result + (poiItems?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + progress
        result = 31 * result + (logDataWrapper?.hashCode() ?: 0)
        result = 31 * result + (if (fromDrafts) 1 else 0)
        result = 31 * result + retryTime
        result = 31 * result + itemId.hashCode()
        result = 31 * result + scene.hashCode()
        result = 31 * result + (if (isFromWebviewDetail) 1 else 0)
        result = 31 * result + (price?.hashCode() ?: 0)
        return result
    }


    /**
     * Any change here must be mirrored field for field in createFromParcel, or every later read
     * shifts and misreads the stream.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeInt(status)
        dest.writeInt(type)

        // Copying the var into a local allows a smart cast to non-null, which a mutable property
        // cannot get.
        val imageList = images
        if (imageList != null) {
            dest.writeInt(1)
            dest.writeInt(imageList.size)
            for (image in imageList) {
                // Each image is written inline in this parcel, exactly where createFromParcel
                // calls PublishImage.CREATOR.
                image.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }

        val videoNullable = video
        if (videoNullable != null) {
            dest.writeInt(1)
            videoNullable.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }

        // Written as flag then long, matching the conditional readLong on the reading side.
        val topicIdNullable = topicId
        if (topicIdNullable != null) {
            dest.writeInt(1)
            dest.writeLong(topicIdNullable)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(topicTitle)

        val poiItemsNullable = poiItems
        if (poiItemsNullable != null) {
            dest.writeInt(1)
            dest.writeInt(poiItemsNullable.size)
            // Each PoiStruct is written inline after the count, read back by PoiStruct.CREATOR.
            for (image in poiItemsNullable) {
                image.writeToParcel(dest, 0)
            }
        } else {
            dest.writeInt(0)
        }

        dest.writeString(text)
        dest.writeInt(progress)
        val logDataWrapperNullable = logDataWrapper
        if (logDataWrapperNullable != null) {
            dest.writeInt(1)
            logDataWrapperNullable.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }

        // Written as 1 or 0; the reader treats any nonzero int as true.
        dest.writeInt(if (fromDrafts) 1 else 0)
        dest.writeInt(retryTime)
        dest.writeLong(itemId)
        dest.writeString(scene)
        dest.writeInt(if (isFromWebviewDetail) 1 else 0)
        // price is the final field; a new field added after it must also be read after price.
        dest.writeString(price)
    }


}
