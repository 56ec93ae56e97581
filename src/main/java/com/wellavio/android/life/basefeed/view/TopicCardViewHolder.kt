/*
 * Fills one reused feed card from a ClientItem. bind first clears what the last item left in the
 * cover, avatar, title, text and like views, then sets each view from the fields that are present,
 * and last replaces the click listener. Images go through ImageLoader, with URLs resized to the
 * target view's current width and height. A tap opens the detail page through
 * GoDetailService_Proxy, with log data cached for the owning fragment.
 */
package com.wellavio.android.life.basefeed.view

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bytedance.common.utility.k
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.GoDetailService_Proxy
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.model.ClientItem

/**
 * Binds a ClientItem to a recycled card. Every field is optional, and a null or empty field leaves
 * that view empty.
 */
class TopicCardViewHolder(val mFragment: BaseFeedFragment, view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Runs on every rebind of a reused card, and the click listener is replaced each time, so a
     * tap always uses the item bound last.
     */
    fun bind(item: ClientItem) {
        // What the previous item showed goes first, so a missing field does not show it again.
        itemView.findViewById<SimpleDraweeView>(R.id.cover)?.setImageURI(null as String?)
        itemView.findViewById<SimpleDraweeView>(R.id.avatar)?.setImageURI(null as String?)
        itemView.findViewById<TextView>(R.id.title)?.text = null
        itemView.findViewById<TextView>(R.id.tv_content)?.text = null
        itemView.findViewById<ImageView>(R.id.like)?.visibility = View.GONE
        itemView.findViewById<TextView>(R.id.like_count)?.visibility = View.GONE
        // Only the first entry of the cover list is shown; an empty list or a null first entry
        // leaves the cover cleared.
        item.cover_image_list?.takeIf { it.isNotEmpty() }?.let { coverImages ->
            coverImages[0]?.let {
                itemView.findViewById<SimpleDraweeView>(R.id.cover)!!.run {
                    hierarchy?.let { hierarchy ->
                        // only the top corners of the cover are rounded
                        val params = RoundingParams()
                        val radius = k.b(context, 2f)
                        // The four values set the top-left, top-right, bottom-right and
                        // bottom-left radii, so the bottom edge stays square.
                        params.setCornersRadii(radius, radius, 0f, 0f)
                        hierarchy.roundingParams = params
                    }
                    ImageLoader.load(this, ImageUrlUtils.resizeImageUrls(it, width, height))
                }
            }
        }

        // With no stats, the like icon and count stay hidden from the reset above. A count of zero
        // hides them too, and any other count, such as 42, shows the icon with the text "42".
        item.stats?.let {
            if (it.like_count == 0L) {
                itemView.findViewById<ImageView>(R.id.like)?.visibility = View.GONE
                itemView.findViewById<TextView>(R.id.like_count)?.visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.like)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.like_count)?.visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.like_count)?.text = "${it.like_count}"
            }
        }

        when (item.item_type.toInt()) {
            2 -> itemView.findViewById<ImageView>(R.id.play)?.visibility = View.VISIBLE
            1, 6 -> itemView.findViewById<ImageView>(R.id.play)?.visibility = View.GONE
        }

        // The author's screen name goes into the title view and the avatar into the avatar view; a
        // null author leaves both cleared.
        item.author?.run {
            screen_name?.let {
                itemView.findViewById<TextView>(R.id.title)?.text = it
            }
            avatar?.let { avatar ->
                itemView.findViewById<SimpleDraweeView>(R.id.avatar)!!.apply {
                    ImageLoader.load(this, ImageUrlUtils.resizeImageUrls(avatar, width, height))
                }
            }
        }

        item.text?.run {
            if (isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.tv_content)!!.text = this
            }
        }

        // A tap does nothing unless the item has an author, whose id is sent along with the item
        // id, type and log_pb. The fragment's activity is cast to Activity, so the fragment must
        // be attached when the card is tapped.
        itemView.setOnClickListener {
            item.author?.let {
                GoDetailService_Proxy.INSTANCHE.startDetailFromTopicCard(LogDataCache.getLogData(mFragment), mFragment.activity as Activity,
                        item.item_id, it.id, item.item_type,
                        item.log_pb, true, null
                )
            }
        }
    }
}
