/*
 * Adapter for a fixed list in which every row is a NewestTopicViewHolder. getItemViewType reports
 * 291 for each position, so onCreateFeedViewHolder always takes its 291 branch. The fallback to
 * the parent factory is reached only for other type values.
 */
package com.wellavio.android.module.topic.view.newest

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder
import com.wellavio.android.module_topic.R

class  TopicNewestAdapter(
    mContext: BaseFeedFragment,
    presenter: FeedItemOperations.FeedActionHandler,
    private val tabIndex: Int,
    private val enabled: Boolean
) : com.wellavio.android.module.fixedlist_common.FixedListView(
    mContext, presenter
) {

    /**
     * Sends the standard RecyclerView hook through the override below, so its type switch decides
     * the holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFeedViewHolder {
        return onCreateFeedViewHolder(parent, viewType)
    }

    override fun onCreateFeedViewHolder(parent: ViewGroup, viewType: Int): BaseFeedViewHolder {
        // The row layout is inflated against the parent with attachToRoot false, which leaves
        // attaching to RecyclerView.
        return when (viewType) {

            // item type of a newest-topic row
            291 -> NewestTopicViewHolder(
                context,
                presenter,
                LayoutInflater.from(context.context).inflate(R.layout.topic_item_newest, parent, false)
            )

            else -> super.onCreateFeedViewHolder(parent, viewType)
        }
    }

    /**
     * A constant type means the parent's own type mapping is never consulted.
     */
    override fun getItemViewType(position: Int): Int {
        return 291
    }

}
