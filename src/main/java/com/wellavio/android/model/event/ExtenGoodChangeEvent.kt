/*
 * Groups biz_type, biz_id and actionType into one immutable value.
 */
package com.wellavio.android.model.event

data class ExtenGoodChangeEvent(val biz_type: Int, val biz_id: String,
                                val actionType: Int)
