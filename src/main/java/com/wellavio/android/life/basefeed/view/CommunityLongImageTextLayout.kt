/*
 * Inflates the community long-image card into itself and, in bindItem, fills the title, body and
 * cover from the wrapper's community item. Every constructor calls initView, which rounds the
 * cover corners once. bindItem can run again on a reused view, so it clears and hides empty text
 * fields.
 */
package com.wellavio.android.life.basefeed.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.life.basefeed.FeedItemWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.life.basefeed.util.FeedUtils.dpToPx

class CommunityLongImageTextLayout : LinearLayout {
    var mViewItem: FeedItemWrapper? = null
    private val TAG = "CommunityLongImageTextLayout"

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    fun initView() {
        LayoutInflater.from(context).inflate(R.layout.community_feed_long_image_content, this)
        // 2dp in pixels, for example 4 at density 2, used as a float corner radius.
        val radius = dpToPx(2f).toFloat()
        // Arguments run top-left, top-right, bottom-right, bottom-left, so only the two left
        // corners are rounded.
        val roundingParams = RoundingParams.fromCornersRadii(radius, 0f, 0f, radius)
        val ivCover = findViewById<SimpleDraweeView>(R.id.iv_cover)
        ivCover!!.hierarchy.apply {
            setRoundingParams(roundingParams)
        }
    }

    fun bindItem(item: FeedItemWrapper?) {
        mViewItem = item
        // If any link in this chain is null, nothing is rebound and the views keep the previous
        // item's content.
        mViewItem?.feedData?.community_cell?.community_item?.let { communityItem ->
            val title = communityItem.title.let {
                // Maps both null and empty text to null, so one branch handles hiding.
                if (TextUtils.isEmpty(it)) {
                    null
                } else {
                    it
                }
            }
            findViewById<TextView>(R.id.tv_title)!!.run {
                title?.let {
                    text = title
                    visibility = View.VISIBLE
                } ?: run {
                    // Clearing the text and using GONE keeps a reused view from showing an old
                    // title and frees its space.
                    text = ""
                    visibility = View.GONE
                }
            }
            val content = communityItem.text.let {
                if (TextUtils.isEmpty(it)) {
                    null
                } else {
                    it
                }
            }
            findViewById<TextView>(R.id.tv_content)!!.run {
                content?.let {
                    text = content
                    visibility = View.VISIBLE
                } ?: run {
                    text = ""
                    visibility = View.GONE
                }
            }
            communityItem.cover_image_list?.let {
                // Only the first cover is loaded; an empty list or a null first entry leaves the
                // previous image in place.
                if (it.isNotEmpty()) {
                    val imageEntry = it[0]
                    imageEntry?.let {
                        val imageView = findViewById<SimpleDraweeView>(R.id.iv_cover)
                        ImageLoader.load(imageView, it)
                    }
                }
            }
        }
    }

}
