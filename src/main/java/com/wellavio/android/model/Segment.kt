/*
 * Plain data holder for a segment's size, duration, labels, image, video and cards, all nullable.
 */
package com.wellavio.android.model

data class Segment(var type_a1: Long?, var id: Long?, var duration: Double?, var width: Int?, var height: Int?,
                   var labels: MutableList<SegmentLabel>?, var image: Image?, var video: SegmentVideo?,
                   var cards: MutableList<SegmentCard>?)
