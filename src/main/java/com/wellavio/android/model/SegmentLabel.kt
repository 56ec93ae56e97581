/*
 * Holds one segment label's text, colors, position, rotation and style as nullable, mutable
 * fields.
 */
package com.wellavio.android.model

data class SegmentLabel(
    var type_a1: Long?, var text: String?, var color: String?,
    var position: Position?, var rotate: Int?, var style: Int?,
    var background_color: String?)
