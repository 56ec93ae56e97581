/*
 * Base holder for feed cells that show a topic card. bind runs the parent binding, then calls the
 * subclass hook recordShowTime, where subclasses fill their views and may use bindCounts for the
 * status line. bindItem sets a click listener that opens the topic detail screen through the topic
 * service proxy.
 */
package com.wellavio.android.life.basefeed.view

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.wellavio.android.auto.route.TopicRouteBuilder
import com.wellavio.android.auto.TopicService_Proxy
import com.wellavio.android.common.utils.CountFormatter
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R

abstract class BaseTopicViewHolder(fragment: BaseFeedFragment,
                                   presenter: FeedItemOperations.FeedActionHandler,
                                   view: View) :
        BaseFeedViewHolder(fragment, presenter, view) {

    override fun bind(item: FeedWrapper, position: Int, paddingHeight: Int) {
        super.bind(item, position, paddingHeight)

        // The hook runs only for items that carry a topic_card.
        item.feedData?.topic_card?.let { recordShowTime() }
    }

    abstract fun recordShowTime()

    /**
     * Participation is shown only from 100 and views only from 10000. For example, 150
     * participants and 5000 views show only the participation text, while 150 and 20000 show both,
     * joined by " | ".
     */
    protected fun bindCounts(statusTv: TextView, participateCount: Long, viewCount: Long) {
        val statusText = StringBuilder()
        if (participateCount >= 100) {
            statusText.append(String.format(itemView.context.getString(R.string.feed_topic_participate), CountFormatter.format(participateCount)))
        }
        if (viewCount >= 10000) {
            statusText.run {
                if (isNotEmpty()) {
                    append(" | ")
                }
            }
            statusText.append(String.format(itemView.context.getString(R.string.feed_topic_read), CountFormatter.format(viewCount)))
        }
        // If neither count qualifies, the text is cleared and the view is hidden, so a holder
        // bound again does not keep an earlier item's counts.
        statusText.toString().takeIf { it.isNotEmpty() }?.let {
            statusTv.text = it
            statusTv.visibility = View.VISIBLE
        } ?: run {
            statusTv.text = ""
            statusTv.visibility = View.GONE
        }
    }

    override fun bindItem(item: FeedWrapper) {
        // Nothing opens unless the context is an Activity and the card has a topic_id. A subclass
        // that calls setOnClickListener after super replaces this listener.
        itemView.setOnClickListener {
            (itemView.context as? Activity)?.let {
                item.feedData?.topic_card?.let {
                    it.topic_id?.run {
                        val builder = TopicRouteBuilder(itemView.context as Activity, toLong())
                                .mark(it.topic_mark)
                                .source("feed")
                                .page("feed")
                                .schema(it.topic_schema)
                                .logPb(item.feedData?.log_pb)
                        TopicService_Proxy.INSTANCE.goToTopicDetailActivity(builder)
                    }
                }
            }
        }
    }
}
