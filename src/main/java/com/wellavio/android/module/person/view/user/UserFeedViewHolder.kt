/*
 * Card holder that UserFeedAdapter uses for view types 0 and 2 in a user's feed list. Each bind
 * hides the user_info block and the comment container. Show and hide events reach
 * FeedCardViewHolder only under the rule in onShow's comment. For the owner's own article list,
 * bindItem makes the share area call presenter.share.
 */
package com.wellavio.android.module.person.view.user

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemWrapper
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.view.FeedCardViewHolder
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.user.v2.article.UserArticleFragment

open class UserFeedViewHolder(fragment: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, itemView: View) : FeedCardViewHolder(fragment, presenter, itemView) {
    private var itemId: Long = -1
    private var boundItem: FeedItemWrapper? = null
    private val location = intArrayOf(0, 0)

    /**
     * Calls through only when the fragment is a UserArticleFragment and isMySelf is false; for
     * any other fragment the safe call yields null, which is not false, so super is skipped.
     */
    override fun onShow() {
        val fragment = fragment
        if (((fragment as? UserArticleFragment)?.isMySelf == false)) {
            super.onShow()
        }
    }

    override fun onHide() {
        // Uses the same gate as onShow, so show and hide events stay paired for the same lists.
        val fragment = fragment
        if (((fragment as? UserArticleFragment)?.isMySelf == false)) {
            super.onHide()
        }
    }

    override fun bind(item: FeedItemWrapper, i: Int, j: Int) {
        // The base binding runs first, so the two views hidden below are left GONE by this method.
        super.bind(item, i, j)
        boundItem = item
        (itemView.findViewById<RelativeLayout>(R.id.user_info)!!).visibility = View.GONE
        (itemView.findViewById<LinearLayout>(R.id.comment_container)!!).visibility = View.GONE
    }

    override fun bindItem(item: FeedItemWrapper) {
        super.bindItem(item)
        val fragment = fragment as? UserArticleFragment
        // A fragment that is not a UserArticleFragment gives null, which is not true, so no
        // listener is set.
        if (fragment?.isMySelf == true) {
            (itemView.findViewById<LinearLayout>(R.id.share_layout)!!).setOnClickListener {
                // The cast and context!! are evaluated at click time, so the fragment must still
                // be attached when the share area is tapped.
                presenter.share(this.fragment, (this.fragment as UserArticleFragment).context!!, item, true)
            }
        }
    }
}
