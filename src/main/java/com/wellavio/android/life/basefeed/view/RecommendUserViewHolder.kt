/*
 * Draws one recommended-user card with an avatar, a name, a reason text and a follow button, and
 * routes taps to the feed action handler. bindUser sets every view on each call, because recycled
 * holders keep the last user's state. The adapter also calls showFollowedState and
 * showUnfollowedState on their own for payload updates, and these change only the button's text,
 * color, icon and background.
 */
package com.wellavio.android.life.basefeed.view

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.model.LiteUser

class RecommendUserViewHolder(val fragment: BaseFeedFragment,
                              val presenter: FeedItemOperations.FeedActionHandler,
                              val feedItem: FeedWrapper,
                              itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindUser(user: LiteUser) {
        user.avatar?.let { avatar ->
            itemView.findViewById<SimpleDraweeView?>(R.id.avatar)?.apply {
                // Passes the view's current width and height, as read at bind time, to
                // resizeImageUrls.
                ImageLoader.loadImage(this, ImageUrlUtils.resizeImageUrls(avatar, width, height))
            }
        }

        itemView.setOnClickListener {
            // The fragment must still be attached when the card is tapped, because context!!
            // throws otherwise.
            presenter.openProfile(fragment, fragment.context!!, feedItem, user)
        }

        // Both branches set visibility, so a recycled card that hid the name shows it again for a
        // user who has one. The desc view follows the same rule.
        user.screen_name?.apply {
            itemView.findViewById<TextView?>(R.id.name)?.visibility = View.VISIBLE
            itemView.findViewById<TextView?>(R.id.name)?.text = this
        } ?: run {
            itemView.findViewById<TextView?>(R.id.name)?.visibility = View.GONE
        }

        user.rec_reason?.apply {
            itemView.findViewById<TextView?>(R.id.desc)?.visibility = View.VISIBLE
            itemView.findViewById<TextView?>(R.id.desc)?.text = this
        } ?: run {
            itemView.findViewById<TextView?>(R.id.desc)?.visibility = View.GONE
        }

        if (user.is_following) {
            showFollowedState()
        } else {
            showUnfollowedState()
        }
        itemView.findViewById<FrameLayout?>(R.id.fl_follow)?.setOnClickListener {
            // is_following is read at tap time from the bound LiteUser, so the action follows that
            // object's current flag rather than what the button shows.
            if (user.is_following) {
                presenter.unfollow(fragment, feedItem, user)
            } else {
                presenter.follow(fragment, feedItem, user)
            }
        }
    }

    /**
     * Unlike bindUser, the lookups here use !!, so the layout must contain follow and fl_follow or
     * this throws.
     */
    fun showFollowedState() {
        itemView.findViewById<TextView>(R.id.follow)!!.text = itemView.context.getString(R.string.followed)
        itemView.findViewById<TextView>(R.id.follow)!!.setTextColor(Color.parseColor("#66555555"))
        itemView.findViewById<TextView>(R.id.follow)!!.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        itemView.findViewById<FrameLayout>(R.id.fl_follow)!!.background = itemView.context.getDrawable(R.drawable.bg_feed_recommend_user_followed)
    }

    fun showUnfollowedState() {
        itemView.findViewById<TextView>(R.id.follow)!!.text = itemView.context.getString(R.string.follow)
        itemView.findViewById<TextView>(R.id.follow)!!.setTextColor(Color.parseColor("#555555"))
        // The follow icon is set as the left compound drawable, and showFollowedState clears all
        // four.
        itemView.findViewById<TextView>(R.id.follow)!!.setCompoundDrawablesWithIntrinsicBounds(itemView.context.getDrawable(R.drawable.follow), null, null, null)
        itemView.findViewById<FrameLayout>(R.id.fl_follow)!!.background = itemView.context.getDrawable(R.drawable.bg_feed_recommend_user_follow)
    }
}
