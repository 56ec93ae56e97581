package com.wellavio.android.module.topic.view.TopicDetail.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedContract
import com.wellavio.android.life.basefeed.FeedItemWrapper
import com.wellavio.android.life.basefeed.FooterSupport
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder
import com.wellavio.android.life.basefeed.view.CommunityLongImageViewHolder
import com.wellavio.android.life.basefeed.view.CommunityMultiImageViewHolder
import com.wellavio.android.life.basefeed.view.TopicBinderViewHolder
import com.wellavio.android.module.fixedlist_common.FixedListView
import com.wellavio.android.module_topic.R

/**
 * Topic detail list. When isFooterEnabled, a placeholder item at the end of dataList is drawn with
 * the footer layout.
 */
class TopicDetailAdapter(mContext: BaseFeedFragment, presenter: FeedContract.Presenter) :
        FixedListView(mContext, presenter), FooterSupport {
    /**
     * Read by getItemViewType and by prependItems/appendItems. Set it before adding items, or no
     * placeholder is appended.
     */
    override var isFooterEnabled: Boolean = false
    override val footerLayoutRes: Int
        get() = R.layout.item_feed_footer
    // view type of the trailing footer item
    private val footerViewType: Int = 0x1234


    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createViewHolder(parent,viewType) as RecyclerView.ViewHolder
    }

    override fun prependItems(list: MutableList<FeedItemWrapper>) {
        super.prependItems(list)
        if (isFooterEnabled) {
            // The footer placeholder goes at the end of the list even when items are prepended.
            dataList.add(FeedItemWrapper())
        }
    }

    override fun appendItems(list: MutableList<FeedItemWrapper>) {
        super.appendItems(list)
        if (isFooterEnabled) {
            dataList.add(FeedItemWrapper())
        }
    }

    /**
     * Maps view types to holders. 0 and 2 share the header holder, 1 is video, 11, 12 and 20 are
     * community holders, and any other type goes to the superclass.
     */
    override fun createViewHolder(parent: ViewGroup?, viewType: Int): BaseFeedViewHolder {
        val rp :BaseFeedViewHolder
        when (viewType) {
            11 -> rp = CommunityMultiImageViewHolder(context2,
                    presenter,
                    LayoutInflater.from(context2?.getContext()).inflate(
                            com.wellavio.android.life.basefeed.R.layout.community_feed_frame,
                            parent,
                            false
                    )
            )
            12 -> rp = TopicBinderViewHolder(context2,
                    presenter,
                    LayoutInflater.from(context2?.getContext())
                        .inflate(com.wellavio.android.life.basefeed.R.layout.community_feed_frame, parent, false))


            2, 0 -> rp = TopicHeaderHolder(context2,
                    presenter,
                    LayoutInflater.from(context2.getContext()).inflate(R.layout.feed_item_frame, parent, false)
            )
            1 -> rp = TopicVideoHolder(context2,
                    presenter,
                    LayoutInflater.from(context2.getContext()).inflate(R.layout.feed_item_frame, parent, false
                    )
            )

            20 -> {
                rp = CommunityLongImageViewHolder(
                        context2,
                        presenter,
                        LayoutInflater.from(context2.getContext()).inflate(
                                com.wellavio.android.life.basefeed.R.layout.community_feed_frame,
                                parent,
                                false
                        )
                )
            }
            footerViewType -> rp = TopicDetailFooterViewHolder(
                    context2, presenter, LayoutInflater.from(context2?.getContext())
                    .inflate(footerLayoutRes, parent, false)
            )
            else -> rp = super.createViewHolder(parent, viewType)
        }

        return rp
    }

    /**
     * The parameter is the adapter position. With 10 items and the footer enabled, position 9 gets
     * footerViewType. If dataList is null, the comparison is false and the superclass decides.
     */
    override fun getItemViewType(viewType: Int): Int {
        return if (viewType == dataList?.size?.minus(1) && isFooterEnabled) {
            footerViewType
        } else {
            super.getItemViewType(viewType)
        }
    }


}
