/*
 * Holds one shared, process-wide SparseArray of ListModel entries keyed by int ids.
 */
package com.wellavio.android.module.topic.view.TopicGroup

import android.util.SparseArray

import com.wellavio.android.model.ListModel

class ChannelCache {
    companion object {
        val channelMap = SparseArray<ListModel>()
    }
}
