/*
 * Shows one user's avatar in a row and, on tap, opens that user's profile with log data taken from
 * the owning fragment.
 */
package com.wellavio.android.module.person.view.user.v2.timeline.view

import android.support.v7.widget.RecyclerView
import android.view.View

import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedItemWrapper
import com.wellavio.android.model.LiteUser

class UserViewHolder(val mFragment: BaseFeedFragment, private val mPresenter: FeedItemOperations.FeedActionHandler, private val mFeedViewItem: FeedItemWrapper, view: View) : RecyclerView.ViewHolder(view) {


    private val mItemCover by lazy {
        itemView.findViewById<SimpleDraweeView>(com.wellavio.android.module.person.R.id.cover)!!
    }

    fun bindUser(item: LiteUser) {
        item.apply {
            // The avatar is resized to the cover view's current size and loaded only when present;
            // otherwise the view keeps its earlier image.
            if (this.avatar != null) {
                ImageLoader.loadImage(mItemCover, ImageUrlUtils.resizeImageUrls(this.avatar!!, mItemCover.findViewById<SimpleDraweeView>(com.wellavio.android.module.person.R.id.cover)!!.width, mItemCover.findViewById<SimpleDraweeView>(com.wellavio.android.module.person.R.id.cover)!!.height))
            }
        }

        itemView.setOnClickListener {
            // The listener captures this item, so each bindUser call replaces it with one for the
            // newly bound user, and the numeric id is passed as a string.
            PersonService_Proxy.INSTANCHE.openProfile(LogDataCache.getLogData(mFragment), mFragment.context, item.id.toString(), -1)
        }
    }
}
