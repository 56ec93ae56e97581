/*
 * Holds a story's title, segments, default index and two cover images.
 */
package com.wellavio.android.model

data class ItemNewStory(
    var title: String?,
    var segments: List<Segment>?,
    var default_index: Int?,
    var cover_image_single: Image?,
    var cover_image_double: Image?
)
