/*
 * Wraps a nullable list of Image and makes it both Parcelable and Serializable. The parcel form is
 * a presence int, then the list size, then each Image in order.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class Cover(var pic_list: List<Image>?) : Parcelable, java.io.Serializable {
    companion object CREATOR : Parcelable.Creator<Cover> {
        override fun createFromParcel(parcel: Parcel): Cover {
            return Cover(
                if(parcel.readInt() != 0) ArrayList<Image>().also {
                    // The count is read once when the range is built, and then exactly that many
                    // Images are read back.
                    for(i in 0 until parcel.readInt()) {
                        it.add(Image.CREATOR.createFromParcel(parcel))
                    }
                } else null)
        }

        override fun newArray(size: Int): Array<Cover?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if(this.pic_list != null) {
            parcel.writeInt(1)
            parcel.writeInt(pic_list!!.size)
            for(pic_list in this.pic_list!!) {
                pic_list.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

}
