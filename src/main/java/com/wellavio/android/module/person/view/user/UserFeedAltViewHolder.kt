/*
 * Plain feed item holder that UserFeedAdapter uses for view type 1, with the same rules as
 * UserFeedViewHolder on a FeedItemViewHolder base. Each bind hides the author block and the
 * comment container. Show and hide events reach the base class only when the list belongs to a
 * UserArticleFragment whose isMySelf is false. When isMySelf is true, bindItem makes the share
 * area call presenter.share.
 */
package com.wellavio.android.module.person.view.user

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemWrapper
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.view.FeedItemViewHolder
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.user.v2.article.UserArticleFragment

class UserFeedAltViewHolder(
    fragment: BaseFeedFragment,
    presenter: FeedItemOperations.FeedActionHandler,
    view: View
) : FeedItemViewHolder(fragment, presenter, view) {
    private var itemId: Long = -1
    private var boundItem: FeedItemWrapper? = null
    private val location = intArrayOf(0, 0)

    override fun bind(item: FeedItemWrapper, i: Int, j: Int) {
        // The base binding runs first, so the two views hidden below are left GONE by this method.
        super.bind(item, i, j)
        boundItem = item
        (itemView.findViewById<RelativeLayout>(R.id.user_info)!!).visibility = View.GONE
        (itemView.findViewById<LinearLayout>(R.id.comment_container)!!).visibility = View.GONE
    }

    /**
     * The local copy lets the safe cast and the null check act on one read of fragment.
     */
    override fun onShow() {
        val fragment = fragment
        // A null result from the safe call is not false, so super runs only for a
        // UserArticleFragment whose isMySelf is false.
        if (((fragment as? UserArticleFragment)?.isMySelf == false)) {
            super.onShow()
        }
    }

    /**
     * Uses the same gate as onShow, so show and hide events stay paired for the same lists.
     */
    override fun onHide() {
        val fragment = fragment
        if (((fragment as? UserArticleFragment)?.isMySelf == false)) {
            super.onHide()
        }
    }

    override fun bindItem(item: FeedItemWrapper) {
        super.bindItem(item)
        val fragment = fragment as? UserArticleFragment
        // A fragment that is not a UserArticleFragment gives null here, which is not true, so no
        // listener is set.
        if (fragment?.isMySelf == true) {
            (itemView.findViewById<LinearLayout>(R.id.share_layout)!!).setOnClickListener{
                // The cast and context!! are evaluated at click time, so the fragment must still
                // be attached when the share area is tapped.
                presenter.share(this.fragment, (this.fragment as UserArticleFragment).context!!, item, true)
            }
        }
    }
}
