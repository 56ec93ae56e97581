/*
 * Binds one topic row of TopicListAdapter: the title, split over two lines when long, the cover
 * with a tint, an activity badge, and a tap that opens the topic detail page. Cover tints are read
 * from the adapter's shared color filter cache, keyed by topic id. When no tint is cached, or the
 * row is unmasked, the tint is cleared and a CoverColorPostProcessor is attached. It gets the
 * cache and a callback that asks the adapter on the main thread to redraw this row. The adapter
 * passes rows in its selected positions as unmasked.
 */
package com.wellavio.android.life.basefeed.view

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.TopicService_Proxy
import com.wellavio.android.auto.route.TopicRouteBuilder
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.binding.DraweeBuilder
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.ui.binding.ImageRequestConfig
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.TopicDetail

class TopicItemViewHolder(val adapter: TopicListAdapter, val mFragment: BaseFeedFragment, itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * position is taken at bind time and reported on tap. feedData may be null, and then only its
     * log_pb is missing from the route.
     */
    fun bindTopic(feedData: FeedData?, topic: TopicDetail, position: Int, isNoMask: Boolean) {
        topic.title?.run {
            val tvTitle = itemView.findViewById<TextView>(R.id.module_topic_tv_title)
            tvTitle!!.text = this
            // ASCII characters count as one, all others as two
            val titleLength = run {
                var charCount = 0
                for (index in this.indices) {
                    charCount += if (this.codePointAt(index) < 128) 1 else 2
                }
                charCount
            }
            if (titleLength > 12) {
                // long titles are broken into two lines of about equal width
                val splitTitle: String? = run {
                    var tempCount = 0
                    for (i in this.indices) {
                        tempCount += if (this.codePointAt(i) < 128) 1 else 2
                        // The cut falls just after the character that takes the running weight
                        // past half. Eight two-weight characters weigh 16, so half is 8 and the
                        // weight first passes it at index 4, giving four characters per line.
                        // Fourteen ASCII letters give an odd half of 7, so the cut moves on from
                        // index 7 to 8, giving lines of 8 and 6.
                        if (tempCount > titleLength / 2 && i > 0) {
                            val index = if ((titleLength / 2) % 2 == 1 && i + 1 <= this.length) {
                                i + 1
                            } else {
                                i
                            }
                            val line1 = this.substring(0, index)
                            val line2 = this.substring(index, this.length)
                            return@run "$line1\n$line2"
                        }
                    }
                    null
                }
                splitTitle?.let {
                    tvTitle!!.text = it
                }
            }
        }

        topic.cover?.run {
            itemView.findViewById<SimpleDraweeView>(R.id.avatar)?.apply {
                // The light grey placeholder shows while the cover loads.
                hierarchy.setPlaceholderImage(ColorDrawable(Color.parseColor("#f2f2f2")))
                val request = ImageRequestConfig.create()
                topic.id?.run {
                    // The stored tint is used only when the topic id has a non-null cache entry
                    // and the row is not unmasked. A null topic id skips both paths, so neither a
                    // tint nor a postprocessor is set.
                    if (!TopicListAdapter.getColorFilterCache().containsKey(this)
                        || TopicListAdapter.getColorFilterCache()[this] == null
                        || isNoMask) {
                        setColorFilter(0)
                        // The adapter position is read now, so the redraw callback refreshes the
                        // row this holder held when the load began, even if the holder has moved
                        // since.
                        val curPos = adapterPosition
                        request.setPostprocessor(CoverColorPostProcessor(this, TopicListAdapter.getColorFilterCache() as MutableMap<Long, Int>) {
                            MainThreadHelper.runOnMainThread(Runnable {
                                this@TopicItemViewHolder.adapter.notifyItemChanged(curPos)
                            })
                        })
                    } else {
                        setColorFilter(TopicListAdapter.getColorFilterCache()[this]!!)
                    }
                }
                val requestListener = DraweeBuilder.create()
                ImageLoader.load(this, ImageUrlUtils.resizeImageUrls(this@run, width, height), request, requestListener)
            }
        }

        // The badge shows only for a positive status with a non-empty subscript name.
        topic.activity_status?.let {
            val text = topic.activity_subscript_name
            (itemView.findViewById(R.id.sv_bonus) as TextView?)?.let { logoView ->
                if (it > 0 && text != null && text.isNotEmpty()) {
                    logoView.visibility = View.VISIBLE
                    logoView.text = text
                } else {
                    logoView.visibility = View.GONE
                }
            }
        }

        itemView.setOnClickListener {
            // The channel is set from the topic's log_pb before routing. The route is built only
            // for a non-null topic id and takes its page and page type from the fragment's cached
            // log data.
            LogDataCache.setChannel(topic.log_pb)
            topic.id?.let {
                TopicService_Proxy.INSTANCE.goToTopicDetailActivity(TopicRouteBuilder(mFragment.activity as Activity, it)
                    .page(LogDataCache.getLogData(mFragment)?.page)
                    .pageType(LogDataCache.getLogData(mFragment)?.page_type)
                    .setPosition(position)
                    .schema(topic.topic_schema)
                    .logPb(feedData?.log_pb)
                )
            }
        }

    }
}
