/*
 * Adds a multi-image area to the FeedItemViewHolder2 binding. After the base bind,
 * MultiImageBinder draws the item into the container layout. Items whose item_type is 6 also have
 * their detail pre-cached by id through ItemCacheService_Proxy.
 */
package com.wellavio.android.life.basefeed.view

import android.view.View
import android.widget.RelativeLayout
import com.wellavio.android.auto.ItemCacheService_Proxy
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.life.basefeed.FeedActionHandler

open class FeedCardViewHolder(
    fragment: BaseFeedFragment,
    presenter: FeedActionHandler,
    itemView: View
) : FeedItemViewHolder2(fragment, presenter, itemView) {

    /**
     * One binder is created per holder and reused on every bind.
     */
    private val renderer: MultiImageBinder =
        MultiImageBinder()

    override fun bind(item: FeedWrapper, position: Int, extra: Int) {
        super.bind(item, position, extra)
        val container = itemView.findViewById<RelativeLayout>(R.id.container)
        // The layout must contain R.id.container, or the !! throws.
        renderer.bind(
            fragment, item, container!!
        )
        item.feedData?.item?.let {
            if (it.item_type == 6L) {
                // item_id is converted to its string form for the cache call.
                val id = it.item_id.toString()
                ItemCacheService_Proxy.INSTANCE.preCacheDetailItem(id)
            }
        }
    }
}
