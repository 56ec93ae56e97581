/*
 * Binds one timeline post row: a connector line (hidden above the first row, with a bottom cap on
 * the last row), a fixed type icon, a relative time, the first cover image sized to its view, and
 * an HTML summary chosen by item type. bind runs for each position and first resets visibility and
 * the cover, because a recycled holder keeps the previous row's state. bindItem separately sets a
 * click listener that opens the post's detail screen through the detail service.
 */
package com.wellavio.android.module.person.view.user.v2.timeline.view

import android.app.Activity
import android.text.Html
import android.text.TextUtils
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
import com.wellavio.android.life.basefeed.FeedItemWrapper
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder
import com.wellavio.android.model.ClientItem

import kotlin.TypeCastException

class TimelinePostViewHolder(val fragment: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, view: View) : BaseFeedViewHolder(fragment, presenter, view) {


    /**
     * Each view is looked up once, on first use, and the !! makes a missing id fail at that point.
     */
    private val mItemFirstLine: View by lazy {
        itemView.findViewById<View>(com.wellavio.android.module.person.R.id.first_line)!!
    }

    private val mItemTypeIcon: ImageView by lazy {
        itemView.findViewById<ImageView>(com.wellavio.android.module.person.R.id.type_icon)!!
    }

    private val mItemTime: TextView by lazy {
        itemView.findViewById<TextView>(com.wellavio.android.module.person.R.id.time)!!
    }

    private val mItemCover: SimpleDraweeView by lazy {
        itemView.findViewById<SimpleDraweeView>(com.wellavio.android.module.person.R.id.cover)!!
    }

    private val mItemInfo: TextView by lazy {
        itemView.findViewById<TextView>(com.wellavio.android.module.person.R.id.info)!!
    }

    private val mItemLastBottom by lazy {
        itemView.findViewById<View>(com.wellavio.android.module.person.R.id.last_bottom)!!
    }

    override fun bind(item: FeedItemWrapper, position: Int, totalCount: Int) {
        super.bind(item, position, totalCount)
        // Both connector parts are reset before the position checks, since a recycled holder may
        // still show its previous row's state.
        mItemLastBottom.visibility = View.GONE
        mItemFirstLine.visibility = View.VISIBLE

        // With a single row (totalCount 1), position 0 matches first, so the top line is hidden
        // and the bottom cap stays gone.
        if (position == 0) {
            mItemFirstLine.visibility = View.INVISIBLE
        } else if (position == totalCount - 1) {
            mItemLastBottom.visibility = View.VISIBLE
        }

        mItemTypeIcon.setImageResource(com.wellavio.android.module.person.R.drawable.timeline_type_post)

        item.feedData?.apply {
            // display_time is converted to Long and passed straight to the formatter, with no unit
            // conversion here.
            val time: Long = this.display_time.toLong()
            mItemTime.text = TimeFormatter.formatRelativeTime(time)
        }
        // Clearing the URI first stops a recycled holder from showing the previous cover when this
        // item has no image.
        mItemCover.setImageURI(null as String?)
        item.feedData?.timeline_post_item?.item?.cover_image_list?.let {
            // An empty list becomes null so the chain stops; only the first image is used, and a
            // null first entry is skipped.
            val list = if (it.isEmpty()) null else it
            list?.let {
                val image = list[0]
                image?.let {
                    // findViewById on the cover view returns the cover itself because it carries
                    // that id, so width and height are the view's own current size, which may be 0
                    // before layout.
                    ImageLoader.loadImage(mItemCover, ImageUrlUtils.resizeImageUrls(it, mItemCover.findViewById<SimpleDraweeView>(com.wellavio.android.module.person.R.id.cover)!!.width,
                            mItemCover.findViewById<SimpleDraweeView>(com.wellavio.android.module.person.R.id.cover)!!.height))
                }
            }
        }

        // The author's screen name is wrapped in bold; a null name is interpolated as the literal
        // text "null".
        val name = "<b><![CDATA[${item.feedData?.timeline_post_item?.item?.author?.screen_name}]]></b>"

        item.feedData?.timeline_post_item?.item?.let {
            // Types 1 and 2 show the item text and type 6 shows its title; any other type leaves
            // mItemInfo with whatever it held before.
            when (it.item_type.toInt()) {
                1 ->
                    mItemInfo.text = Html.fromHtml("$name 发布了: <b><![CDATA[${it.text}]]></b>")
                2 -> if (!TextUtils.isEmpty(it.title)) {
                    mItemInfo.text = Html.fromHtml("$name 发布了: <b><![CDATA[${it.text}]]></b>")
                } else {
                    mItemInfo.text = Html.fromHtml("$name 发布了: <b><![CDATA[${it.text}]]></b>")
                }
                6 ->
                    mItemInfo.text = Html.fromHtml("$name 发布了: <b><![CDATA[${it.title}]]></b>")
            }

        }
    }

    override fun bindItem(item: FeedItemWrapper) {
        // The listener reads item at click time, and nothing happens when the post detail or its
        // author is null.
        itemView.setOnClickListener {
            val detail = item.feedData?.timeline_post_item?.item
            if (detail != null) {
                val clientItem: ClientItem = detail
                clientItem.author?.apply {
                    GoDetailService_Proxy.INSTANCHE.startDetail(
                            LogDataCache.getLogData(fragment),
                            (fragment.activity ?: throw TypeCastException(
                                    "null cannot be cast to non-null type android.app.Activity")) as Activity,
                            clientItem.item_id, this.id,
                            clientItem.item_type,
                            clientItem.log_pb, null, false, null)

                }
            }
        }
    }

    override fun onHide() {
    }
}
