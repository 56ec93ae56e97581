/*
 * Binds a feed card that shows a title, a show-all link and a horizontal list of topics. bindItem
 * makes the show-all tap record the item's log data and open the card's schema. bind fills the
 * texts, inflates the list container from a ViewStub on first use and installs a fresh
 * TopicListAdapter each time. updateTopicList later refreshes that adapter in place.
 */
package com.wellavio.android.life.basefeed.view

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewStub
import android.widget.RelativeLayout
import android.widget.TextView

import com.wellavio.android.auto.SchemaService_Proxy
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations.FeedActionHandler
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.model.TopicDetail

class TopicListCardHolder(fragment: BaseFeedFragment, presenter: FeedActionHandler, view: View)
    : BaseFeedViewHolder(fragment, presenter, view) {

    /**
     * Kept across binds, so later binds can still reach the list after the stub has been used up.
     */
    private var container: View? = null

    override fun bindItem(item: FeedWrapper) {
        // The listener reads item only when tapped, so it acts on the item from the latest
        // bindItem call.
        itemView.findViewById<RelativeLayout>(R.id.tv_show_all_container)?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                item.feedData?.let {
                    LogDataCache.setChannel(it.log_pb)
                }
                // The schema is null when there is no feed data or no topic card, and handleSchema
                // still receives it.
                val schema = if (item.feedData != null && item.feedData?.topic_list_card != null) {
                    item.feedData?.topic_list_card?.schema
                } else null
                SchemaService_Proxy.INSTANCE.handleSchema(mFragment.activity as Activity?, schema, false)
            }

        })
    }

    override fun bind(item: FeedWrapper, position: Int, viewType: Int) {
        super.bind(item, position, viewType)

        // The title is set only when present; otherwise the view keeps its current text.
        item.feedData?.topic_list_card?.title.let {
            if (it == null) {
                return@let
            }
            itemView.findViewById<TextView>(R.id.title)!!.text = it
        }

        // Empty or missing link text leaves the existing label unchanged.
        item.feedData?.topic_list_card?.link_text?.takeIf {
            it.isNotEmpty()
        }?.let {
            itemView.findViewById<TextView>(R.id.tv_show_all_text)!!.text = it
        }

        // The stub is only present until its first inflation
        (itemView.findViewById<ViewStub>(R.id.container_stub))?.apply {
            setLayoutResource(R.layout.feed_topic_list_card_items)
            container = inflate()

            // The decoration is added only in this first-inflation block, so later binds do not
            // stack it.
            container?.findViewById<RecyclerView>(R.id.recycler_view)?.apply {
                addItemDecoration(LeftSpacingDecoration(0, 15f, 0f, 5f, 0))
            }
        }

        container?.apply {
            findViewById<RecyclerView>(R.id.recycler_view)?.let {
                // A new adapter and layout manager go in on every bind. Selected positions are set
                // before topics, and both come from feedItem, not the item argument.
                val adapter = TopicListAdapter(mFragment).apply {
                    feedItem.feedData?.topic_list_card?.no_mask_topic_idx_list?.let {
                        updateSelectedPositions(it)
                    }
                    feedItem.feedData?.topic_list_card?.topic_list?.let {
                        updateTopics(it, feedItem.feedData)
                    }
                }
                it.adapter = adapter
                it.layoutManager = LinearLayoutManager(mFragment.context).apply {
                    orientation = LinearLayoutManager.HORIZONTAL
                }
            }
            isFocusableInTouchMode = false
        }
    }

    /**
     * Does nothing until the list is inflated, or when the adapter is not a TopicListAdapter.
     */
    fun updateTopicList(list: List<TopicDetail>?) {
        (itemView.findViewById<RecyclerView>(R.id.recycler_view)?.adapter as? TopicListAdapter)?.refreshItems(list)
    }
}
