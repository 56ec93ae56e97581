/*
 * Binds a topic banner cell in the feed: bind fills the cover image, a formatted title and the
 * description, and bindItem wires two click targets. Clicking the banner root routes to the topic
 * detail screen, passing page data read from LogDataCache for the fragment. Clicking the button
 * opens the newest-topics screen through the same service proxy. All of bind's view updates run
 * inside the lookup of the cover view, so the title and description are set only when that view
 * exists.
 */
package com.wellavio.android.module.topic.view.TopicGroup

import android.app.Activity
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.TopicService_Proxy
import com.wellavio.android.auto.route.TopicRouteBuilder
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ThrottledClickListener
import com.wellavio.android.common.widget.CustomDrawableSizeTextView
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder
import com.wellavio.android.module_topic.R

class TopicBannerHolder(mContext: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, itemView: View, private val showImg: Boolean, private val allowActivityTopic: Boolean) : BaseFeedViewHolder(mContext, presenter, itemView) {

    override fun bind(data: FeedWrapper, position: Int, cellType: Int) {
        super.bind(data, position, cellType)
        itemView?.findViewById<SimpleDraweeView>(R.id.sdv_topic_group_banner_bg)?.let {
            // The mask filter is created only while none is set, so a recycled holder that is
            // bound again keeps its existing filter. SRC_OVER draws the mask colour over the
            // loaded cover.
            if (it.colorFilter == null) {
                it.colorFilter = PorterDuffColorFilter(itemView.resources.getColor(R.color.topic_banner_bg_mask), PorterDuff.Mode.SRC_OVER)
            }
            val url = data?.feedData?.topic?.let { it.cover?.url_list }?.takeIf { it.isNotEmpty() }?.let { it[0] }
            ImageLoader.loadImage(it,  data?.feedData?.topic?.let { it.cover })
            val name = data?.feedData?.topic?.let { it.title }
            itemView.findViewById<CustomDrawableSizeTextView>(R.id.tv_topic_group_banner_name)!!
                    .text = itemView.resources.getString(R.string.topic_group_banner_name, name)
            val desc = data?.feedData?.topic?.let { it.desc }
            itemView.findViewById<TextView>(R.id.tv_topic_group_banner_desc)!!.text = desc;
        }
    }




    public override fun bindItem(feedWrapper: FeedWrapper) {
        // Navigation happens only when the topic has an id. The route carries the fragment's page
        // and page type, the topic schema, the log payload and a from type of -2, which the follow
        // cell's route does not set.
        itemView.findViewById<FrameLayout>(R.id.fl_banner_root)!!.setOnClickListener(ThrottledClickListener({
            feedWrapper.feedData?.topic?.id?.let {
                TopicService_Proxy.INSTANCE
                        .goToTopicDetailActivity(TopicRouteBuilder(mFragment.activity as Activity, it)
                                .page(LogDataCache.getLogData(mFragment)?.page)
                                .pageType(LogDataCache.getLogData(mFragment)?.page_type)
                                .schema(feedWrapper.feedData?.topic?.topic_schema)
                                .setFromType(-2)
                                .logPb(feedWrapper.feedData?.log_pb))
            }
        }))

        // Unlike the root click, this button needs no topic data and forwards only the page and
        // page type.
        itemView.findViewById<CustomDrawableSizeTextView>(R.id.tv_topic_group_banner_btn)!!.setOnClickListener(ThrottledClickListener({
            TopicService_Proxy.INSTANCE.goToTopicNewestActivity(mFragment.activity as Activity
                    , LogDataCache.getLogData(mFragment)?.page
                    , LogDataCache.getLogData(mFragment)?.page_type)
        }))
    }
}
