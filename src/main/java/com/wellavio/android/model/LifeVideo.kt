/*
 * Parcelable video record; as a plain class, not a data class, it compares by reference, not by
 * field values.
 */
package com.wellavio.android.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Only duration, isUserEssence and focus have defaults; duration is nullable yet starts at 0.0.
 */
@Parcelize
class LifeVideo(
        var itemId: Long,
        var userId: Long,
        var width: Int,
        var height: Int,
        var video: Video,
        var cover: List<Image>,
        var duration: Double? = .0,
        var playCount: Long,
        var isUserEssence: Boolean = false,
        var focus: FocusPoint?=null) :Parcelable
