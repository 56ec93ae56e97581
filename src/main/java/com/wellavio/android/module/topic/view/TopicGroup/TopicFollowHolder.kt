/*
 * Binds a topic row that either opens the topic or, in select mode, returns the chosen topic to
 * the calling activity. bind fills the title, a sub-info line, an optional activity badge and the
 * cover, then switches the layout between its select and normal forms. bindItem installs the click
 * handler, whose behaviour also depends on isSelectMode. The sub-info line is written twice in
 * order: first with the follower count, then, for topics published within the last hour, with a
 * relative publish time.
 */
package com.wellavio.android.module.topic.view.TopicGroup

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.TopicService_Proxy
import com.wellavio.android.auto.route.TopicRouteBuilder
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.common.utils.TimeFormatter
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder
import com.wellavio.android.module_topic.R

class TopicFollowHolder(mContext: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, itemView: View, private val isSelectMode: Boolean, private val allowActivityTopic: Boolean) : BaseFeedViewHolder(mContext, presenter, itemView) {
    public override fun bind(data: FeedWrapper, position: Int, cellType: Int) {
        super.bind(data, position, cellType)
        val t_name = data?.feedData?.topic?.title
        t_name?.let { itemView.findViewById<TextView>(R.id.tv_topic_name)!!.text = it }
        data?.feedData?.topic?.follower_num?.let {
            itemView.findViewById<TextView>(R.id.tv_topic_sub_info)!!.text = itemView.resources.getString(R.string.topic_item_follower_num, it.toString())
        }
        // This runs after the follower count, so a recent publish time overwrites it: a topic
        // published 30 minutes ago shows the relative time, while one published 2 hours ago keeps
        // the follower text.
        data?.feedData?.topic?.last_publish_time?.let {
            it.takeIf { isRecent(it) }?.let {
                itemView.findViewById<TextView>(R.id.tv_topic_sub_info)!!.text = itemView.resources.getString(R.string.topic_item_last_publish_time, TimeFormatter.formatRelativeTime(it))
            }
        }
        // When activity_status is null, or it is positive but there is no subscript, the badge
        // stays hidden.
        itemView.findViewById<SimpleDraweeView>(R.id.sd_activity_cover)?.setVisibility(View.GONE)
        data?.feedData?.topic?.activity_status?.let {
            if (it > 0L) {
                data.feedData?.topic?.activity_subscript?.let { subscript ->
                    itemView.findViewById<SimpleDraweeView>(R.id.sd_activity_cover)?.let { sd_icon ->
                        sd_icon.setVisibility(View.VISIBLE)
                        // The subscript URLs are resized to the badge view's current width and
                        // height before loading.
                        ImageLoader.loadImage(sd_icon, ImageUrlUtils.resizeImageUrls(subscript, sd_icon.width, sd_icon.height))
                    }
                }
            } else {
                itemView.findViewById<SimpleDraweeView>(R.id.sd_activity_cover)?.setVisibility(View.GONE)
            }
        }
        data?.feedData?.topic?.cover?.let {
            val sd_cover = itemView.findViewById<SimpleDraweeView>(R.id.sd_cover)!!
            ImageLoader.loadImage(sd_cover, ImageUrlUtils.resizeImageUrls(it, sd_cover.width, sd_cover.height))
        }
        // Both branches set visibility and gravity explicitly because the holder is reused across
        // rows. Select mode hides the description block and centres the name; normal mode shows
        // the block and pins the name to the top.
        if (isSelectMode) {
            itemView.findViewById<LinearLayout>(R.id.tv_topic_desc)!!.visibility = View.GONE
            val tv_topic_name = itemView.findViewById<TextView>(R.id.tv_topic_name)!!
            var flps = tv_topic_name.layoutParams as FrameLayout.LayoutParams
            flps.gravity = Gravity.CENTER
            tv_topic_name.layoutParams = flps;
        } else {
            itemView.findViewById<LinearLayout>(R.id.tv_topic_desc)!!.visibility = View.VISIBLE
            val tv_topic_name = itemView.findViewById<TextView>(R.id.tv_topic_name)!!
            var flps = tv_topic_name.layoutParams as FrameLayout.LayoutParams
            flps.gravity = Gravity.TOP
            tv_topic_name.layoutParams = flps;
        }
    }


    /**
     * Returns true when the timestamp is less than 3600000 ms (one hour) before now. Because it is
     * compared against System.currentTimeMillis, the value is treated as epoch milliseconds. A
     * timestamp in the future gives a negative difference and also counts as recent.
     */
    private fun isRecent(l: Long): Boolean { return System.currentTimeMillis() - l < 3600000  }

    public override fun bindItem(feedWrapper: FeedWrapper) {
        itemView.setOnClickListener {
            if (!isSelectMode) {
                feedWrapper.feedData?.topic?.id?.let {
                    TopicService_Proxy.INSTANCE
                            .goToTopicDetailActivity(TopicRouteBuilder(mFragment.activity as Activity, it)
                                    .page(LogDataCache.getLogData(mFragment)?.page)
                                    .pageType(LogDataCache.getLogData(mFragment)?.page_type)
                                    .schema(feedWrapper.feedData?.topic?.topic_schema)
                                    .logPb(feedWrapper.feedData?.log_pb))
                }
            } else {
                // Select mode: hand the chosen topic back to the calling activity
                feedWrapper.feedData?.topic?.id?.let {
                    feedWrapper.feedData?.topic?.topic_schema?.let {
                        // Inside this let, it is the schema. When activity topics are not allowed,
                        // a non-empty schema containing activity_url is refused with a toast.
                        // return@setOnClickListener leaves only the click lambda, so no result is
                        // set and the activity stays open.
                        if (it.isNotEmpty() && !allowActivityTopic&&it.contains("activity_url")) {
                            ToastManager.showCentered(itemView.context, itemView.context.getString(R.string.publish_enter_fail));
                            return@setOnClickListener
                        }
                    }
                    val intent = Intent()
                    // Here it is again the topic id from the outer let, returned together with the
                    // title under topic_id and topic_name.
                    intent.putExtra("topic_id", it)
                    intent.putExtra("topic_name", feedWrapper.feedData?.topic?.title)
                    // -1 is Activity.RESULT_OK, and finishing right after setResult hands these
                    // extras back to the caller.
                    mFragment?.activity?.setResult(-1, intent)
                    mFragment?.activity?.finish()
                }
            }
        }
    }

    fun onViewAttached() {

    }

    fun onViewDetached() {

    }
}
