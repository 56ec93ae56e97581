/*
 * Groups an optional ClientItem with an optional Comment as one timeline entry.
 */
package com.wellavio.android.model

data class TimelineCommentItem (
    var item: ClientItem?,
    var comment: Comment?
)
