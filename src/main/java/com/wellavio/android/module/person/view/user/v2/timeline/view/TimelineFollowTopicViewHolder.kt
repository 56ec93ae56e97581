/*
 * Binds a "followed topics" entry in a user timeline. It sets the first/last connector lines and
 * relative time, builds an HTML summary that names the user and at most three topics, and fills a
 * horizontal list with all topics. init sets up the RecyclerView's layout manager and spacing once
 * per holder. Each bind with a non-empty topic list creates a new TopicAdapter and gives it the
 * topics and the entry's data. No click handling is attached here, since bindItem is empty.
 */
package com.wellavio.android.module.person.view.user.v2.timeline.view

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.wellavio.android.common.utils.TimeFormatter
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder
import com.wellavio.android.life.basefeed.view.LeftSpacingDecoration
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.user.v2.timeline.adapter.TopicAdapter

class TimelineFollowTopicViewHolder(fragment: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, view: View) : BaseFeedViewHolder(fragment, presenter, view) {

    private val mItemFirstLine by lazy {
        itemView.findViewById<View>(R.id.first_line)!!
    }

    private val mItemTypeIcon by lazy {
        itemView.findViewById<ImageView>(R.id.type_icon)!!
    }


    private val mItemTime by lazy {
        itemView.findViewById<TextView>(R.id.time)!!
    }

    private val mItemInfo by lazy {
        itemView.findViewById<TextView>(R.id.info)!!
    }

    private val mItemRecylerView by lazy {
        itemView.findViewById<RecyclerView>(R.id.recycler_view)!!
    }

    private val mItemLastBottom by lazy {
        itemView.findViewById<View>(R.id.last_bottom)!!
    }

    init {
        // Topics scroll horizontally, left to right.
        mItemRecylerView.layoutManager = LinearLayoutManager(fragment.context, LinearLayoutManager.HORIZONTAL, false)
        // The spacing decoration is added once here rather than in bind, so rebinding a recycled
        // holder does not stack decorations.
        mItemRecylerView.addItemDecoration(LeftSpacingDecoration(0L, 0F, 10F, 10F, mFragment.context!!.resources.getColor(android.R.color.transparent)))
    }

    override fun onHide() {

    }

    override fun bind(item: FeedWrapper, position: Int, count: Int) {
        super.bind(item, position, count)
        // These are reset on every bind because holders are recycled. A single-row list (count 1)
        // only takes the position-0 branch.
        mItemLastBottom.visibility = View.GONE
        mItemFirstLine.visibility = View.VISIBLE
        if(position == 0) {
            mItemFirstLine.visibility = View.INVISIBLE
        }else if(position == count - 1) {
            mItemLastBottom.visibility = View.VISIBLE
        }

        mItemTypeIcon.setImageResource(R.drawable.timeline_type_follow_topic)

        item.feedData?.let { timelineItem ->
            mItemTime.text = TimeFormatter.formatRelativeTime(timelineItem.display_time.toLong())
        }

        val name = item.feedData?.timeline_follow_topic_list?.user?.screen_name

        var nameStr = "<b><![CDATA[${name}]]></b>"
        // The summary and the adapter are updated only when topics is non-null and non-empty.
        item.feedData?.timeline_follow_topic_list?.topics?.takeIf {
            it.isNotEmpty()
        }?.let { topics ->
            val topicStr = StringBuilder("$nameStr 关注了 ")
            // Indices 0–2 append a bold "#title". Reaching index 3 appends the "more topics"
            // suffix and stops. For example, 5 topics give "#A 、#B 、#C" plus the suffix, exactly 3
            // give "#A 、#B 、#C", and 2 give "#A 、#B".
            for ((index, topicItem) in topics.withIndex()) {
                if(index > 2) {
                     topicStr.append("等话题")
                    break
                }
                topicStr.append("<b><![CDATA[#${topicItem.title}]]></b>")
                // A separator follows each appended title except the third one (index 2) and the
                // list's last one, so no separator dangles before the suffix or at the end.
                if(index != 2 && index != topics.size - 1){
                    topicStr.append(" 、")
                }
            }
            mItemInfo.text = Html.fromHtml(topicStr.toString())

            // A fresh adapter is built on every bind, so the list shows only this entry's topics.
            val topicAdapter = TopicAdapter(mFragment, presenter, mItem, itemView.context)
            mItemRecylerView.adapter = topicAdapter
            topicAdapter.setItems(topics, item.feedData)
        }

    }

    override fun bindItem(item: FeedWrapper) {
    }

}
