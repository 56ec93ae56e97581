/*
 * Feeds a RecyclerView with ClientItem rows. setItems replaces the backing list and redraws
 * everything, and onCreateViewHolder inflates the same layout for every view type.
 * onBindViewHolder then passes the item at each position to an ItemCoverViewHolder's bindCover.
 * The fragment, action handler and FeedWrapper from the constructor go unchanged into every
 * holder, so all rows act on the same parent feed entry.
 */
package com.wellavio.android.module.person.view.user.v2.timeline.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.model.ClientItem
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.user.v2.timeline.view.ItemCoverViewHolder

class ClientItemAdapter constructor(private val mFragment: BaseFeedFragment,
                                    private val mPresenter: FeedItemOperations.FeedActionHandler,
                                    private val mFeedViewItem: FeedWrapper,
                                    private val mContext: Context)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mItems = ArrayList<ClientItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.timeline_like_item_list_item,
                parent, false)

        return ItemCoverViewHolder(mFragment, mPresenter, mFeedViewItem, view)
    }

    override fun getItemCount(): Int = mItems.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as? ItemCoverViewHolder
        holder?.let {
            val item = mItems[position]
            it.bindCover(item)
        }
    }

    fun setItems(items: List<ClientItem>) {
        // Elements are copied into the adapter's own list, so later changes to the caller's list
        // show up only after another setItems call.
        mItems.clear()
        mItems.addAll(items)
        notifyDataSetChanged()
    }
}
