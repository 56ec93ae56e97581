/*
 * Lists topic items and, while a load-more is pending, adds one loading row after them. onPrepare
 * and onRelease toggle the loading flag that getItemCount and hasMore read, and they notify the
 * single row at index items.size. getItemViewType treats exactly that index as the loading row, so
 * the row count and the view types stay in step. setItems replaces the whole list.
 */
package com.wellavio.android.life.basefeed.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.life.basefeed.view.BaseFeedAdapter
import com.wellavio.android.life.basefeed.view.ItemViewHolder
import com.wellavio.android.life.basefeed.view.TopicViewHolder
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.TopicItem
import java.util.LinkedList

class FeedTopicAdapter(
        private val mFragment: BaseFeedFragment
) : BaseFeedAdapter<RecyclerView.ViewHolder>() {

    private val items = LinkedList<TopicItem>()
    private var feedData: FeedData? = null
    private var loadingMore = false

    override fun hasMore(): Boolean {
        return loadingMore
    }

    override fun getItemCount(): Int {
        // With 5 topics and loading set, the count is 6 and position 5 is the loading row.
        return if (loadingMore) items.size + 1 else items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_TOPIC -> {
                TopicViewHolder(mFragment, LayoutInflater.from(mFragment.context).inflate(
                        R.layout.feed_channel_topic_list_item, parent, false))
            }
            VIEW_TYPE_LOADING -> {
                val view = LayoutInflater.from(mFragment.context).inflate(
                        R.layout.feed_channel_topic_list_item_loadmore, parent, false)
                ItemViewHolder(view)
            }
            else -> {
                throw IllegalStateException("Cannot resolve view type")
            }
        }
    }

    override fun onPrepare() {
        // onPrepare can fire on every drag event at the list end; the guard keeps it to a single
        // footer row.
        if (!loadingMore) {
            loadingMore = true
            notifyItemInserted(items.size)
        }
    }

    override fun onRelease() {
        if (loadingMore) {
            loadingMore = false
            // The footer sits at position items.size, so removing it there matches where it was
            // inserted.
            notifyItemRemoved(items.size)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        val itemViewType = getItemViewType(pos)
        when (itemViewType) {
            VIEW_TYPE_TOPIC -> {
                (holder as? TopicViewHolder)?.run {
                    // Skips binding when pos falls outside the topic list, instead of throwing
                    // from items[pos].
                    if (items.size > pos) {
                        this
                    } else {
                        null
                    }
                }?.bindTopic(items[pos], feedData, pos)
            }
        }

    }

    override fun getItemViewType(pos: Int): Int {
        // This position exists only while loadingMore adds the extra row.
        return if (pos == items.size) {
            VIEW_TYPE_LOADING
        } else {
            VIEW_TYPE_TOPIC
        }
    }

    companion object {

        private const val VIEW_TYPE_TOPIC = 0

        private const val VIEW_TYPE_LOADING = 1

    }

    fun setItems(items: List<TopicItem>, feedData: FeedData?) {
        this.items.clear()
        this.items.addAll(items)
        this.feedData = feedData
        // Full refresh; the loading flag is left as is, so a pending footer stays after the new
        // items.
        notifyDataSetChanged()
    }
}
