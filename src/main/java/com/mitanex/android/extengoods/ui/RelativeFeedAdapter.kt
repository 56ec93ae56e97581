/*
 * Extends the fixed list adapter with an optional footer row. When the footer flag is on, each
 * prepend or append also adds an empty FeedWrapper at the end of dataList. getItemViewType maps
 * that last position to FOOTER_VIEW_TYPE, so view creation returns a FooterViewHolder whose
 * callbacks do nothing. setShowFooter has to be called before items are added, or no placeholder
 * is added.
 */
package com.mitanex.android.extengoods.ui

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.FooterSupport
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder
import com.wellavio.android.life.basefeed.view.FeedItemViewHolder2
import com.wellavio.android.module.fixedlist_common.FixedListView

class RelativeFeedAdapter(mContext: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler) : FixedListView(mContext, presenter), FooterSupport {
    private var showFooter = false
    /**
     * Footer view type. It must differ from every type the base adapter returns, or real items
     * would be routed to the empty footer holder.
     */
    private val FOOTER_VIEW_TYPE = 0x1234

    override fun setShowFooter(showFooter: Boolean) {
        this.showFooter = showFooter
    }

    override fun isShowFooter(): Boolean {
        return showFooter
    }

    override fun getFooterLayoutRes(): Int {
        return com.wellavio.android.life.basefeed.R.layout.item_feed_footer
    }

    override fun prependItems(items: List<FeedWrapper>) {
        super.prependItems(items)
        if (isShowFooter()) {
            dataList.add(FeedWrapper())
        }
    }

    override fun appendItems(items: List<FeedWrapper>) {
        super.appendItems(items)
        if (isShowFooter()) {
            dataList.add(FeedWrapper())
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Both conditions are needed: with the flag off, the last row is a real item and keeps the
        // base view type.
        if (position == dataList.size - 1 && isShowFooter()) {
            return FOOTER_VIEW_TYPE
        }
        return super.getItemViewType(position)
    }

    override fun onCreateFeedViewHolder(parent: ViewGroup, viewType: Int): BaseFeedViewHolder {
        if (viewType == FOOTER_VIEW_TYPE) {
            return FooterViewHolder(context, presenter, LayoutInflater.from(context.context).inflate(getFooterLayoutRes(), parent, false))
        }
        return super.onCreateFeedViewHolder(parent, viewType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseFeedViewHolder {
        // Goes through onCreateFeedViewHolder so that the footer type is handled here before the
        // base class sees it.
        return onCreateFeedViewHolder(parent, viewType)
    }


    /**
     * Binding and visibility hooks are empty, so the row shows only the inflated footer layout.
     */
    class FooterViewHolder(fragment: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, itemView: View) : FeedItemViewHolder2(fragment, presenter, itemView) {
        override fun onHide() {
        }

        override fun onShow() {

        }

        override fun bind(data: FeedWrapper, position: Int, preloadDistance: Int) {
        }
    }
}
