/*
 * Holds a point-of-interest record whose fields are all nullable, and can be passed between
 * Android components as a Parcelable or written with Java serialization. The secondary constructor
 * reads fields in exactly the order writeToParcel writes them, so the two must be changed
 * together. Each nullable number, Boolean or Cover is preceded by an int flag: 1 if a value
 * follows, 0 for null. Strings and the phone list carry their own null handling. CREATOR is what
 * the framework calls to rebuild an instance from a Parcel.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class PoiStruct(
        var poi_id:String?,
        var name:String?,
        var poi_type:String?,
        var type_code:Long?,
        var address:String?,
        var lat:Double?,
        var lng:Double?,
        var tel:MutableList<String>?,
        var pname:String?,
        var cityname:String?,
        var adcode:Long?,
        var adname:String?,
        var amap_id:String?,
        var business_area:String?,
        var rating:Double?,
        var avg_price:Double?,
        var open_time:String?,
        var cover:Cover?,
        var src:String?,
        var is_collection:Boolean?,
        var status:Int?,
        var use_defalut_cover:Boolean?
):Parcelable, java.io.Serializable{
    /**
     * Mirrors writeToParcel field by field; a flag of 0 yields null and reads no value, so for a
     * present lat the parcel holds int 1 followed by a double.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) Cover.CREATOR.createFromParcel(parcel) as Cover else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(poi_id)
        parcel.writeString(name)
        parcel.writeString(poi_type)
        if (type_code != null){ parcel.writeInt(1); parcel.writeLong(type_code!!); }
        else parcel.writeInt(0)
        parcel.writeString(address)
        if (lat != null){ parcel.writeInt(1); parcel.writeDouble(lat!!);}
        else parcel.writeInt(0)
        if (lng != null){ parcel.writeInt(1); parcel.writeDouble(lng!!);}
        else parcel.writeInt(0)
        // writeStringList records its own null marker, which createStringArrayList reads back, so
        // no presence flag is written here.
        parcel.writeStringList(tel)
        parcel.writeString(pname)
        parcel.writeString(cityname)
        if (adcode != null){ parcel.writeInt(1); parcel.writeLong(adcode!!);}
        else parcel.writeInt(0)
        parcel.writeString(adname)
        parcel.writeString(amap_id)
        parcel.writeString(business_area)
        if (rating != null){ parcel.writeInt(1); parcel.writeDouble(rating!!);}
        else parcel.writeInt(0)
        if (avg_price != null){ parcel.writeInt(1); parcel.writeDouble(avg_price!!);}
        else parcel.writeInt(0)
        parcel.writeString(open_time)
        // Cover writes its fields inline after the flag, and the constructor reads them back
        // through Cover.CREATOR at the same position.
        if (cover != null){ parcel.writeInt(1); cover!!.writeToParcel(parcel,0);}
        else parcel.writeInt(0)
        parcel.writeString(src)
        // Booleans are written as a flag and then 1 or 0, so true becomes ints 1, 1 while null is
        // a single 0.
        if (is_collection != null){ parcel.writeInt(1); parcel.writeInt(if (is_collection!!) 1 else 0)}
        else parcel.writeInt(0)
        if (status!= null){ parcel.writeInt(1); parcel.writeInt(status!!)}
        else parcel.writeInt(0)
        if (use_defalut_cover!= null){ parcel.writeInt(1); parcel.writeInt(if (use_defalut_cover!!) 1 else 0)}
        else parcel.writeInt(0)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PoiStruct> {
        override fun createFromParcel(parcel: Parcel): PoiStruct {
            return PoiStruct(parcel)
        }

        /**
         * Lets the framework allocate typed arrays, with every entry starting as null.
         */
        override fun newArray(size: Int): Array<PoiStruct?> {
            return arrayOfNulls(size)
        }
    }
}
