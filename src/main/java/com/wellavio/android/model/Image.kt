/*
 * Holds image dimensions, a source uri, a list of ImageUrl entries and two flags, and the nested
 * Creator reads them back from a Parcel in the order writeToParcel wrote them. The list uses a
 * presence marker followed by a count and the elements. The two non-null Booleans are stored as
 * plain ints with no marker.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class Image(
        var width: Int,
        var height: Int,
        var uri: String?,
        var url_list: List<ImageUrl>?,
        var is_gif: Boolean,
        var adaptation: Boolean
)  : Parcelable, java.io.Serializable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(width)
        parcel.writeInt(height)
        parcel.writeString(uri)
        url_list?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (url in it) {
                url.writeToParcel(parcel, 0)
            }
        } ?: run {
            parcel.writeInt(0)
        }
        // is_gif and adaptation are non-null, so each takes a single int, 1 or 0, which the reader
        // turns back into a Boolean with != 0.
        parcel.writeInt(if(is_gif){
            1
        }else{
            0
        })
        parcel.writeInt(if(adaptation){
            1
        }else{
            0
        })
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image {
            return Image(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    // element count followed by the elements, without per-item markers
                    var size = parcel.readInt()
                    val list = ArrayList<ImageUrl>(size)
                    // Reads size ImageUrl entries in sequence, so a written count of 2 consumes
                    // two strings here.
                    while (size != 0) {
                        list.add(ImageUrl.CREATOR.createFromParcel(parcel))
                        size--
                    }
                    list
                } else null,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Image?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Image> = Creator()
    }
}
