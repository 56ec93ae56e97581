/*
 * Adapter for fixed lists in which every render replaces the whole content. Both the prependItems
 * override and renderFixedList clear the existing items, then pass the new list to the base
 * prepend. An empty list therefore leaves the adapter empty.
 */
package com.wellavio.android.module.fixedlist_common

import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedAdapter
import com.wellavio.android.life.basefeed.FeedItemWrapper
import com.wellavio.android.life.basefeed.FeedItemOperations

open class FixedListView(mContext: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler) : FeedAdapter(mContext, presenter) {
    /**
     * Clears the current items first, so the given list replaces them.
     */
    override fun prependItems(list: List<FeedItemWrapper>) {
        clearDataList()
        super.prependItems(list)
    }

    fun renderFixedList(list: List<FeedItemWrapper>) {
        clearDataList()
        super.prependItems(list)
    }
}
