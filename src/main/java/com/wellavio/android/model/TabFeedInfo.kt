/*
 * Describes a feed tab by name, path, page type and list type. It is Parcelable, so writeToParcel
 * flattens it into a Parcel and CREATOR rebuilds it.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class TabFeedInfo(var name: String,
                  var path: String,
                  var page_type: String,
                  var list_type: Int): Parcelable{

    override fun describeContents()= 0



    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest){
        writeString(name)
        writeString(path)
        writeString(page_type)
        writeInt(list_type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TabFeedInfo> = object : Parcelable.Creator<TabFeedInfo> {
            // Reads fields in the order writeToParcel writes them; a null string throws through
            // !!.
            override fun createFromParcel(source: Parcel): TabFeedInfo = TabFeedInfo(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readInt()
            )
            override fun newArray(size: Int): Array<TabFeedInfo?> = arrayOfNulls(size)
        }
    }

}
