/*
 * Mutable story record whose fields are all nullable, so readers must null-check each one.
 */
package com.wellavio.android.model

data class ItemStory (
    var title: String?,
    var segments: MutableList<Segment>?,
    var default_index: Int?,
    var cover_image_single: Image?,
    var cover_image_double: Image?
)
