/*
 * A topic list card's title, schema, link text, topic items and background colors, all nullable.
 */
package com.wellavio.android.model

data class ChannelTopicListCard(
    var title: String?,
    var schema: String?,
    var link_text: String?,
    var topic_item_list: MutableList<TopicItem>?,
    var bg_color_list: MutableList<String>?
)
