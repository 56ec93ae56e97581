/*
 * Holds one user's profile and counters in a mutable data class, with three Image fields and all
 * other fields as nullable numbers, strings or flags.
 */
package com.wellavio.android.model

/**
 * None of the 35 nullable properties has a default, so each constructor call must pass every one,
 * even as null; the generated equals, hashCode and copy all cover every property.
 */
data class User(
        var id: Long?,
        var screen_name: String?,
        var description: String?,
        var gender: Long?,
        var avatar: Image?,
        var large_avatar: Image?,
        var back_ground: Image?,
        var create_time: Long?,
        var followings_count: Int?,
        var followers_count: Int?,
        var like_count: Int?,
        var is_following: Boolean?,
        var status: Long?,
        var user_type: Long?,
        var level: Int?,
        var remark: String?,
        var is_default_avatar: Boolean?,
        var article_count: Int?,
        var login_time: Long?,
        var topic_num: Long?,
        var grass_num: Long?,
        var is_test: Int?,
        var favorite_sku_num: Long?,
        var favorite_poi_num: Long?,
        var is_in_blacklist: Int?,
        var id_str: String?,
        var create_time_str: String?,
        var login_time_str: String?,
        var user_tag: String?,
        var recommend_info: String?,
        var worth_item_count: Int?,
        var liked_count: Int?,
        var goods_collected_count: Int?,
        var evaluated_level: Int?,
        var schema: String?)
