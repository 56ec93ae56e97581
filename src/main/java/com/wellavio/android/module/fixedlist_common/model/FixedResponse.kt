/*
 * One page of feed items with the paging fields has_more, offset and count. The message field
 * defaults to empty and recent_use_topics to null.
 */
package com.wellavio.android.module.fixedlist_common.model

import com.wellavio.android.model.FeedData

data class FixedResponse(
        var has_more: Boolean,
        var offset: Long,
        var count: Long,
        var status: Int,
        var message: String? = "",
        var data: List<FeedData>?,
        var recent_use_topics: List<FeedData>? = null
)
