/*
 * Wraps a single optional ClientItem as one post entry in the timeline.
 */
package com.wellavio.android.model

data class TimelinePostItem(
    var item: ClientItem?
)
