/*
 * Pairs a status code, message and time with an ExtenGoodsData payload that can be null, so
 * readers must check it before use.
 */
package com.mitanex.android.extengoods.model

data class ExtenGoodsDataWrapper(
    val status_code: Int,
    val status_message: String,
    val time: Long,
    val data:ExtenGoodsData?
)
