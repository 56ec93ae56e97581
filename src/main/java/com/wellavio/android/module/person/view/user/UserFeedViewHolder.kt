package com.wellavio.android.module.person.view.user

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemWrapper
import com.wellavio.android.life.basefeed.FeedContract.FeedPresenter
import com.wellavio.android.life.basefeed.view.FeedCardViewHolder
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.user.v2.article.UserArticleFragment

open class UserFeedViewHolder(fragment: BaseFeedFragment, presenter: FeedPresenter, itemView: View) : FeedCardViewHolder(fragment, presenter, itemView) {
    private var itemId: Long = -1
    private var mItem2: FeedItemWrapper? = null
    private val location = intArrayOf(0, 0)

    /**
     * Calls through only when the fragment is a UserArticleFragment and doLoadMore2 is false; for
     * any other fragment the safe call yields null, which is not false, so super is skipped.
     */
    override fun onShow() {
        val fragment = fragment
        if (((fragment as? UserArticleFragment)?.doLoadMore2() == false)) {
            super.onShow()
        }
    }

    override fun onHide() {
        val fragment = fragment
        if (((fragment as? UserArticleFragment)?.doLoadMore2() == false)) {
            super.onHide()
        }
    }

    override fun bind(item: FeedItemWrapper, i: Int, j: Int) {
        // Base binding runs first; the two sections are hidden afterwards so they stay gone
        // whatever the base set.
        super.bind(item, i, j)
        mItem2 = item
        (itemView.findViewById(R.id.user_info) as RelativeLayout).visibility = View.GONE
        (itemView.findViewById(R.id.comment_container) as LinearLayout).visibility = View.GONE
    }

    override fun bindItem(item: FeedItemWrapper) {
        super.bindItem(item)
        val fragment = fragment as? UserArticleFragment
        // The share listener is attached only after the as? check passed, so the cast inside it
        // holds.
        if (fragment?.doLoadMore2() == true) {
            (itemView.findViewById(R.id.share_layout) as LinearLayout).setOnClickListener {
                presenter.share(this.fragment, (this.fragment as UserArticleFragment).context, getItem(), true)
            }
        }
    }
}
