/*
 * Creates view holders for a user's feed by view type. Types 0 and 2 get UserFeedViewHolder and
 * type 1 gets UserFeedAltViewHolder, both inflating this module's feed_item_frame with an inflater
 * from the fragment's activity. Types 11, 12 and 20 get community holders inflated from the
 * basefeed module's community_feed_frame with an inflater from the fragment's context. Any other
 * type is logged and handed to FeedAdapter's own creation.
 */
package com.wellavio.android.module.person.view.user

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import logging.core.Logger2
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedAdapter
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder
import com.wellavio.android.life.basefeed.view.CommunityLongImageViewHolder
import com.wellavio.android.life.basefeed.view.CommunityMultiImageViewHolder
import com.wellavio.android.life.basefeed.view.TopicBinderViewHolder
import com.wellavio.android.module.person.R

open class UserFeedAdapter(context: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler) : FeedAdapter(context, presenter) {
    /**
     * Keeps the constructor argument typed as BaseFeedFragment so the two user holders can receive
     * it.
     */
    private val mFragment: BaseFeedFragment = context
    private val TAG = "UserFeedAdapter"

    /**
     * Routes RecyclerView's creation call through onCreateFeedViewHolder, so both entry points
     * produce the same holder for a type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFeedViewHolder = onCreateFeedViewHolder(parent, viewType)

    override fun onCreateFeedViewHolder(group: ViewGroup, viewType: Int): BaseFeedViewHolder {
        when (viewType) {
            // Inflating with the parent and attachToRoot false gives the item the parent's layout
            // params without adding it to the parent.
            0, 2 -> return UserFeedViewHolder(mFragment, presenter, LayoutInflater.from(context.activity).inflate(R.layout.feed_item_frame, group, false))
            1 -> return UserFeedAltViewHolder(mFragment, presenter, LayoutInflater.from(context.activity).inflate(R.layout.feed_item_frame, group, false))
            12 -> return TopicBinderViewHolder(context, presenter, LayoutInflater.from(context.context).inflate(com.wellavio.android.life.basefeed.R.layout.community_feed_frame, group, false))
            11 -> return CommunityMultiImageViewHolder(context, presenter, LayoutInflater.from(context.context).inflate(com.wellavio.android.life.basefeed.R.layout.community_feed_frame, group, false))
            20 -> return CommunityLongImageViewHolder(context, presenter, LayoutInflater.from(context.context).inflate(com.wellavio.android.life.basefeed.R.layout.community_feed_frame, group, false))
            else -> {
                // An unmapped type is logged before the fallback, which leaves a trace when a new
                // type reaches this adapter.
                Logger2.tag(TAG).d("onCreateViewHolder cannot resolve view type: $viewType")
                return super.onCreateFeedViewHolder(group, viewType)
            }
        }
    }
}
