/*
 * Holder for one topic entry; every property is nullable and mutable.
 */
package com.wellavio.android.model

data class TopicItem(
    var topic_name: String?,
    var topic_create_time: Long?,
    var topic_id: Long?,
    var item_count: Long?,
    var text: String?,
    var cover: Image?,
    var item_id: Long?,
    var schema: String?
)
