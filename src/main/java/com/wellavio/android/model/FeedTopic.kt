/*
 * Holds one feed topic: nullable texts and images, a list of ClientItem entries, numeric counters,
 * and flags kept as Long values.
 */
package com.wellavio.android.model

data class FeedTopic(
    var topic_id: String?,
    var name: String?,
    var desc: String?,
    var cover: Image?,
    var topic_display_type: Long,
    var activity_subscript: Image?,
    var topic_card_entry: String?,
    var topic_schema: String?,
    var items: List<ClientItem>?,
    var pv: Long,
    var log_pb: String?,
    var topic_mark: Long,
    var item_count: Int,
    var activity_subscript_name: String?,
    var title:String?
)
