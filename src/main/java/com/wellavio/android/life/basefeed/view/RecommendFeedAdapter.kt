/*
 * Adapts a list of recommended ClientItems and can show one trailing "more" cell after them. The
 * loadMoreShown flag controls that cell. onPrepare and onRelease toggle it and notify an insert or
 * removal at index items.size. getItemCount adds one while the flag is set, and getItemViewType
 * maps that index to view type 1. setItems replaces the whole list and refreshes every row.
 */
package com.wellavio.android.life.basefeed.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.model.ClientItem

internal class RecommendFeedAdapter(private val mFragment: BaseFeedFragment, private val mPresenter: FeedItemOperations.FeedActionHandler, private val mFeedViewItem: FeedWrapper, private val mContext: Context) : BaseFeedAdapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<ClientItem>()
    /**
     * The flag starts false, so a new adapter shows only its items until onPrepare runs.
     */
    private var loadMoreShown = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 0: recommended item, 1: trailing "more" item
        when (viewType) {
            0 -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.feed_recommend_single_item, parent, false)
                return FeedCellViewHolder(mFragment, mPresenter, mFeedViewItem, view)
            }
            1 -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.feed_recommend_more_item, parent, false)
                return RecommendMoreViewHolder(mFragment, mPresenter, mFeedViewItem, view)
            }
            else -> throw IllegalStateException("Cannot resolve view type")
        }
    }

    override fun getItemCount(): Int {
        return if (loadMoreShown) {
            items.size + 1
        } else {
            items.size
        }
    }

    /**
     * Only FeedCellViewHolder rows get data. The "more" holder is skipped, so items[position] is
     * never read at index items.size.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? FeedCellViewHolder)?.bindItem(items[position])
    }

    override fun hasMore(): Boolean {
        return loadMoreShown
    }

    /**
     * Repeat calls do nothing, so the insert is notified at most once per shown cell.
     */
    override fun onPrepare() {
        if (loadMoreShown) {
            return
        } else {
            loadMoreShown = true
            // With 3 items, the "more" cell is inserted at index 3, one past the last item.
            notifyItemInserted(items.size)
        }
    }

    override fun onRelease() {
        if (loadMoreShown) {
            loadMoreShown = false
            // The removal uses the current items.size, so it matches the inserted index only if
            // the list has not changed since onPrepare.
            notifyItemRemoved(items.size)
        } else {
            return
        }
    }

    /**
     * While loadMoreShown is false, getItemCount keeps position below items.size, so type 1 can
     * only occur while the cell is shown.
     */
    override fun getItemViewType(position: Int): Int {
        // the position just past the items is the "more" item
        if (position == items.size) {
            return 1
        }
        return 0
    }

    /**
     * The caller's list is copied into the adapter's own list, so later changes to it are not seen
     * here.
     */
    fun setItems(items: List<ClientItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

}
