/*
 * Feed card holder that hands the fragment, action handler and item view to AbsFeedViewHolder; its
 * bindItem adds no binding of its own.
 */
package com.wellavio.android.life.basefeed.viewholder

import android.view.View
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedItemWrapper
import com.wellavio.android.life.basefeed.view.AbsFeedViewHolder

class FeedCardViewHolder(
        fragment: BaseFeedFragment,
        presenter: FeedItemOperations.FeedActionHandler, view: View) : AbsFeedViewHolder(fragment, presenter, view) {
    override fun bindItem(item: FeedItemWrapper) {

    }
}
