/*
 * Parcels share content made of a title, a description and an image. Each field is written as an
 * int presence flag followed, when present, by the nested object's own writeToParcel output. The
 * private constructor reads the flags and nested objects back in the same order through the
 * StringTemplate and ShareImage creators.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class WeiboShareModel(
        var title: StringTemplate?,
        var desc: StringTemplate?,
        var share_image: ShareImage?
) : Parcelable {
    /**
     * A 0 flag yields null without consuming any nested bytes, so a missing title leaves desc's
     * flag as the next int read.
     */
    private constructor(source: Parcel) : this(
            (if (source.readInt() == 0) null else StringTemplate.CREATOR.createFromParcel(source)),
            (if (source.readInt() == 0) null else StringTemplate.CREATOR.createFromParcel(source)),
            (if (source.readInt() == 0) null else ShareImage.CREATOR.createFromParcel(source))
    )

    override fun describeContents() = 0

    /**
     * Reordering these three blocks breaks reading unless the constructor is reordered to match.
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
            if (share_image == null) {
                writeInt(0)
            } else {
                writeInt(1)
                share_image!!.writeToParcel(this, 0)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeiboShareModel> = object : Parcelable.Creator<WeiboShareModel> {
            override fun createFromParcel(source: Parcel): WeiboShareModel = WeiboShareModel(source)
            override fun newArray(size: Int): Array<WeiboShareModel?> = arrayOfNulls(size)
        }
    }
}
