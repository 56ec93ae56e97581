/*
 * Shows a community feed item as a video through a CommunityVideoHolder, which places the video
 * into fl_placeholder. The content text joins the item's title and video text.
 */
package com.wellavio.android.life.basefeed.view

import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.R

open class TopicBinderViewHolder(fragment: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, view: View) : BaseCommunityFeedViewHolder(fragment, presenter, view), FeedItemBinder {

    val binder = CommunityVideoHolder()

    override fun getItemHolder(): CommunityVideoHolder = binder

    override fun getContentText(): String? {
        val video_item = item.feedData?.community_cell?.community_item
        val content = video_item?.video?.text
        // A title "A" with text "B" gives "A\nB"; an empty or null title returns the video text
        // alone.
        return if (!TextUtils.isEmpty(video_item?.title)) video_item?.title + "\n" + content else content
    }

    override fun bindContent() {
        binder.bindVideo(mFragment, item, itemView.findViewById<RelativeLayout>(R.id.fl_placeholder)!!)
    }

    override fun bindItem(i: Int, o: Any?) {

    }
}
