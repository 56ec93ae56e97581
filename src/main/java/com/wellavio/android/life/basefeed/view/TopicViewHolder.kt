/*
 * Binds one topic row: a title with a "new" or standard icon depending on the topic's age, the
 * text, a resized cover and a participant count. A tap opens topic detail. The schema for that
 * screen is taken from the card's topic_list at the row's position, not from the TopicItem.
 */
package com.wellavio.android.life.basefeed.view

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.TopicService_Proxy
import com.wellavio.android.auto.route.TopicRouteBuilder
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.CountFormatter
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.common.widget.CustomDrawableSizeTextView
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.TopicItem

class TopicViewHolder(val mFragment: BaseFeedFragment, view: View) : RecyclerView.ViewHolder(view) {

    fun bindTopic(item: TopicItem, feedData: FeedData?, position: Int) {
        // The title and its icon change only when topic_name is non-null; otherwise the recycled
        // view keeps its old values.
        item.topic_name?.let {
            itemView.findViewById<CustomDrawableSizeTextView>(R.id.tv_title)!!.text = it
            // topics created within the last three days get the "new" icon
            if (item.topic_create_time != null && System.currentTimeMillis() - item.topic_create_time!! < 1000 * 60 * 60 * 24 * 3) {
                itemView.findViewById<CustomDrawableSizeTextView>(R.id.tv_title)!!.setDrawablesWithSize(itemView.context.getDrawable(R.drawable.ic_new), null, null, null)
            } else {
                itemView.findViewById<CustomDrawableSizeTextView>(R.id.tv_title)!!.setDrawablesWithSize(itemView.context.getDrawable(R.drawable.feed_topic_icon), null, null, null)
            }
        }
        item.text?.let {
            itemView.findViewById<TextView>(R.id.tv_content)!!.text = it
        }
        item.cover?.let {
            // The cover is sized to the view's width and height at bind time, which can still be 0
            // before layout.
            ImageLoader.load(itemView.findViewById<SimpleDraweeView>(R.id.iv_cover), ImageUrlUtils.resizeImageUrls(it, itemView.findViewById<SimpleDraweeView>(R.id.iv_cover)!!.width, itemView.findViewById<SimpleDraweeView>(R.id.iv_cover)!!.height))
        }
        // The count line appears only from 10 up; 9 hides it, while 10 shows the formatted count.
        if (item.item_count != null && item.item_count!! >= 10) {
            itemView.findViewById<TextView>(R.id.tv_status)!!.text = String.format(itemView.context.getString(R.string.feed_topic_participate), CountFormatter.format(item.item_count!!))
            itemView.findViewById<TextView>(R.id.tv_status)!!.visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.tv_status)!!.visibility = View.GONE
        }

        var schema: String = ""
        try {
            // A position past the end of topic_list throws; the catch prints it and the schema
            // stays empty.
            schema = feedData?.topic_list_card?.topic_list?.get(position)?.topic_schema ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The listener is set again on each bind, so it captures this row's item, feedData and
        // schema.
        itemView.setOnClickListener {
            item?.let {
                feedData?.run { LogDataCache.setChannel(log_pb) }
                // A null topic_id, item_id or cell_id is sent as 0L.
                TopicService_Proxy.INSTANCE.goToTopicDetailActivity(TopicRouteBuilder(mFragment.activity as Activity, item.topic_id
                        ?: 0L)
                        .enterFrom(mFragment.enterFrom)
                        .enterMethod(mFragment.enterMethod)
                        .itemId(item.item_id ?: 0L)
                        .schema(schema)
                        .cellId(feedData?.cell_id ?: 0L)
                        .logPb(feedData?.log_pb))
            }
        }
    }
}
