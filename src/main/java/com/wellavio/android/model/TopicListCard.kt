/*
 * Holds a titled TopicDetail list with link text; all fields nullable.
 */
package com.wellavio.android.model

data class TopicListCard(
    var title: String?,
    var schema: String?,
    var topic_list: List<TopicDetail>?,
    var link_text: String?,
    var no_mask_topic_idx_list: List<Int>?
)
