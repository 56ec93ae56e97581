/*
 * Immutable record for a goods item, with its details held as raw JSON.
 */
package com.mitanex.android.extengoods.model

import org.json.JSONObject

data class SKUItem(
    val item_id: String,
    val type: Int,
    val goods_items: JSONObject,
    val content_md5: String,
    val visible: Boolean,
    val log_pb: String
)
