/*
 * Holds one feed entry's data plus untyped extras keyed by integer id; getExtra returns null for
 * an id never put.
 */
package com.wellavio.android.life.basefeed

import android.util.SparseArray
import com.wellavio.android.model.FeedData

class FeedItemWrapper {

    var feedData: FeedData? = null

    private val extras = SparseArray<Any?>(4)

    fun putExtra(id: Int, value: Any) {
        extras.put(id, value)
    }

    fun getExtra(id: Int) = extras.get(id)

    companion object {}
}
