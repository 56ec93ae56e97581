/*
 * Describes one entry that may carry a GoodsStruct, PoiStruct or TravelStruct payload alongside
 * string fields, and moves it through a Parcel or Java serialization. writeToParcel and
 * Creator.createFromParcel must walk the eight fields in the same order. Strings are written
 * directly, and every other nullable field gets a presence int before its value.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class ExtensiveGoodsItem(var item_id: String?,
                              var type: Int?,
                              var goods_items: GoodsStruct?,
                              var poi_items: PoiStruct?,
                              var travel_items: TravelStruct?,
                              var content_md5: String?,
                              var visible: Boolean?,
                              var log_pb: String?) : Parcelable, java.io.Serializable {
    companion object {
        /**
         * Values for the type field are defined here, but nothing in this class restricts type to
         * them.
         */
        val EXTEN_GOOD_TYPE_SKU = 1
        val EXTEN_GOOD_TYPE_POI = 2

        @JvmField
        val CREATOR: Parcelable.Creator<ExtensiveGoodsItem> = Creator()
    }

    class Creator : Parcelable.Creator<ExtensiveGoodsItem> {
        override fun createFromParcel(parcel: Parcel): ExtensiveGoodsItem {
            // Reads fields in writeToParcel's order. A nested struct is parsed by its own CREATOR
            // only when its presence int is nonzero, so presence flags 1,0,0 yield goods_items set
            // and the other two null.
            return ExtensiveGoodsItem(
                parcel.readString(),
                if(parcel.readInt() != 0) parcel.readInt() else null,
                if(parcel.readInt() != 0) GoodsStruct.CREATOR.createFromParcel(parcel) else null,
                if(parcel.readInt() != 0) PoiStruct.CREATOR.createFromParcel(parcel) else null,
                if(parcel.readInt() != 0) TravelStruct.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                if(parcel.readInt() != 0) 0 != parcel.readInt() else null,
                parcel.readString())
        }

        override fun newArray(size: Int): Array<ExtensiveGoodsItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.item_id)
        if(this.type != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.type!!)
        } else {
            parcel.writeInt(0)
        }
        if(this.goods_items != null) {
            parcel.writeInt(1)
            goods_items!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if(this.poi_items != null) {
            parcel.writeInt(1)
            poi_items!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if(this.travel_items != null) {
            parcel.writeInt(1)
            travel_items!!.writeToParcel(parcel,0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(this.content_md5)
        if(this.visible != null) {
            parcel.writeInt(1)
            parcel.writeInt(if(this.visible!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(this.log_pb)
    }
}
