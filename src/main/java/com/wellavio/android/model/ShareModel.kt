/*
 * Flattens a share payload (link, text, images and three platform-specific sub-models) into an
 * Android Parcel and rebuilds it. writeToParcel writes the fields in a fixed sequence, and
 * CREATOR.createFromParcel reads them back in that same sequence, consuming each presence flag
 * before deciding whether to read a nested object. Nested objects write and read their own data
 * through their own writeToParcel and CREATOR. Any field added, removed or reordered must change
 * both methods together, or every later read lands on the wrong bytes.
 */
package com.wellavio.android.model

import android.os.Parcel
import android.os.Parcelable

data class ShareModel(
    var share_url: String?,
    var title: String?,
    var content: String?,
    var weixin_pro_path: String?,
    var content_icon: Image?,
    var slogan: String?,
    var plat_icon: Image?,
    var content_image: Image?,
    var plat_image: Image?,
    var uname: String?,
    var weixin_share: WeixinShareModel?,
    var qq_share: QqShareModel?,
    var weibo_share: WeiboShareModel?,
    var weixin_pro_image: Image?
) : Parcelable {

    // Each nullable parcelable field is preceded by a presence flag (1 = present, 0 = null)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This write order is the wire format. createFromParcel reads by position, with no field
        // names, so this sequence must match its argument order exactly.
        parcel.writeString(share_url)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(weixin_pro_path)
        // For example, a null content_icon writes only the int 0, so slogan's string follows right
        // after that flag and the reader skips Image.CREATOR.
        if (content_icon != null) {
            parcel.writeInt(1)
            content_icon!!.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
        parcel.writeString(slogan)
        if (plat_icon != null) {
            parcel.writeInt(1)
            plat_icon!!.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
        if (content_image != null) {
            parcel.writeInt(1)
            content_image!!.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
        if (plat_image != null) {
            parcel.writeInt(1)
            plat_image!!.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
        parcel.writeString(uname)
        if (weixin_share != null) {
            parcel.writeInt(1)
            weixin_share!!.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
        if (qq_share != null) {
            parcel.writeInt(1)
            qq_share!!.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
        if (weibo_share != null) {
            parcel.writeInt(1)
            weibo_share!!.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
        if (weixin_pro_image != null) {
            parcel.writeInt(1)
            weixin_pro_image!!.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
    }

    /**
     * Returns 0, declaring no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShareModel> {
        override fun createFromParcel(parcel: Parcel): ShareModel {
            // Kotlin evaluates arguments left to right, so each read takes the next value in the
            // order writeToParcel wrote it. A nonzero flag calls the nested CREATOR, and zero
            // yields null.
            return ShareModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0)
                    Image.CREATOR.createFromParcel(parcel) as Image
                else null,
                parcel.readString(),
                if (parcel.readInt() != 0)
                    Image.CREATOR.createFromParcel(parcel) as Image
                else null,
                if (parcel.readInt() != 0)
                    Image.CREATOR.createFromParcel(parcel) as Image
                else null,
                if (parcel.readInt() != 0)
                    Image.CREATOR.createFromParcel(parcel) as Image
                else null,
                parcel.readString(),
                if (parcel.readInt() != 0)
                    WeixinShareModel.CREATOR.createFromParcel(parcel) as WeixinShareModel
                else null,
                if (parcel.readInt() != 0)
                    QqShareModel.CREATOR.createFromParcel(parcel) as QqShareModel
                else null,
                if (parcel.readInt() != 0)
                    WeiboShareModel.CREATOR.createFromParcel(parcel) as WeiboShareModel
                else null,
                if (parcel.readInt() != 0)
                    Image.CREATOR.createFromParcel(parcel) as Image
                else null
            )
        }

        /**
         * The framework calls this for typed arrays; every slot starts null until elements are
         * read into it.
         */
        override fun newArray(size: Int): Array<ShareModel?> {
            return arrayOfNulls(size)
        }
    }
}
