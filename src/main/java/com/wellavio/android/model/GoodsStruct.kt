/*
 * Carries a goods record through Android Parcels and Java serialization. writeToParcel writes the
 * twelve fields in declaration order, and the nested Creator reads them back in that same order,
 * so the two must change together. Strings go through writeString, which carries null by itself.
 * Every other nullable field is preceded by an int marker: 1 when present, 0 when null. Nested
 * Image and list elements are written with their own writeToParcel and read with their own
 * CREATOR.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class GoodsStruct(
    var goods_id: String?,
    var name: String?,
    var alias_name: String?,
    var category_id: String?,
    var brand: String?,
    var goods_infos: List<GoodsInfomation>?,
    var status: Long?,
    var cover: Image?,
    var price: String?,
    var is_collection: Boolean?,
    var tag: Int?,
    var user_id: Long?
) : Parcelable, java.io.Serializable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(goods_id)
        parcel.writeString(name)
        parcel.writeString(alias_name)
        parcel.writeString(category_id)
        parcel.writeString(brand)
        // A null list writes only 0, while an empty list writes 1 then 0, so the reader rebuilds
        // an empty list rather than null.
        goods_infos?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (infomation in it) {
                infomation.writeToParcel(parcel, 0)
            }
        } ?: run {
            parcel.writeInt(0)
        }
        status?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: run {
            parcel.writeInt(0)
        }

        cover?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: run {
            parcel.writeInt(0)
        }

        parcel.writeString(price)
        is_collection?.let {
            parcel.writeInt(1)
            // The Boolean takes two ints, the presence marker and then 1 or 0: false writes 1,0,
            // while null writes only 0.
            parcel.writeInt(if (it) 1 else 0)
        } ?: run {
            parcel.writeInt(0)
        }
        tag?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: run {
            parcel.writeInt(0)
        }

        user_id?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: run {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<GoodsStruct> {
        override fun createFromParcel(parcel: Parcel): GoodsStruct {
            return GoodsStruct(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    // element count followed by the elements, without per-item markers
                    var size = parcel.readInt()
                    val list = ArrayList<GoodsInfomation>(size)
                    // Reads exactly size elements back to back, so a count of 3 runs the element
                    // creator three times.
                    while (size != 0) {
                        list.add(GoodsInfomation.CREATOR.createFromParcel(parcel) as GoodsInfomation)
                        size--
                    }
                    list
                } else null,
                if (parcel.readInt() != 0)
                    parcel.readLong()
                else null,
                if (parcel.readInt() != 0) Image.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null
            )
        }

        override fun newArray(size: Int): Array<GoodsStruct?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoodsStruct> = Creator()
    }
}
