/*
 * Feed holder for a community item shown as long image-and-text content. It has no separate
 * content text. On bind it may pre-cache the item's detail, and bindContent rebuilds the
 * placeholder with a CommunityLongImageTextLayout for the current item.
 */
package com.wellavio.android.life.basefeed.view

import android.view.View
import android.widget.RelativeLayout
import com.wellavio.android.auto.ItemCacheService_Proxy
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R

class CommunityLongImageViewHolder(fragment: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, view: View)
    : BaseCommunityFeedViewHolder(fragment, presenter, view) {

    override fun getContentText(): String? = null

    override fun bind(item: FeedWrapper, position: Int, paddingHeight: Int) {
        super.bind(item, position, paddingHeight)

        (item.feedData?.community_cell?.community_item)?.let { communityItem ->
            if (communityItem.item_type == 6L) {
                // Only items whose item_type equals 6 are pre-cached, and their id is passed as a
                // string.
                ItemCacheService_Proxy.INSTANCE.preCacheDetailItem(communityItem.item_id.toString())
            }
        }
    }

    override fun bindContent() {
        itemView.findViewById<RelativeLayout>(R.id.fl_placeholder)?.apply {
            // The placeholder is cleared on every bind so layouts do not stack up. An item without
            // community_item leaves it empty.
            removeAllViews()
            item.feedData?.community_cell?.community_item?.let {
                val flowImageLayout = CommunityLongImageTextLayout(mFragment.context)
                flowImageLayout.bindItem(item)
                // The params are -1 (MATCH_PARENT) wide and -2 (WRAP_CONTENT) tall.
                addView(flowImageLayout, RelativeLayout.LayoutParams(-1, -2))
            }
        }
    }
}
