/*
 * Groups a segment video's id, cover and animated images, duration, pixel size and two Video
 * variants, all nullable.
 */
package com.wellavio.android.model

data class SegmentVideo(
    var video_id: String?, var cover_image: Image?, var animate: Image?,
    var duration: Double?, var video_width: Int?, var video_height: Int?,
    var video_mid: Video?, var video_high: Video?)
