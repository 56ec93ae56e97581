/*
 * Header view holder whose bind ignores the item and positions, so the row shows its inflated view
 * unchanged.
 */
package com.wellavio.android.module.topic.view.TopicGroup

import android.view.View
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedAdapter
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper

class TopicViewHolder(
    mContext: BaseFeedFragment,
    presenter: FeedItemOperations.FeedActionHandler,
    itemView: View
) : FeedAdapter.HeaderViewHolder(mContext, presenter, itemView) {
    override fun bind(item: FeedWrapper, itemPos: Int, adapterPos: Int) {
    }
}
