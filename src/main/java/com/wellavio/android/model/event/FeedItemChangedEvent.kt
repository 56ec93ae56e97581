/*
 * Bundles listKey, FeedData and actionType; extra defaults to null when omitted.
 */
package com.wellavio.android.model.event

import android.util.SparseArray
import com.wellavio.android.model.FeedData

data class FeedItemChangedEvent(
    val listKey: String,
    val data: FeedData, val actionType: Int,
    val extra: SparseArray<Any>? = null
)
