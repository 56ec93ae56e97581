/*
 * Stores a note's text, optional image lists, optional cover image and a required list of image
 * info, and writes and reads them through a Parcel. The writer and CREATOR share one field order,
 * so each read in createFromParcel must mirror a write in writeToParcel. Nullable values start
 * with a 0 or 1 presence flag, while image_list always writes only its size and elements.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class ItemNote(
    var multi_image: List<Image>?,
    var text: String?,
    var multi_thumb: List<Image>?,
    var cover_image: Image?,
    var image_list: List<ImageInfo>
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order is multi_image, text, multi_thumb, cover_image, image_list. Each Image and
     * ImageInfo writes its own data into the same parcel, inline.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val multiImage = multi_image
        // For a list of two images the layout is 1, 2, then two Image records. A null list writes
        // just 0, and an empty list writes 1, 0.
        if (multiImage == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(multiImage.size)
            multiImage.forEach {
                it.writeToParcel(dest, 0)
            }
        }
        dest.writeString(text)
        val multiThumb = multi_thumb
        if (multiThumb == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(multiThumb.size)
            multiThumb.forEach {
                it.writeToParcel(dest, 0)
            }
        }
        val coverImage = cover_image
        if (coverImage == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            coverImage.writeToParcel(dest, 0)
        }
        // image_list is non-nullable, so it has no presence flag, only its size and then its
        // elements.
        dest.writeInt(image_list.size)
        image_list.forEach {
            it.writeToParcel(dest, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ItemNote> {
        override fun createFromParcel(parcel: Parcel): ItemNote {
            return ItemNote(
                if (parcel.readInt() == 0) {
                    null
                } else {
                    // The count sizes the ArrayList up front, and then that many Image records are
                    // read.
                    parcel.readInt().let { count ->
                        ArrayList<Image>(count).apply {
                            repeat(count) {
                                this.add(Image.CREATOR.createFromParcel(parcel))
                            }
                        }
                    }
                },
                parcel.readString(),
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
                    Image.CREATOR.createFromParcel(parcel)
                },
                ArrayList<ImageInfo>().apply {
                    repeat(parcel.readInt()) {
                        this.add(ImageInfo.CREATOR.createFromParcel(parcel))
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<ItemNote?> {
            return arrayOfNulls(size)
        }
    }
}
