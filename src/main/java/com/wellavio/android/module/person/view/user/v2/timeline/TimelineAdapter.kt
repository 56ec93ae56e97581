/*
 * Chooses and builds the row views for a user timeline list on top of the shared feed adapter.
 * getItemViewType reads each row's FeedWrapper cell_type and maps six timeline cell types to view
 * types 14 to 19, leaving every other row to the base adapter. onCreateFeedViewHolder turns a view
 * type back into a holder with its inflated layout. The two methods must stay in step: any number
 * one returns has to be handled by the other or by the superclass. Every holder receives the same
 * fragment and action handler the adapter was built with.
 */
package com.wellavio.android.module.person.view.user.v2.timeline

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedAdapter
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder
import com.wellavio.android.life.basefeed.view.CommunityLongImageViewHolder
import com.wellavio.android.life.basefeed.view.CommunityMultiImageViewHolder
import com.wellavio.android.life.basefeed.view.TopicBinderViewHolder
import com.wellavio.android.module.person.view.user.v2.timeline.view.CollectGoodsViewHolder
import com.wellavio.android.module.person.view.user.v2.timeline.view.TimelineCommentViewHolder
import com.wellavio.android.module.person.view.user.v2.timeline.view.TimelineFollowTopicViewHolder
import com.wellavio.android.module.person.view.user.v2.timeline.view.TimelineFollowUserViewHolder
import com.wellavio.android.module.person.view.user.v2.timeline.view.TimelineLikeViewHolder
import com.wellavio.android.module.person.view.user.v2.timeline.view.TimelinePostViewHolder

class TimelineAdapter(context: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler) :
    FeedAdapter(context, presenter) {
    private val tag = "TimelineAdapter"
    /**
     * Routes the RecyclerView callback through onCreateFeedViewHolder, so timeline types and base
     * types are created along one path.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFeedViewHolder {
        return onCreateFeedViewHolder(parent, viewType)
    }

    /**
     * Types not listed below, including every type the base getItemViewType returns, are created
     * by the superclass.
     */
    override fun onCreateFeedViewHolder(parent: ViewGroup, viewType: Int): BaseFeedViewHolder {
        return when (viewType) {
            // Types 11, 12 and 20 share the base feed module's frame layout, each with its own
            // holder class from that module.
            11 -> CommunityMultiImageViewHolder(
                context,
                presenter,
                LayoutInflater.from(context.context)
                    .inflate(R.layout.community_feed_frame, parent, false)
            )
            12 -> TopicBinderViewHolder(
                context,
                presenter,
                LayoutInflater.from(context.context)
                    .inflate(R.layout.community_feed_frame, parent, false)
            )
            20 -> CommunityLongImageViewHolder(
                context,
                presenter,
                LayoutInflater.from(context.context)
                    .inflate(R.layout.community_feed_frame, parent, false)
            )
            // Types 14 to 19 are the ones getItemViewType produces for timeline cells. Each
            // inflates its own layout from the person module's resources, so that R class is
            // written out in full beside the imported base feed R.
            14 -> TimelineLikeViewHolder(
                context,
                presenter,
                LayoutInflater.from(context.context)
                    .inflate(com.wellavio.android.module.person.R.layout.timeline_like_item_list_layout, parent, false)
            )

            15 -> TimelineCommentViewHolder(
                context,
                presenter,
                LayoutInflater.from(context.context)
                    .inflate(com.wellavio.android.module.person.R.layout.timeline_comment_item_layout, parent, false)
            )

            16 -> TimelineFollowTopicViewHolder(
                context,
                presenter,
                LayoutInflater.from(context.context)
                    .inflate(com.wellavio.android.module.person.R.layout.timeline_follow_topic_list_layout, parent, false)
            )

            17 ->   CollectGoodsViewHolder(
                context,
                presenter,
                LayoutInflater.from(context.context)
                    .inflate(com.wellavio.android.module.person.R.layout.timeline_collect_goods_layout, parent, false)
            )

            18    -> TimelineFollowUserViewHolder(
                context,
                presenter,
                LayoutInflater.from(context.context)
                    .inflate(com.wellavio.android.module.person.R.layout.timeline_follow_user_list_layout, parent, false)
            )

            19    -> TimelinePostViewHolder(
                context,
                presenter,
                LayoutInflater.from(context.context)
                    .inflate(com.wellavio.android.module.person.R.layout.timeline_post_item_layout, parent, false)
            )



            else -> super.onCreateFeedViewHolder(parent, viewType)
        }


    }


    /**
     * Only an in-range position whose wrapper has non-null feedData is mapped; an out-of-range
     * position or a row without feedData gets the base type. Each dataList entry is cast to
     * FeedWrapper, so an item of any other class throws here.
     */
    override fun getItemViewType(position: Int): Int {
        if (dataList.size > position) {
            val dataWrapper = dataList[position] as FeedWrapper
            val feedData = dataWrapper.feedData
            if (feedData != null) {
                // For example cell_type 10 returns 15, which becomes a TimelineCommentViewHolder.
                // cell_type 16 returns 18 and 15 returns 19, so the two number sets do not follow
                // one order.
                return when (feedData.cell_type.toInt()) {
                    9   -> 14 // 点赞列表
                    10   -> 15 //评论列表
                    11   -> 16 //关注话题列表
                    12   -> 17 //收藏好物列表
                    16   -> 18 //关注用户列表
                    15   -> 19 //发帖

                    else -> super.getItemViewType(position)
                }
            }

        }
        return super.getItemViewType(position)

    }
}
