/*
 * Describes one video clip: its path, optional audio track, size, duration, cover and blur images,
 * rotation and concat flag. It is parcelled field by field for passing between Android components,
 * and clips are ordered by the state of their files on disk.
 */
package com.wellavio.android.model.data.publish

import android.os.Parcel
import android.os.Parcelable
import java.io.File

data class PublishVideo(
    var videoPath: String,
    var audioPath: String? = null,
    var width: Int = 0,
    var height: Int = 0,
    var duration: Double = 0.0,
    var cover: String? = null,
    var blur: String? = null,
    var rotation: Int = 0,
    var concatDone: Boolean = false
) :Parcelable ,Comparable<PublishVideo>{
    /**
     * In an ascending sort, missing files come first and existing ones run newest first. For
     * example, missing against existing gives false.compareTo(true) = -1, and times 200 against
     * 100 give 100.compareTo(200) = -1, so the newer file sorts first. Two missing files compare
     * equal.
     */
    override fun compareTo(other: PublishVideo): Int {
        val file1 = File(this.videoPath)
        val file2 = File(other.videoPath)
        return if (!file1.exists() || !file2.exists()) {
            file1.exists().compareTo(file2.exists())
        } else {
            file2.lastModified().compareTo(file1.lastModified())
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(videoPath)
        parcel.writeString(audioPath)
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeDouble(duration)
        parcel.writeString(cover)
        parcel.writeString(blur)
        parcel.writeInt(rotation)
        // Parcel has no boolean write here, so the flag goes as 1 or 0, and any non-zero value
        // reads back as true.
        parcel.writeInt(if(concatDone) {1} else{0})
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PublishVideo> =
                object : Parcelable.Creator<PublishVideo> {
                    // Reads in the same order as writeToParcel; only videoPath is forced non-null.
                    override fun createFromParcel(parcel: Parcel): PublishVideo {
                        val cla = PublishVideo(
                                parcel.readString()!!,
                                parcel.readString(),
                                parcel.readInt(),
                                parcel.readInt(),
                                parcel.readDouble(),
                                parcel.readString(),
                                parcel.readString(),
                                parcel.readInt(),
                                parcel.readInt() != 0
                        )
                        return cla
                    }

                    override fun newArray(size: Int): Array<PublishVideo?> {
                        return arrayOfNulls(size)
                    }

                }
    }
}
