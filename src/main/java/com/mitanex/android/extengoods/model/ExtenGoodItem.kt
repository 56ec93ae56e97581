/*
 * Holds one record's fields as immutable values; as a data class, two records are equal only when
 * all six fields match.
 */
package com.mitanex.android.extengoods.model

data class ExtenGoodItem(
    val item_id: String,
    val type: Int,
    val goods_items: String,
    val content_md5: String,
    val visible: Boolean,
    val log_pb: String
)
