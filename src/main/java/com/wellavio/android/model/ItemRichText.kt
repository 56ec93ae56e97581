/*
 * Holds rich text with an optional cover image, image list and video list, and moves them through
 * a Parcel. writeToParcel writes the text and then each nullable field behind a 0 or 1 presence
 * flag. Lists add a size before their elements. createFromParcel reads them back in the same
 * order, so the two methods must change together.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class ItemRichText(
    var rich_text: String?,
    var cover_image: Image?,
    var image_list: List<Image>?,
    var video_list: List<Video>?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The text goes first through writeString, which takes null as it is, so it needs no separate
     * flag.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(rich_text)
        val coverImage = cover_image
        // A null cover image writes only 0. Otherwise 1 is followed by the Image's own parcel
        // data.
        if (coverImage == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            coverImage.writeToParcel(dest, 0)
        }
        // A list of three images writes 1, 3, then three Image records. An empty list writes 1, 0
        // and reads back as an empty list, not null.
        val imageList = image_list
        if (imageList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(imageList.size)
            imageList.forEach {
                it.writeToParcel(dest, 0)
            }
        }
        // Videos go last, so any field added later must be written after them and read after them
        // to keep the positions aligned.
        val videoList = video_list
        if (videoList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(videoList.size)
            videoList.forEach {
                it.writeToParcel(dest, 0)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<ItemRichText> {
        override fun createFromParcel(parcel: Parcel): ItemRichText {
            return ItemRichText(
                parcel.readString(),
                if (parcel.readInt() == 0) {
                    null
                } else {
                    Image.CREATOR.createFromParcel(parcel)
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    parcel.readInt().let { count ->
                        ArrayList<Image>(count).apply {
                            repeat(count) {
                                this.add(Image.CREATOR.createFromParcel(parcel))
                            }
                        }
                    }
                },
                if (parcel.readInt() == 0) {
                    null
                } else {
                    // The video count is read after its flag. It sizes the list, and then that
                    // many Video records are read.
                    parcel.readInt().let { count ->
                        ArrayList<Video>(count).apply {
                            repeat(count) {
                                this.add(Video.CREATOR.createFromParcel(parcel))
                            }
                        }
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<ItemRichText?> {
            return arrayOfNulls(size)
        }
    }
}
