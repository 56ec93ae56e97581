/*
 * Shows a topic card: a horizontal list of topic items plus a name, an optional badge, an optional
 * topic title and a count line. The card layout is inflated once from a ViewStub when the holder
 * is built. recordShowTime fills the list and the texts from the current item's topic_card.
 * bindItem attaches a click listener that opens the topic detail screen through
 * TopicService_Proxy.
 */
package com.wellavio.android.life.basefeed.view

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewStub
import android.widget.RelativeLayout
import android.widget.TextView
import com.wellavio.android.auto.TopicService_Proxy
import com.wellavio.android.auto.route.TopicRouteBuilder
import com.wellavio.android.common.widget.CustomDrawableSizeTextView
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.life.basefeed.FeedActionHandler
import com.wellavio.android.life.basefeed.util.FeedUtils

class TopicCardViewHolder2(fragment: BaseFeedFragment, presenter: FeedActionHandler, itemView: View) : BaseTopicViewHolder(fragment, presenter, itemView) {

    private var topicList: RecyclerView? = null

    /**
     * Inflating replaces the stub with its layout, so this lookup finds it only once. The 26dp top
     * and 28dp bottom margins apply only when the inflated root uses RelativeLayout.LayoutParams.
     */
    init {
        // construct views
        itemView.findViewById<ViewStub>(R.id.container_stub)?.apply {
            setLayoutResource(R.layout.feed_topic_multi_items)
            inflate().apply {

                (layoutParams as? RelativeLayout.LayoutParams)?.apply {
                    topMargin = FeedUtils.dpToPx(26f)
                }

                (layoutParams as? RelativeLayout.LayoutParams)?.apply {
                    bottomMargin = FeedUtils.dpToPx(28f)
                }

                topicList = itemView.findViewById(R.id.rv_topic)
                topicList?.apply {
                    layoutManager = LinearLayoutManager(mFragment.context).apply {
                        orientation = LinearLayoutManager.HORIZONTAL
                    }
                    // context!! throws if the fragment is not attached when the holder is
                    // constructed.
                    val dividerColor = mFragment.context!!.resources.getColor(android.R.color.transparent)
                    // Horizontal gaps before each topic: none before the first, 10dp before middle
                    // ones and 8dp before the last, painted transparent.
                    addItemDecoration(LeftSpacingDecoration(0, 0f, 8f, 10f, dividerColor))
                    isFocusableInTouchMode = false
                }
            }
        }
    }

    override fun recordShowTime() {
        topicList?.apply {
            // A fresh adapter is built on every call and gets the card's items only when
            // topic_card.items is non-null.
            val topicAdapter = TopicFeedAdapter(mFragment)
            item.feedData?.topic_card?.items?.let { topicAdapter.replaceItems(it) }
            adapter = topicAdapter
        }

        item.feedData?.topic_card?.apply {
            name?.let { n ->
                val view: CustomDrawableSizeTextView? = itemView.findViewById(R.id.title)
                view?.text = n
            }
            // The badge and the topic title each show only for a non-empty string. Otherwise their
            // text is cleared and the view set to GONE, so a recycled holder does not keep the
            // previous card's value.
            activity_subscript_name?.takeIf { it.isNotEmpty() }?.let { aSN ->
                val badge: TextView? = itemView.findViewById(R.id.topic_badge)
                badge?.let {
                    it.text = aSN
                    it.visibility = View.VISIBLE
                }
            } ?: run {
                val badge: TextView? = itemView.findViewById(R.id.topic_badge)
                badge?.text = ""
                val badgeParent: TextView? = itemView.findViewById(R.id.topic_badge)
                badgeParent?.visibility = View.GONE
            }
            title?.takeIf { it.isNotEmpty() }?.let { tI ->
                val badge: TextView? = itemView.findViewById(R.id.tv_topic_title)
                badge?.let {
                    it.text = tI
                    it.visibility = View.VISIBLE
                }
            } ?: run {
                val badge: TextView? = itemView.findViewById(R.id.tv_topic_title)
                badge?.text = ""
                val badgeParent: TextView? = itemView.findViewById(R.id.tv_topic_title)
                badgeParent?.visibility = View.GONE
            }

            // Throws if the layout has no R.id.status; bindCounts receives item_count widened to
            // Long together with pv.
            val status: TextView = itemView.findViewById(R.id.status)!!
            bindCounts(status, item_count.toLong(), pv)
        }
    }


    override fun bindItem(item: FeedWrapper) {
        super.bindItem(item)
        // The listener sits on the RecyclerView itself and is replaced on each bind. It navigates
        // only when the card has a topic_id, and the route carries mark, schema and a fixed "feed"
        // source and page.
        topicList?.setOnClickListener {
            // the topic comes from the holder's current item, the log data from the bound one
            this.item.feedData?.topic_card?.apply {
                // mFragment.activity is cast to a non-null Activity, so it must be attached when
                // the click happens.
                this.topic_id?.let { id ->

                    val routeBuilder = TopicRouteBuilder(mFragment.activity as Activity, id.toLong())
                            .mark(topic_mark)
                            .source("feed")
                            .page("feed")
                            .schema(topic_schema)

                    TopicService_Proxy.INSTANCE.goToTopicDetailActivity(routeBuilder.logPb(item.feedData?.log_pb))
                }
            }
        }
    }
}
