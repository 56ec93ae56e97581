/*
 * Shows the first cover image of a client item and opens that item's detail screen on tap.
 * bindCover loads the image resized to the cover view's current size, then sets a click listener
 * that stores the wrapper's log_pb as the cached channel and passes the item id, type, author id
 * and cached log data to GoDetailService_Proxy.
 */
package com.wellavio.android.module.person.view.user.v2.timeline.view

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.GoDetailService_Proxy
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.model.ClientItem
import com.wellavio.android.module.person.R

internal class ItemCoverViewHolder(val mFragment: BaseFeedFragment, private val mPresenter: FeedItemOperations.FeedActionHandler, val mFeedViewItem: FeedWrapper, view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Looked up once on first use and asserted non-null, so a layout without R.id.cover fails on
     * the first bind.
     */
    private val mItemCover by lazy { itemView.findViewById<SimpleDraweeView>(R.id.cover)!! }

    fun bindCover(item: ClientItem) {
        // Only the first entry of a non-empty list is used; a null list, an empty list or a null
        // first entry leaves the image as it was.
        item.cover_image_list?.takeIf { it.isNotEmpty() }?.let {
            it[0]?.let { image ->
                ImageLoader.load(mItemCover, ImageUrlUtils.resizeImageUrls(image,
                        mItemCover.findViewById<SimpleDraweeView>(R.id.cover)!!.width,
                        mItemCover.findViewById<SimpleDraweeView>(R.id.cover)!!.height))
            }
        }

        itemView.setOnClickListener {
            val author = item.author
            // No detail screen opens without an author, since author.id is a required argument.
            if (author == null) {
                return@setOnClickListener
            }
            // Must run before getChannel below so that the detail screen gets this feed's log_pb;
            // when log_pb is null, the channel cached earlier is passed.
            mFeedViewItem.feedData?.log_pb?.let {
                LogDataCache.setChannel(it)
            }
            GoDetailService_Proxy.INSTANCHE.startDetail(
                LogDataCache.getLogData(mFragment),
                mFragment.activity as Activity,
                item.item_id,
                author.id,
                item.item_type,
                LogDataCache.getChannel(),
                null,
                false,
                null)
        }
    }
}
