/*
 * Binds a non-video topic feed item. After the base binding it shows or hides the publish time,
 * hides the topic view and binds images into the container through MultiImageBinder. onHide is
 * passed to the base class only while the owning TopicFeedFragment is visible to the user.
 */
package com.wellavio.android.module.topic.view.TopicDetail.adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.wellavio.android.common.utils.TimeFormatter
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedItemWrapper
import com.wellavio.android.life.basefeed.view.FeedItemViewHolder2
import com.wellavio.android.life.basefeed.view.MultiImageBinder
import com.wellavio.android.module_topic.R

class TopicHeaderHolder(fragment: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, view: View) :  FeedItemViewHolder2(fragment, presenter, view) {
    private val topicHeaderHelper = MultiImageBinder()

    /**
     * super.bind runs first so the time and topic-view changes below take effect after it. The !!
     * throws if the layout has no R.id.container.
     */
    override fun bind(data: FeedItemWrapper, position: Int, extra: Int) {
        super.bind(data, position, extra)
        bindPublishTime(data)
        hideTopicView()
        topicHeaderHelper.bind(fragment, data, itemView.findViewById<RelativeLayout>(R.id.container)!!)
    }

    /**
     * Every branch sets visibility explicitly because recycled views keep earlier state. With a
     * time and a text view, both are shown. With a time but no text view, the divider is hidden.
     * Without a time, both are hidden.
     */
    private fun bindPublishTime(data: FeedItemWrapper) {
        val time: Long? = data.feedData?.item?.create_time

        if (time != null) {
            val timeDivider: View? = itemView.findViewById<View>(R.id.tv_publish_time_divider)
            if (timeDivider != null) {
                timeDivider.visibility = View.VISIBLE
            }

            val publishTimeTv: TextView? = itemView.findViewById<TextView>(R.id.tv_publish_time)
            if (publishTimeTv != null) {
                publishTimeTv.visibility = View.VISIBLE
                publishTimeTv.text = TimeFormatter.formatRelativeTime(time)
            } else {
                timeDivider?.visibility = View.GONE
            }
        } else {
            val timeDivider: View? = itemView.findViewById<View>(R.id.tv_publish_time_divider)
            if (timeDivider != null) {
                timeDivider.visibility = View.GONE
            }

            val publishTimeTv: TextView? = itemView.findViewById<TextView>(R.id.tv_publish_time)
            if (publishTimeTv != null) {
                publishTimeTv.visibility = View.GONE
            }
        }

    }

    private fun hideTopicView() {
        itemView.findViewById<View>(R.id.topic)?.visibility = View.GONE
    }

    /**
     * The cast throws if the fragment is not a TopicFeedFragment. When the fragment is not visible
     * to the user, the hide event is dropped.
     */
    override fun onHide() {
        val topicFeedFragment: TopicFeedFragment? = fragment as TopicFeedFragment
        if (topicFeedFragment?.isUserVisible() == true) {
            super.onHide()
        }
    }

}
