/*
 * Adds video playback to the base feed holder: each holder owns one FeedVideoController, returned
 * by getItemHolder, bound to the item's container after the base bind and given play-count updates
 * through bindItem.
 */
package com.wellavio.android.life.basefeed.view

import android.view.View
import android.widget.RelativeLayout
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.life.basefeed.FeedActionHandler

open class FeedItemViewHolder(fragment: BaseFeedFragment, presenter: FeedActionHandler, itemView: View) : FeedItemViewHolder2(fragment, presenter, itemView), FeedItemBinder {

    val binder = FeedVideoController()


    override fun getItemHolder(): BaseVideoViewHolder = binder

    override fun bind(item: FeedWrapper, position: Int, offsetTop: Int) {
        super.bind(item, position, offsetTop)
        // Throws if the item layout has no R.id.container.
        binder.bindVideo(fragment, item, itemView.findViewById<RelativeLayout>(R.id.container)!!)
    }

    override fun bindItem(code: Int, extra: Any?) {
        binder.updatePlayCount(code, extra)
    }
}
