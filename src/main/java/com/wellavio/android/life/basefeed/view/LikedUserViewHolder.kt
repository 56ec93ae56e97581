/*
 * Binds one liked user's avatar into liked_user_avanta. If the user has an avatar, the view is
 * shown and the image is loaded through ImageLoader at the avatar's own width and height. If not,
 * the view is hidden. The fragment, presenter and feed item passed to the holder are stored, but
 * bindUser reads only the user.
 */
package com.wellavio.android.life.basefeed.view

import android.support.v7.widget.RecyclerView
import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.life.basefeed.FeedActionHandler
import com.wellavio.android.model.LiteUser

class LikedUserViewHolder(private val mFragment: BaseFeedFragment,
    private val mPresenter: FeedActionHandler,
    private val mFeedViewItem: FeedWrapper,
    view: View) :
        RecyclerView.ViewHolder(view) {

    fun bindUser(
        user: LiteUser
    ) {
        itemView.findViewById<SimpleDraweeView?>(R.id.liked_user_avanta)?.also {
            user.avatar?.let { url ->
                it.visibility = View.VISIBLE
                ImageLoader.load(
                    it,
                    ImageUrlUtils.resizeImageUrls(url, url.width, url.height)
                )
            } ?: run {
                it.visibility = View.GONE
            }
        }
    }
}
