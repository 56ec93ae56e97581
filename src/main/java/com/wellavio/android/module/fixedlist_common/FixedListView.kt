package com.wellavio.android.module.fixedlist_common

import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedAdapter
import com.wellavio.android.life.basefeed.FeedItemWrapper
import com.wellavio.android.life.basefeed.FeedContract.FeedPresenter

open class FixedListView(mContext: BaseFeedFragment, presenter: FeedPresenter) : FeedAdapter(mContext, presenter) {
    /**
     * Clears the current items first, so the given list replaces them.
     */
    override fun prependItems(list: MutableList<FeedItemWrapper>) {
        clearDataList()
        super.prependItems(list)
    }

    /**
     * Same replacement as prependItems, by calling the superclass version directly.
     */
    fun renderFixedList(list: MutableList<FeedItemWrapper>) {
        clearDataList()
        super.prependItems(list)
    }
}
