/*
 * Feed list for the topic detail screen, built on FixedListView, that can end with a footer
 * placeholder row. While the footer flag is on, each prependItems or appendItems call lets the
 * parent insert the items, then adds one empty FeedItemWrapper at the end of dataList.
 * getItemViewType reports footerViewType for the last position when the flag is on.
 * onCreateFeedViewHolder turns that type into a TopicDetailFooterViewHolder inflated from
 * getFooterLayoutRes. Setting the flag adds or removes nothing by itself; only the next prepend or
 * append adds a placeholder.
 */
package com.wellavio.android.module.topic.view.TopicDetail.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedItemWrapper
import com.wellavio.android.life.basefeed.FooterSupport
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder
import com.wellavio.android.life.basefeed.view.CommunityLongImageViewHolder
import com.wellavio.android.life.basefeed.view.CommunityMultiImageViewHolder
import com.wellavio.android.life.basefeed.view.TopicBinderViewHolder
import com.wellavio.android.module.fixedlist_common.FixedListView
import com.wellavio.android.module_topic.R

class TopicDetailAdapter(mContext: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler) :
        FixedListView(mContext, presenter), FooterSupport {
    /**
     * Read by prependItems, appendItems and getItemViewType, so turning it on affects both what
     * gets added and how the last row is typed.
     */
    private var isFooterEnabled: Boolean = false

    override fun setShowFooter(showFooter: Boolean) {
        isFooterEnabled = showFooter
    }

    override fun isShowFooter(): Boolean = isFooterEnabled

    override fun getFooterLayoutRes(): Int = R.layout.item_feed_footer
    // view type of the trailing footer item
    private val footerViewType: Int = 0x1234


    /**
     * Routes every holder creation through the type switch in onCreateFeedViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFeedViewHolder {
        return onCreateFeedViewHolder(parent,viewType)
    }

    override fun prependItems(list: List<FeedItemWrapper>) {
        super.prependItems(list)
        if (isFooterEnabled) {
            // The empty wrapper goes in after the parent's insert, so it sits at the last index
            // that getItemViewType checks.
            dataList.add(FeedItemWrapper())
        }
    }

    override fun appendItems(list: List<FeedItemWrapper>) {
        super.appendItems(list)
        if (isFooterEnabled) {
            dataList.add(FeedItemWrapper())
        }
    }

    override fun onCreateFeedViewHolder(parent: ViewGroup, viewType: Int): BaseFeedViewHolder {
        val rp :BaseFeedViewHolder
        // Types 11, 12 and 20 inflate the shared community_feed_frame from the basefeed module,
        // types 0, 1 and 2 inflate this module's feed_item_frame, and types 2 and 0 share
        // TopicHeaderHolder.
        when (viewType) {
            11 -> rp = CommunityMultiImageViewHolder(context,
                    presenter,
                    LayoutInflater.from(context.getContext()).inflate(
                            com.wellavio.android.life.basefeed.R.layout.community_feed_frame,
                            parent,
                            false
                    )
            )
            12 -> rp = TopicBinderViewHolder(context,
                    presenter,
                    LayoutInflater.from(context.getContext())
                        .inflate(com.wellavio.android.life.basefeed.R.layout.community_feed_frame, parent, false))


            2, 0 -> rp = TopicHeaderHolder(context,
                    presenter,
                    LayoutInflater.from(context.getContext()).inflate(R.layout.feed_item_frame, parent, false)
            )
            1 -> rp = TopicVideoHolder(context,
                    presenter,
                    LayoutInflater.from(context.getContext()).inflate(R.layout.feed_item_frame, parent, false
                    )
            )

            20 -> {
                rp = CommunityLongImageViewHolder(
                        context,
                        presenter,
                        LayoutInflater.from(context.getContext()).inflate(
                                com.wellavio.android.life.basefeed.R.layout.community_feed_frame,
                                parent,
                                false
                        )
                )
            }
            // The footer type is matched after the literal types; its value differs from all of
            // them, so only footer positions reach this branch.
            footerViewType -> rp = TopicDetailFooterViewHolder(
                    context, presenter, LayoutInflater.from(context.getContext())
                    .inflate(getFooterLayoutRes(), parent, false)
            )
            else -> rp = super.onCreateFeedViewHolder(parent, viewType)
        }

        return rp
    }

    override fun getItemViewType(viewType: Int): Int {
        // The parameter is a position despite its name. Example: with 5 items and the footer on,
        // position 4 returns footerViewType and position 3 goes to super. With the footer off, or
        // with dataList null so the comparison is false, every position goes to super.
        return if (viewType == dataList?.size?.minus(1) && isFooterEnabled) {
            footerViewType
        } else {
            super.getItemViewType(viewType)
        }
    }


}
