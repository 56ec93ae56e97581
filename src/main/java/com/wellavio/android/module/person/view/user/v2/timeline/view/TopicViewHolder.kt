/*
 * Shows one topic's cover in a row and opens that topic's detail screen on tap. It extends
 * RecyclerView.ViewHolder directly and gets the owning feed item in its constructor. bindTopic
 * therefore needs only the topic, and it uses mFeedViewItem to pick the source label and to supply
 * log data.
 */
package com.wellavio.android.module.person.view.user.v2.timeline.view

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View

import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.auto.TopicService_Proxy
import com.wellavio.android.auto.route.TopicRouteBuilder
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedItemWrapper
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.TopicDetail

class TopicViewHolder(val mFragment: BaseFeedFragment, private val mPresenter: FeedItemOperations.FeedActionHandler, val mFeedViewItem: FeedItemWrapper, view: View) : RecyclerView.ViewHolder(view) {


    private val mItemCover by lazy {
        itemView.findViewById<SimpleDraweeView>(com.wellavio.android.module.person.R.id.cover)!!
    }

    fun bindTopic(item: TopicDetail, data: FeedData?) {

        item.apply {
            // The cover loads only when present; otherwise this method leaves whatever image the
            // view already had.
            if (this.cover != null) {
                ImageLoader.loadImage(mItemCover, ImageUrlUtils.resizeImageUrls(this.cover!!, mItemCover.findViewById<SimpleDraweeView>(com.wellavio.android.module.person.R.id.cover)!!.width, mItemCover.findViewById<SimpleDraweeView>(com.wellavio.android.module.person.R.id.cover)!!.height))
            }
        }

        itemView.setOnClickListener {
            // source starts as "profile" and becomes "myself" only when the timeline's user id
            // equals the logged-in user's id; a missing user or id keeps "profile".
            var source = "profile"
            // The timeline belongs to the logged-in user
            if (mFeedViewItem.feedData?.timeline_follow_topic_list?.user?.id?.takeIf { it == PersonService_Proxy.INSTANCHE.myUserId } != null) {
                source = "myself"
            }

            // Without a topic_id the tap does nothing; topic_schema and log_pb are passed along as
            // they are, possibly null.
            item.topic_id?.let {
                TopicService_Proxy.INSTANCE.goToTopicDetailActivity(TopicRouteBuilder(mFragment.activity as Activity?, it.toLong())
                        .source(source)
                        .enterFrom("user_update")
                        .schema(item.topic_schema)
                        .logPb(mFeedViewItem.feedData?.log_pb))
            }
        }
    }
}
