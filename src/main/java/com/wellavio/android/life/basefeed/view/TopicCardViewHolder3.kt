/*
 * Topic card holder with one 16:9 cover image. The constructor inflates the image layout from a
 * stub and sizes the cover from the screen width. recordShowTime, run from the base bind, loads
 * the cover and fills the title, the badge and a participation-only status line. bindItem replaces
 * the base click listener with one that routes through the fragment's activity.
 */
package com.wellavio.android.life.basefeed.view

import android.app.Activity
import android.view.View
import android.view.ViewStub
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.route.TopicRouteBuilder
import com.wellavio.android.auto.TopicService_Proxy
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.common.widget.CustomDrawableSizeTextView
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.life.basefeed.util.FeedUtils

class TopicCardViewHolder3(fragment: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, view: View)
    : BaseTopicViewHolder(fragment, presenter, view) {

    private var coverImage: SimpleDraweeView? = null

    init {
        // If the stub is missing, coverImage stays null and recordShowTime skips the image load.
        val imageStub = itemView.findViewById<ViewStub>(R.id.container_stub)
        imageStub?.run {
            layoutResource = R.layout.feed_topic_single_image

            val v = imageStub.inflate()
            (v.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                topMargin = FeedUtils.dpToPx(32.0f)
            }
            (v.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                bottomMargin = FeedUtils.dpToPx(36.0f)
            }

            itemView.findViewById<SimpleDraweeView>(R.id.iv_cover)?.let {
                // The fragment must have a context when the holder is created, or the !! throws.
                val width = mFragment.context!!.resources.displayMetrics.widthPixels - FeedUtils.dpToPx(30.0f)
                // Integer division happens before multiplying. For example, a width of 990 px
                // gives 990/16 = 61, then 61*9 = 549 px.
                it.layoutParams.height = width / 16 * 9
                coverImage = it
            }
        }
    }

    override fun recordShowTime() {
        coverImage?.let { cover ->
            item.feedData?.topic_card?.run {
                this.cover?.let { image ->
                    ImageLoader.load(cover, ImageUrlUtils.resizeImageUrls(image, cover.width, cover.height))
                }
            }
        }

        item.feedData?.topic_card?.let { topic_card ->
            topic_card.name?.let {
                itemView.findViewById<CustomDrawableSizeTextView>(R.id.title)?.text = it
            }


            // The badge shows only for a non-empty activity_subscript_name. Otherwise it is
            // cleared and hidden, so an earlier item's badge does not remain.
            var shown = false
            topic_card.activity_subscript_name?.let {
                if (it.isNotEmpty()) {
                    shown = true
                    itemView.findViewById<TextView>(R.id.topic_badge)?.apply {
                        text = it
                        visibility = View.VISIBLE
                    }

                }
            }
            if (!shown) {
                itemView.findViewById<TextView>(R.id.topic_badge)?.text = ""
                itemView.findViewById<TextView>(R.id.topic_badge)?.visibility = View.GONE
            }

            val statusTv = itemView.findViewById<TextView>(R.id.status)
            // Views are passed as 0, below 10000, so only the participation part can appear, and
            // only from 100 items. The layout must contain R.id.status, or the !! throws.
            bindCounts(statusTv!!, topic_card.item_count.toLong(), 0)
        }
    }

    override fun bindItem(item: FeedWrapper) {
        // super sets the base listener first, and this call replaces it.
        super.bindItem(item)
        itemView.setOnClickListener {
            item.feedData?.topic_card?.apply {
                topic_id?.let {
                    // Casts the fragment's activity directly, unlike the base listener, which
                    // checks the context type.
                    val builder = TopicRouteBuilder(mFragment.activity as Activity, it.toLong())
                            .mark(topic_mark)
                            .source("feed")
                            .page("feed")
                            .schema(topic_schema)
                            .logPb(item.feedData?.log_pb)
                    TopicService_Proxy.INSTANCE.goToTopicDetailActivity(builder)
                }
            }
        }
    }
}
