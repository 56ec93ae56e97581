/*
 * Renders a feed card with a title, a colored background and a horizontal list of topics, and
 * opens the topic group screen from its "show all" button. The init block configures the list once
 * per holder and makes releasing the list's load-more footer act as a tap on that button. bind
 * fills the title, background and adapter from channel_topic_list_card. bindItem sets the button's
 * listener, which reads list_type from the card's schema. The footer release only opens the screen
 * once bindItem has set that listener.
 */
package com.wellavio.android.life.basefeed.view

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import b.a.a_2
import com.wellavio.android.auto.TopicService_Proxy
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.utils.ColorParser
import com.wellavio.android.common.widget.CustomDrawableSizeTextView
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.life.basefeed.adapter.FeedTopicAdapter

class ChannelTopicListViewHolder(fragment: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, view: View) : BaseFeedViewHolder(fragment, presenter, view) {
    override fun bind(item: FeedWrapper, viewType: Int, sourceView: Int) {
        super.bind(item, viewType, sourceView)
        // With no channel_topic_list_card, nothing is updated, so a recycled view keeps what it
        // showed for its previous item.
        item.feedData?.channel_topic_list_card?.let { channelTopicListCard ->
            channelTopicListCard.title?.let {
                itemView.findViewById<TextView>(R.id.tv_title)!!.text = it
            }
            setBgColor(channelTopicListCard.bg_color_list)
            // A null or empty topic list skips the adapter update, leaving any earlier items in
            // place.
            channelTopicListCard.topic_item_list?.takeIf {
                it.isNotEmpty()
            }?.let {
                itemView.findViewById<FeedHorizontalLoadMoreRecyclerView>(R.id.rv_topic_list)?.let { rv ->
                    if (rv.adapter == null) {
                        rv.adapter = FeedTopicAdapter(mFragment)
                    }
                    (rv.adapter as? FeedTopicAdapter)?.setItems(it, item.feedData)
                }
            }
        }
    }


    init {
        itemView.findViewById<FeedHorizontalLoadMoreRecyclerView>(R.id.rv_topic_list)?.let {
            it.layoutManager = LinearLayoutManager(mFragment.context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            it.addItemDecoration(LeftSpacingDecoration(0L, 0f, 15f, 15f,mFragment.context!!.resources.getColor(android.R.color.transparent)))
            it.isFocusableInTouchMode = false
            // Releasing the footer clicks tv_show_all, so scrolling past the end and tapping the
            // button follow the same path.
            it.setOnReleaseFooterListener(object : FeedHorizontalLoadMoreRecyclerView.OnReleaseFooterListener {
                override fun onRelease() {
                    itemView.findViewById<CustomDrawableSizeTextView>(R.id.tv_show_all)!!.performClick()
                }
            })
        }
    }


    override fun bindItem(item: FeedWrapper) {
        itemView.findViewById<CustomDrawableSizeTextView>(R.id.tv_show_all)!!.setOnClickListener {
            a_2.a(TAG).b("tv_show_all onClick() called")
            // listType stays 0 when the schema has no list_type or its value is not an integer;
            // for example "...?list_type=2" gives 2, while "list_type=abc" throws
            // NumberFormatException, which the catch swallows.
            var listType = 0
            try {
                val schema = item.feedData?.channel_topic_list_card?.schema ?: ""
                val listTypeStr = Uri.parse(schema).getQueryParameter("list_type")
                if (listTypeStr != null) {
                    listType = Integer.parseInt(listTypeStr)
                }
            } catch (e: Exception) {

            }
            // Stores the card's log_pb in LogDataCache before navigating.
            item.feedData?.run { LogDataCache.setChannel(log_pb) }
            // A missing cell_id is passed as 0L; the other 0 and false arguments are fixed for
            // every tap.
            TopicService_Proxy.INSTANCE.goToTopicGroupActivity(mFragment.activity as Activity, listType, mFragment.enterFrom, mFragment.enterMethod, 0, false, item.feedData?.cell_id
                    ?: 0L, false)
        }
    }

    /**
     * A null list, or one that ColorParser returns as null or empty, returns early and keeps the
     * current background.
     */
    private fun setBgColor(colors: MutableList<String>?) {
        a_2.a(TAG).c("setBgColor() called with: colors = [$colors]")
        val parseColors = ColorParser.parseColors(colors) ?: return
        if (parseColors.isEmpty()) {
            return
        }

        // Colors run top to bottom in list order; a single color fills the card, as a gradient
        // needs two.
        val bg = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, parseColors)
        if (parseColors.size == 1) bg.setColor(parseColors[0])

        itemView.findViewById<RelativeLayout>(R.id.rl_root)!!.background = bg
    }

    companion object {
        private const val TAG = "ChannelTopicListVH"

    }

}
