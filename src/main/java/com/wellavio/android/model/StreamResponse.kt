/*
 * Holds one decoded page of feed results with its time bounds, paging state, status, and optional
 * counts and actions.
 */
package com.wellavio.android.model

data class StreamResponse(
    var clear_old: Boolean,
    var data: List<FeedData>?,
    var direction: Int,
    var max_time: Long,
    var min_time: Long,
    var status: Int,
    var message: String?,
    var has_more: Boolean,
    var favorite_sku_count: Long?,
    var favorite_poi_count: Long?,
    var action_list: List<FeedAction>?
)
