/*
 * Immutable record for a point-of-interest item, with its details held as raw JSON.
 */
package com.mitanex.android.extengoods.model

import org.json.JSONObject

data class POIItem(
    val item_id: String,
    val type: Int,
    val poi_items: JSONObject,
    val content_md5: String,
    val visible: Boolean,
    val log_pb: String
)
