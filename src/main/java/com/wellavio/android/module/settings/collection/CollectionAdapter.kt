/*
 * Builds the rows of the collection list by view type, and hides the follow button on one kind of
 * feed card after each bind. `onCreateViewHolder` sends every request through
 * `onCreateFeedViewHolder`. That method makes holders for view types 0, 1, 2, 11, 12 and 20 itself
 * and passes any other type to `FeedAdapter`. Binding goes through the base adapter first, then
 * through the follow-button step.
 */
package com.wellavio.android.module.settings.collection

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedAdapter
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder
import com.wellavio.android.life.basefeed.view.CommunityLongImageViewHolder
import com.wellavio.android.life.basefeed.view.CommunityMultiImageViewHolder
import com.wellavio.android.life.basefeed.view.FeedItemViewHolder2
import com.wellavio.android.life.basefeed.view.TopicBinderViewHolder

class CollectionAdapter (feedFragment: BaseFeedFragment,
                         presenter: FeedItemOperations.FeedActionHandler)
    : FeedAdapter(feedFragment, presenter) {
    override fun onCreateFeedViewHolder(parent: ViewGroup, viewType: Int): BaseFeedViewHolder {
        when (viewType) {
            // Types 0 and 2 share one holder class, and type 1 gets a second class. All three
            // inflate the same feed_item_frame layout, with parent given but not attached.
            0, 2 -> {
                return CollectionItemViewHolder(context,presenter,
                    LayoutInflater.from(context.context).inflate(R.layout.feed_item_frame, parent, false))
            }
            1 -> {
                return CollectionItemViewHolder2(context,presenter,
                    LayoutInflater.from(context.context).inflate(R.layout.feed_item_frame, parent, false))
            }
            // Types 11, 12 and 20 use the community_feed_frame layout, each with its own holder
            // class.
            11 -> {
                return CommunityMultiImageViewHolder(context,presenter,
                    LayoutInflater.from(context.context).inflate(R.layout.community_feed_frame, parent, false))
            }
            12 -> {
                return TopicBinderViewHolder(context,presenter,
                    LayoutInflater.from(context.context).inflate(R.layout.community_feed_frame, parent, false))
            }
            20 -> {
                return CommunityLongImageViewHolder(context,presenter,
                    LayoutInflater.from(context.context).inflate(R.layout.community_feed_frame, parent, false))
            }
        }

        // Any view type not matched above, such as 5, is built by the base adapter's own mapping.
        return super.onCreateFeedViewHolder(parent, viewType)
    }

    /**
     * Routing the RecyclerView's create call through the method above makes the overrides apply to
     * every holder the list asks for.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFeedViewHolder {
        return onCreateFeedViewHolder(parent,viewType)
    }

    override fun onBindViewHolder(holder: BaseFeedViewHolder, position: Int, payloadsobject: MutableList<Any>) {
        bindViewHolderWithPayloads(holder,position,payloadsobject)
    }

    /**
     * The base bind runs first, so hiding the follow button acts on the state that bind left.
     */
    fun bindViewHolderWithPayloads(holder: BaseFeedViewHolder, position: Int, payloadsobject: MutableList<Any>) {
        super.onBindViewHolder(holder,position,payloadsobject)
        // Only `FeedItemViewHolder2` holders lose the follow button, and other holders keep what
        // the base bind set.
        if (holder is FeedItemViewHolder2){
            (holder as FeedItemViewHolder2).hideFollowButton()
        }
    }

}
