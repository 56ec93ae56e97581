/*
 * Pairs an optional list of TopicDetail entries with a required LiteUser record.
 */
package com.wellavio.android.model

data class TimelineFollowTopicList(
    var topics: List<TopicDetail>?,
    var user: LiteUser
)
