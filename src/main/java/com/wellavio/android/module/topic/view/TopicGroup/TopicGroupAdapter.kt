/*
 * Picks a holder for each row of a fixed topic list. getItemViewType maps the optional header and
 * each item's cell type to one of the PageRequestCodes, and onCreateViewHolder turns that code
 * into the matching holder and layout. The list variant also depends on the channel stored at
 * topic_index in ChannelCache, whose event_name decides between follow rows and plain topic rows.
 */
package com.wellavio.android.module.topic.view.TopicGroup

import android.view.LayoutInflater
import android.view.ViewGroup
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder
import com.wellavio.android.model.ListModel
import com.wellavio.android.module.fixedlist_common.FixedListView
import com.wellavio.android.module_topic.R

class TopicGroupAdapter(mContext: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, private val topic_index: Int, private val showImg: Boolean, private val allowActivityTopic: Boolean) : FixedListView(mContext, presenter) {
    public override fun getItemViewType(position: Int): Int {
        var position = position
        if (position == 0 && this.headerItem != null) {
            return PageRequestCodes.thirdCode
        }
        // With a header, adapter positions run one ahead of dataList: position 3 reads
        // dataList[2].
        position = if (this.headerItem != null) position - 1 else position
        return when (dataList[position].feedData?.cell_type) {
            // Topic cells show as a banner unless showImg is set
            21L -> {
                if (showImg) PageRequestCodes.firstCode else PageRequestCodes.fourthCode
            }
            else -> {
                // Every cell whose type is not 21 uses the follow layout when the channel's
                // event_name is follow, and the plain topic layout otherwise.
                if ((ChannelCache.channelMap[topic_index] as ListModel).event_name == "follow") {
                    PageRequestCodes.secondCode
                } else {
                    PageRequestCodes.firstCode
                }
            }
        }
    }

    public override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseFeedViewHolder {
        return when (viewType) {
            PageRequestCodes.firstCode -> TopicGroupViewHolder(context, presenter, LayoutInflater.from(viewGroup?.context).inflate(R.layout.item_topic, viewGroup, false), showImg, allowActivityTopic)
            // showImg is passed in TopicFollowHolder's isSelectMode position, so that holder's
            // select-mode behaviour follows showImg.
            PageRequestCodes.secondCode -> TopicFollowHolder(context, presenter, LayoutInflater.from(viewGroup?.context).inflate(R.layout.item_topic_follow_tab, viewGroup, false), showImg, allowActivityTopic)
            // The header code reuses the adapter's header view instead of inflating a layout.
            PageRequestCodes.thirdCode -> TopicViewHolder(context, presenter, getHeaderViewProtected()!!)
            PageRequestCodes.fourthCode -> TopicBannerHolder(context, presenter, LayoutInflater.from(viewGroup?.context).inflate(R.layout.topic_item_topic_banner, viewGroup, false), showImg, allowActivityTopic)
            else -> super.onCreateViewHolder(viewGroup, viewType)
        }
    }
}
