/*
 * Feed holder for a community note with several images. Its content text is the note's text.
 * bindContent rebuilds the placeholder with a FlowMultiImageLayout, sets its child and row
 * spacing, and hands it the fragment and the item.
 */
package com.wellavio.android.life.basefeed.view

import android.view.View
import android.widget.RelativeLayout
import com.bytedance.common.utility.k
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.R

class CommunityMultiImageViewHolder(fragment: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, view: View)
    : BaseCommunityFeedViewHolder(fragment, presenter, view) {

    override fun getContentText(): String? = item.feedData?.community_cell?.community_item?.note?.text

    override fun bindContent() {
        itemView.findViewById<RelativeLayout>(R.id.fl_placeholder)?.apply {
            removeAllViews()
            item.feedData?.community_cell?.community_item?.let { communityItem ->
                if (communityItem.note?.image_list != null) {
                    val flowImageLayout = FlowMultiImageLayout(mFragment.context)
                    // Child spacing is rounded to an int by adding 0.5 before truncating. Row
                    // spacing is passed as the unrounded float.
                    flowImageLayout.setChildSpacing((k.b(flowImageLayout.context, 3F) + 0.5f).toInt())
                    flowImageLayout.setRowSpacing(k.b(flowImageLayout.context, 3F))
                    flowImageLayout.bindData(mFragment, item)
                    // Full width, content height.
                    addView(flowImageLayout, RelativeLayout.LayoutParams(-1, -2))
                }
            }
        }
    }
}
