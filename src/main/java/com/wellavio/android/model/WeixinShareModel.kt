/*
 * Parcels share content (title, description and icon) with the same layout as WeiboShareModel. For
 * each field it writes an int flag, 0 for null and 1 for present, followed by the nested
 * StringTemplate or ShareImage data when present. The private constructor, reached through
 * CREATOR, reads the fields in that order.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class WeixinShareModel (
        var title : StringTemplate?,
        var desc : StringTemplate?,
        var share_icon : ShareImage?
) : Parcelable {
    /**
     * Example: title present, desc null, icon present reads 1 and a StringTemplate, then 0, then 1
     * and a ShareImage.
     */
    private constructor(source: Parcel) : this(
            (if (source.readInt() == 0) null else StringTemplate.CREATOR.createFromParcel(source)),
            (if (source.readInt() == 0) null else StringTemplate.CREATOR.createFromParcel(source)),
            (if (source.readInt() == 0) null else ShareImage.CREATOR.createFromParcel(source))
    )

    override fun describeContents() = 0

    /**
     * The blocks must stay in title, desc, share_icon order to match the constructor above.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            if (title == null) {
                writeInt(0)
            } else {
                writeInt(1)
                title!!.writeToParcel(this, 0)
            }
            if (desc == null) {
                writeInt(0)
            } else {
                writeInt(1)
                desc!!.writeToParcel(this, 0)
            }
            if (share_icon == null) {
                writeInt(0)
            } else {
                writeInt(1)
                share_icon!!.writeToParcel(this, 0)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeixinShareModel> = object : Parcelable.Creator<WeixinShareModel> {
            override fun createFromParcel(source: Parcel): WeixinShareModel = WeixinShareModel(source)
            // Returns an array of nulls of the requested size, to be filled in by the caller.
            override fun newArray(size: Int): Array<WeixinShareModel?> = arrayOfNulls(size)
        }
    }
}
