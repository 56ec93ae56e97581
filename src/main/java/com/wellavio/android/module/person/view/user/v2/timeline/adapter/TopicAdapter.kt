/*
 * Feeds a RecyclerView with TopicDetail rows that share one FeedData. setItems stores the topic
 * list and that FeedData together and then redraws all rows. onBindViewHolder passes each topic
 * plus the shared FeedData to TopicViewHolder.bindTopic. Each holder built by onCreateViewHolder
 * receives the same fragment, action handler and FeedWrapper from the constructor.
 */
package com.wellavio.android.module.person.view.user.v2.timeline.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.TopicDetail
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.user.v2.timeline.view.TopicViewHolder

class TopicAdapter constructor(private val mFragment: BaseFeedFragment,
                               private val mPresenter: FeedItemOperations.FeedActionHandler,
                               private val mFeedViewItem: FeedWrapper,
                               private val mContext: Context)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mItems = ArrayList<TopicDetail>()

    /**
     * This is shared by every row; it stays null until setItems, which may also set it back to
     * null.
     */
    private var feedData: FeedData? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.timeline_follow_topic_list_item,
                parent, false)
        return TopicViewHolder(mFragment, mPresenter, mFeedViewItem, view)
    }

    override fun getItemCount(): Int = mItems.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A holder of any other type is skipped without binding.
        val holder = holder as? TopicViewHolder
        holder?.let {
            val item = mItems[position]
            it.bindTopic(item, feedData)
        }
    }

    fun setItems(items: List<TopicDetail>,
                 feedData: FeedData?) {
        mItems.clear()
        mItems.addAll(items)
        // It is stored in the same call as the items and before the notify, so every rebound row
        // sees the FeedData that matches the new list.
        this.feedData = feedData
        notifyDataSetChanged()
    }
}
