/*
 * Lists at most five topics followed by one footer row. Topic rows bind through
 * TopicItemViewHolder with the shared feedData and a mask flag read from selectedPositions; the
 * footer binds nothing. updateTopics replaces the list, while updateSelectedPositions replaces
 * only the flags and sends no change notice. The companion map holds cover tints by topic id for
 * every adapter.
 */
package com.wellavio.android.life.basefeed.view

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.TopicDetail

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList

class TopicListAdapter(private val mFragment: BaseFeedFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mItems = LinkedList<TopicDetail>()
    private val selectedPositions: MutableList<Int> = ArrayList()
    private var feedData: FeedData? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val root = LayoutInflater.from(mFragment.context).inflate(R.layout.feed_topic_list_card_item,
                    parent, false)
                TopicItemViewHolder(this, mFragment, root)
            }
            1 -> {
                val root = LayoutInflater.from(mFragment.context).inflate(R.layout.feed_topic_list_card_footer,
                    parent, false)
                TopicFooterViewHolder(root)
            }
            else -> throw IllegalStateException("Cannot resolve view type")
        }
    }

    /**
     * Example: seven topics given to updateTopics keep five, so the count is 6 and position 5 is
     * the footer.
     */
    override fun getItemCount(): Int = mItems.size + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? TopicItemViewHolder)?.let {
            // Stops a topic holder from binding at a position past the end of the list.
            if (mItems.size <= position) return
            // A position listed in selectedPositions is passed as isNoMask, so that row skips its
            // cached tint.
            it.bindTopic(feedData, mItems[position], position, selectedPositions.contains(position))
        }
    }

    fun updateSelectedPositions(items: List<Int>) {
        selectedPositions.clear()
        selectedPositions.addAll(items)
    }

    fun updateTopics(items: List<TopicDetail>, feedData: FeedData?) {
        mItems.clear()
        // at most five topics are shown
        if (items.size > 5)
            mItems.addAll(items.subList(0, 5))
        else
            mItems.addAll(items)
        this.feedData = feedData
        notifyItemChanged(0, items.size)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == mItems.size) {
            1
        } else {
            0
        }
    }

    fun refreshItems(items: List<TopicDetail>?) {
        // Does nothing unless the given list holds as many topics as the shown one. The rows then
        // rebind from the held list, footer included.
        if (items == null || items.size != mItems.size) return
        notifyItemRangeChanged(0, itemCount)
    }

    companion object {
        /**
         * It lives in the companion, so tints outlive any one adapter and all adapters share them;
         * a null value is treated as no tint.
         */
        private val colorFilterCache: MutableMap<Long, Int?> = HashMap()
        fun getColorFilterCache(): MutableMap<Long, Int?> {
            return colorFilterCache
        }
    }
}
