/*
 * Timeline visibility flags for likes, comments, followed users, followed topics and collected
 * goods. Each flag is nullable, so null differs from false.
 */
package com.wellavio.android.module.settings.model

data class TimelineConfig(
    // 点赞
    var display_like: Boolean?,
    // 评论
    var display_comment: Boolean?,
    // 关注个人
    var display_follow_user: Boolean?,
    // 关注标签
    var display_follow_topic: Boolean?,
    // 商品收藏
    var display_collect_goods: Boolean?
)
