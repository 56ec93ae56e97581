/*
 * Footer under a reply list. bind reads counts and flags from a SparseArray and sets the label and
 * arrow from them. On a tap it asks the ReplyListAdapter either to load more replies or to remove
 * the footer, depending on the last bind.
 */
package com.wellavio.android.module.detail.comment3

import android.util.SparseArray
import android.view.View
import com.wellavio.android.common.widget.CustomDrawableSizeTextView
import com.wellavio.android.module.detail.DetailPresenter
import com.wellavio.android.module.detail.R
import com.wellavio.android.module.detail.adapter.ReplyListAdapter

class ReplyListViewHolder(itemView: View, listener: DetailPresenter?, val adapter: ReplyListAdapter) : BaseViewHolder<SparseArray<Any>>(itemView, listener) {

    private var replyCount = 0
    private var timestamp = 0L
    private var collapsed = false
    private var hasMore = false
    /**
     * Set only by bind: true when hasMore, which makes a tap call loadMore rather than
     * removeFooterDelayed.
     */
    private var expanded = true

    override fun attachListeners() {
        super.attachListeners()
        this.itemView.setOnClickListener {
            if (expanded) {
                adapter.loadMore()
            } else {
                adapter.removeFooterDelayed()
            }
        }
    }

    override fun bind(data: SparseArray<Any>, position: Int) {
        super.bind(data, position)
        // Keys: 0 timestamp, 1 collapsed, 2 replyCount, 3 hasMore; a missing key or wrong type
        // falls back to 0, 0L or false.
        replyCount = data.get(2) as? Int ?: 0
        timestamp = data.get(0) as? Long ?: 0L
        collapsed = data.get(1) as? Boolean ?: false
        hasMore = data.get(3) as? Boolean ?: false

        if (hasMore) {
            this.expanded = true
            val tvFooter = this.itemView.findViewById<CustomDrawableSizeTextView>(R.id.tv_footer)!!
            // The remaining count is timestamp - replyCount. For example, timestamp 10 and
            // replyCount 4, not collapsed, shows 6, while collapsed or replyCount 10 shows the
            // plain show-more text.
            if (collapsed || replyCount >= timestamp) {
                tvFooter.setText(R.string.detail_comment_reply_show_more)
            } else {
                tvFooter.text = String.format(tvFooter.context.getString(R.string.detail_comment_reply_show_left), timestamp - replyCount)
            }
            tvFooter.setDrawablesWithSize(null, null, tvFooter.context.getDrawable(R.drawable.detail_ic_arrow_down), null)
        } else {
            this.expanded = false
            val tvFooter = this.itemView.findViewById<CustomDrawableSizeTextView>(R.id.tv_footer)!!
            tvFooter.setText(R.string.detail_comment_reply_no_more)
            tvFooter.setDrawablesWithSize(null, null, tvFooter.context.getDrawable(R.drawable.detail_ic_arrow_up), null)
        }
    }
}
