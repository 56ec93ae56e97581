/*
 * Mutable video record with every field nullable, handed between Android components as a
 * Parcelable.
 */
package com.wellavio.android.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ItemVideo (
        var video_id: String?,
        var cover_image: Image?,
        var duration: Double? ,
        var video_width:Int?,
        var video_height:Int?,
        var video_download:Video?,
        var video_low:Video?,
        var video_mid:Video?,
        var video_high:Video?,
        var text:String?,
        var animate:Image?,
        var cover_info: ImageInfo?
):Parcelable
