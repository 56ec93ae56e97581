/*
 * Carries video metadata (an identifier, optional width and height, and a list of VideoUrl
 * entries) across Android Parcels. writeToParcel emits fields in declaration order, and the
 * private constructor, reached through CREATOR, reads them back in that same order, so the two
 * must change together.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 视频信息结构体
 */
data class Video(
        //视频ID
        var uri: String?,
        //视频宽度
        var width: Int?,
        //视频高度
        var height: Int?,
        //视频地址
        var url_list: List<VideoUrl>?

) : Parcelable {
    /**
     * Each nullable field is preceded by an int flag, where 0 means null and any other value means
     * the value follows.
     */
    private constructor(source: Parcel) : this(
            source.readString(),
            (if (source.readInt() == 0) null else source.readInt()),
            (if (source.readInt() == 0) null else source.readInt()),
            (if (source.readInt() == 0) null else {
                // element count, then each VideoUrl in order
                val size = source.readInt()
                val url_list = ArrayList<VideoUrl>(size)
                for (i in 0 until size) {
                    url_list.add(VideoUrl.CREATOR.createFromParcel(source))
                }
                url_list
            })
    )

    override fun describeContents() = 0

    /**
     * Example: width 640, height null and an empty list are written as uri, then 1, 640, then 0,
     * then 1, 0, so the reader rebuilds an empty list rather than null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(uri)
        if (width == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(width!!)
        }
        if (height == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(height!!)
        }
        if (url_list == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(url_list!!.size)
            for (i in 0 until url_list!!.size) {
                // Elements carry no null flag of their own, so the constructor calls
                // VideoUrl.CREATOR once for each of the size entries.
                url_list!!.get(i)!!.writeToParcel(dest, 0)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Video> = object : Parcelable.Creator<Video> {
            override fun createFromParcel(source: Parcel): Video = Video(source)
            override fun newArray(size: Int): Array<Video?> = arrayOfNulls(size)
        }
    }
}
