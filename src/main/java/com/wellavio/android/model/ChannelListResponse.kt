/*
 * Channel and topic-channel lists with their default values and a search flag, all nullable.
 */
package com.wellavio.android.model

data class ChannelListResponse(
    var channels: List<ListModel>?,
    var default_channel: Int?,
    var topic_channels: MutableList<ListModel>?,
    var default_topic_channel: Int?,
    var enable_search: Boolean?
)
