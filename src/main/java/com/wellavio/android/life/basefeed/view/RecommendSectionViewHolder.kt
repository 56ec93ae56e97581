/*
 * Shows a horizontal strip of recommended users inside a feed row. The constructor sets up the
 * inner RecyclerView's layout and spacing once. Each bind installs a new RecommendUserAdapter and
 * fills it from the feed item's feed_users, and the "view more" link records the channel and opens
 * the recommend screen. markFollowed and markUnfollowed send Int payloads 2 and 3 to that adapter,
 * so only the matching user cells redraw their follow button.
 */
package com.wellavio.android.life.basefeed.view

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.wellavio.android.auto.FeedDelegateService_Proxy
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R

class RecommendSectionViewHolder(fragment: BaseFeedFragment,
                                 presenter: FeedItemOperations.FeedActionHandler,
                                 itemView: View) : BaseFeedViewHolder(fragment, presenter, itemView) {
    /**
     * Runs once per holder, not on every bind. It needs the fragment to be attached, because
     * context!! throws otherwise.
     */
    init {
        itemView.findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            layoutManager = LinearLayoutManager(mFragment.context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            addItemDecoration(LeftSpacingDecoration(0L, 0f, 6f, 6f,
                    mFragment.context!!.resources.getColor(android.R.color.transparent)))
        }
    }

    override fun bind(feedViewItem: FeedWrapper, position: Int, visibility: Int) {
        super.bind(feedViewItem, position, visibility)
        itemView.findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            // A fresh adapter on each bind drops the previous row's users. If feed_users is null
            // or empty the strip stays empty, because replaceUsers then adds nothing.
            adapter = RecommendUserAdapter(mFragment, mPresenter, mItem, itemView.context)
        }
        feedViewItem.feedData?.apply {
            feed_users?.apply {
                (itemView.findViewById<RecyclerView>(R.id.recycler_view)?.adapter as? RecommendUserAdapter)?.replaceUsers(this)
            }
        }
    }

    override fun bindItem(feedViewItem: FeedWrapper) {
        itemView.findViewById<TextView?>(R.id.view_more)?.apply {
            setOnClickListener {
                feedViewItem.feedData?.apply {
                    // The channel is stored first, and then getLogData reads from the same cache
                    // for the activity launch.
                    LogDataCache.setChannel(log_pb)
                }
                FeedDelegateService_Proxy.INSTANCE.startRecommendActivity(mFragment.context, LogDataCache.getLogData(mFragment))
            }
        }
    }

    fun markFollowed(userId: Long) {
        (itemView.findViewById<RecyclerView>(R.id.recycler_view)?.adapter as? RecommendUserAdapter)?.apply {
            // Every index whose id matches is notified, so each copy of a duplicate user is
            // redrawn. The stored LiteUser is not changed, so a later full bind still draws from
            // its is_following.
            getUsers()?.forEachIndexed { index, liteUser ->
                if (liteUser.id == userId) {
                    notifyItemChanged(index, 2)
                }
            }
        }
    }

    fun markUnfollowed(userId: Long) {
        (itemView.findViewById<RecyclerView>(R.id.recycler_view)?.adapter as? RecommendUserAdapter)?.apply {
            getUsers()?.forEachIndexed { index, liteUser ->
                if (liteUser.id == userId) {
                    notifyItemChanged(index, 3)
                }
            }
        }
    }
}
