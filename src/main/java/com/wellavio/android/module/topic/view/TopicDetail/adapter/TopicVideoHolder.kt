/*
 * Binds a video topic feed item. After the base binding it sets the publish time, hides the topic
 * view and hands the item and container to a FeedVideoController. That controller is also returned
 * as the item holder and receives play-count updates through bindItem. onHide reaches the base
 * class only while the owning TopicFeedFragment is visible to the user.
 */
package com.wellavio.android.module.topic.view.TopicDetail.adapter

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.wellavio.android.common.utils.TimeFormatter
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedItemWrapper
import com.wellavio.android.life.basefeed.view.BaseVideoViewHolder
import com.wellavio.android.life.basefeed.view.FeedItemBinder
import com.wellavio.android.life.basefeed.view.FeedItemViewHolder2
import com.wellavio.android.life.basefeed.view.FeedVideoController
import com.wellavio.android.module_topic.R

class TopicVideoHolder(fragment: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, itemView: View) : FeedItemViewHolder2(fragment, presenter, itemView), FeedItemBinder {
    /**
     * One controller per holder, reused on every bind.
     */
    private var videoHelper = FeedVideoController()

    /**
     * Returns the same controller that bind and bindItem use.
     */
    override fun getItemHolder(): BaseVideoViewHolder? {
        return getVideoController()
    }

    fun getVideoController(): FeedVideoController {
        return videoHelper
    }

    /**
     * The !! throws if the layout has no R.id.container.
     */
    override fun bind(data: FeedItemWrapper, position: Int, extra: Int) {
        super.bind(data, position, extra)
        bindPublishTime(data)
        hideTopicView()
        videoHelper.bindVideo(fragment, data, itemView.findViewById<RelativeLayout>(R.id.container)!!)
    }

    /**
     * Passes count and svCount through unchanged to the controller's play-count update.
     */
    override fun bindItem(count: Int, svCount: Any?) {
        videoHelper.updatePlayCount(count, svCount)
    }

    /**
     * Visibility is set on every path because recycled views keep earlier state. Without a time,
     * the divider and the text view are both hidden. With a time but no text view, the divider is
     * hidden as well.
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
     * The cast throws if the fragment is not a TopicFeedFragment. The hide event is dropped unless
     * that fragment is visible to the user.
     */
    override fun onHide() {
        val topicFeedFragment: TopicFeedFragment? = fragment as TopicFeedFragment
        if (topicFeedFragment?.isUserVisible() == true) {
            super.onHide()
        }
    }
}
