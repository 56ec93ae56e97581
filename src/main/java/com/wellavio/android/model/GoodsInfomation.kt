/*
 * Carries a goods URL, an optional numeric source and a price string, and can be passed either as
 * a Parcelable or as Serializable.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class GoodsInfomation(var url: String?,var source:Long?,var price:String?) : Parcelable, java.io.Serializable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(url)
        // A nullable Long has no direct Parcel form, so an int flag comes first: 1 followed by the
        // value, or 0 alone. For example, source=null writes only 0.
        source?.let {
            dest.writeInt(1)
            dest.writeLong(it)
        }?:also {
            dest.writeInt(0)
        }
        dest.writeString(price)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoodsInfomation> = object : Parcelable.Creator<GoodsInfomation> {
            override fun createFromParcel(source: Parcel) = GoodsInfomation(
                source.readString(),
              if (source.readInt()!=0)source.readLong() else null,
                source.readString()
            )
            override fun newArray(size: Int): Array<GoodsInfomation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
