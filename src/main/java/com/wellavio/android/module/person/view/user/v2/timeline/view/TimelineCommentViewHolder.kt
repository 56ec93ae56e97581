/*
 * Binds one comment entry in a user timeline list. bind() sets the connector lines from the row's
 * position, then the comment icon and relative time. It also loads the first cover image of the
 * commented item and builds an HTML sentence with the bold user name and the comment text.
 * bindItem() adds a click listener that caches the entry's log_pb as the channel and then opens
 * the commented item's detail page through GoDetailService_Proxy. Each view is looked up lazily on
 * first use and then reused across binds.
 */
package com.wellavio.android.module.person.view.user.v2.timeline.view

import android.app.Activity
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.GoDetailService_Proxy
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.common.utils.TimeFormatter
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder
import com.wellavio.android.module.person.R

class TimelineCommentViewHolder(private val fragment: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, view: View) : BaseFeedViewHolder(fragment, presenter, view) {

    /**
     * Top connector segment; made invisible for position 0 in bind().
     */
    private val mItemFirstLine by lazy {
        itemView.findViewById<View>(R.id.first_line)!!
    }

    private val mItemTypeIcon by lazy {
        itemView.findViewById<ImageView>(R.id.type_icon)!!
    }


    private val mItemTime by lazy {
        itemView.findViewById<TextView>(R.id.time)!!
    }

    private val mItemCover by lazy {
        itemView.findViewById<SimpleDraweeView>(R.id.cover)!!
    }

    private val mItemInfo by lazy {
        itemView.findViewById<TextView>(R.id.info)!!
    }

    /**
     * Bottom spacer, shown only for the last row (position == count - 1).
     */
    private val mItemLastBottom by lazy {
        itemView.findViewById<View>(R.id.last_bottom)!!
    }

    /**
     * Nothing needs pausing or releasing when this row is hidden.
     */
    override fun onHide() {

    }

    override fun bind(item: FeedWrapper, position: Int, count: Int) {
        super.bind(item, position, count)
        // Both views are reset before the position checks because a recycled holder can still
        // carry the state of an earlier first or last row. With count 1, position 0 takes the
        // first branch, so the bottom spacer stays gone.
        mItemLastBottom.visibility = View.GONE
        mItemFirstLine.visibility = View.VISIBLE
        if(position == 0) {
            // INVISIBLE rather than GONE keeps the view's space in the layout.
            mItemFirstLine.visibility = View.INVISIBLE
        }else if(position == count - 1) {
            mItemLastBottom.visibility = View.VISIBLE
        }
        mItemTypeIcon.setImageResource(R.drawable.timeline_type_comment)

        item.feedData?.let { timelineItem ->
            mItemTime.text = TimeFormatter.formatRelativeTime(timelineItem.display_time.toLong())
        }

        // Only the first cover is loaded, resized to the cover view's current width and height. A
        // null or empty list, or a null first entry, leaves the cover untouched.
        item.feedData?.timeline_comment_item?.item?.cover_image_list?.takeIf {
            it.isNotEmpty()
        }?.let { coverList ->
            coverList[0]?.let { image ->
                ImageLoader.load(mItemCover, ImageUrlUtils.resizeImageUrls(image, mItemCover.findViewById<SimpleDraweeView>(R.id.cover)!!.width, mItemCover.findViewById<SimpleDraweeView>(R.id.cover)!!.height))
            }
        }

        val name = item.feedData?.timeline_comment_item?.comment?.user_info?.screen_name

        // The name is bolded and wrapped in CDATA inside the HTML passed to Html.fromHtml below.
        var nameStr = "<b><![CDATA[${name}]]></b>"
        // The info text is set only when the comment text is non-null.
        item.feedData?.timeline_comment_item?.comment?.text?.let {text ->
            mItemInfo.text = Html.fromHtml("$nameStr 评论了: \"<![CDATA[$text\"]]>")
        }


    }

    override fun bindItem(feedItem: FeedWrapper) {
        itemView.setOnClickListener {
            feedItem.feedData?.timeline_comment_item?.item?.let {item ->
                feedItem.feedData?.log_pb?.let {
                    // The channel is stored before startDetail reads it back through getChannel(),
                    // so this order lets the detail page get this entry's log_pb when one exists.
                    LogDataCache.setChannel(it)
                }

                // Navigation happens only when both the commented item and its author are
                // non-null.
                item.author?.let {author ->
                    GoDetailService_Proxy.INSTANCHE.startDetail(LogDataCache.getLogData(fragment), fragment.activity as Activity, item.item_id, author.id, item.item_type, LogDataCache.getChannel(), null, false, null)
                }
            }
        }
    }

    /**
     * Returns the owning fragment.
     */
    fun recordShowTime(): BaseFeedFragment = fragment
}
