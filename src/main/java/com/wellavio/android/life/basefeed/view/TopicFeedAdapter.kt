/*
 * Feed adapter for topic cards with an optional load-more footer at the end. Cards come from
 * replaceItems. onPrepare and onRelease toggle loadMoreShown, which adds one extra position at the
 * end, and getItemViewType maps that last position to the footer. hasMore reports the same flag.
 */
package com.wellavio.android.life.basefeed.view

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.model.ClientItem
import java.util.LinkedList

class TopicFeedAdapter(mFragment: BaseFeedFragment): BaseFeedAdapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_TYPE_TOPIC_CARD = 0
        const val VIEW_TYPE_LOAD_MORE = 1
    }

    private val fragment: BaseFeedFragment = mFragment
    private val items = LinkedList<ClientItem>()
    /**
     * When true, the footer sits at index items.size; for example, 3 cards give 4 items with the
     * footer at position 3.
     */
    private var loadMoreShown = false

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_TOPIC_CARD -> {
                TopicCardViewHolder(fragment, LayoutInflater.from(fragment.context).inflate(R.layout.feed_topic_item, group, false))
            }
            VIEW_TYPE_LOAD_MORE -> {
                val view = LayoutInflater.from(fragment.context).inflate(R.layout.feed_topic_loadmore_item, group, false)
                ItemViewHolder(view)
            }
            else -> {
                // getItemViewType returns only the two known types, so only other callers can
                // reach this branch.
                throw IllegalStateException("Cannot resolve view type")
            }
        }
    }

    override fun getItemCount(): Int {
        return if (loadMoreShown) items.size + 1 else items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Compares against items.size, so the footer must always be last and counted only while
        // loadMoreShown is true.
        return if (position == items.size) {
            VIEW_TYPE_LOAD_MORE
        } else {
            VIEW_TYPE_TOPIC_CARD
        }
    }

    override fun onPrepare() {
        if (!loadMoreShown) {
            loadMoreShown = true
            // The notified position equals items.size, which is the footer's index. The flag check
            // keeps the footer from being inserted or removed twice.
            notifyItemInserted(items.size)
        }
    }

    override fun onRelease() {
        if (loadMoreShown) {
            loadMoreShown = false
            notifyItemRemoved(items.size)
        }
    }

    override fun hasMore(): Boolean = loadMoreShown

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == VIEW_TYPE_TOPIC_CARD) {
            (holder as? TopicCardViewHolder)?.apply {
                // Skips the bind when the position is past the end of the list.
                if (items.size > position) {
                    bind(items[position])
                }
            }
        }
    }

    fun replaceItems(mItems: List<ClientItem>) {
        items.clear()
        items.addAll(mItems)
        notifyDataSetChanged()
    }
}
