/*
 * Holds one feed entry as a mutable record: numeric type, id and display time, an optional log
 * string, and nullable payloads of many card kinds.
 */
package com.wellavio.android.model

/**
 * No parameter has a default, so callers pass all twenty values, with null for absent payloads;
 * equals and hashCode cover every var field, so changing one changes the hash.
 */
data class FeedData(
    var cell_type: Long,
    var display_time: Double,
    var item: ClientItem?,
    var feed_users: FeedUsers?,
    var cell_id: Long,
    var topic: TopicDetail?,
    var topic_card: FeedTopic?,
    var goods: ExtensiveGoodsItem?,
    var topic_list_card: TopicListCard?,
    var user_item_card: UserItemCard?,
    var community_cell: CommunityCell?,
    var community_collect_goods: CommunityCollectGoods?,
    var log_pb: String?,
    var timeline_like_item_list: TimelineLikeItemList?,
    var timeline_comment_item: TimelineCommentItem?,
    var timeline_follow_topic_list: TimelineFollowTopicList?,
    var timeline_collect_goods: TimelineCollectGoods?,
    var timeline_follow_user_list: TimelineFollowUserList?,
    var timeline_post_item: TimelinePostItem?,
    var channel_topic_list_card: ChannelTopicListCard?

)
