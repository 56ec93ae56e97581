/*
 * Holder for the topic feed's footer placeholder row; onShow, bind and onHide all do nothing, so
 * the row shows the inflated footer layout unchanged whatever item it is bound to.
 */
package com.wellavio.android.module.topic.view.TopicDetail.adapter

import android.view.View
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedItemWrapper
import com.wellavio.android.life.basefeed.view.FeedItemViewHolder2

class TopicDetailFooterViewHolder(fragment: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, itemView: View) : FeedItemViewHolder2(fragment, presenter, itemView) {
    override fun onShow() {
    }

    override fun bind(item: FeedItemWrapper, adapterPosition: Int, feedType: Int) {
    }

    override fun onHide() {
    }


}
