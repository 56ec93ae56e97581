package com.wellavio.android.life.basefeed.invalid

import android.view.View
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder

/** Row of a cell this version cannot show: an empty, zero-height row that binds nothing. */
class InvalidCellViewHolder(fragment: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, view: View) :
        BaseFeedViewHolder(fragment, presenter, view) {

    override fun bindItem(item: FeedWrapper) {
    }
}
