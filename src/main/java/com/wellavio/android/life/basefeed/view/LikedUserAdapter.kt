/*
 * Feeds a RecyclerView with a like-count row followed by up to six liked users. Position 0 always
 * holds the count row, drawn by LikedCountFooterHolder, and positions 1 and up map to likedUsers
 * shifted by HEADER_COUNT. setLikedUsers replaces the whole list. addLikedUser and removeLikedUser
 * make incremental changes and issue matching notify calls. A user pushed out by addLikedUser is
 * kept in removedUser, so the next removeLikedUser can put it back at the front.
 */
package com.wellavio.android.life.basefeed.view

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.wellavio.android.common.ui.ticker.TickerView
import com.wellavio.android.common.utils.CountFormatter
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.life.basefeed.FeedActionHandler
import com.wellavio.android.model.LiteUser
import java.util.LinkedList

class LikedUserAdapter(
    private val mFragment: BaseFeedFragment,
    private val mPresenter: FeedActionHandler,
    private val mFeedViewItem: FeedWrapper
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TAG = "FeedLikedUserAdapter"
        private const val MAX_USER_COUNT = 6
        private const val HEADER_COUNT = 1
        private const val USER_VIEW_TYPE = 1
        private const val FOOTER_VIEW_TYPE = 2
    }

    /**
     * A LinkedList provides the removeFirst used when trimming to MAX_USER_COUNT.
     */
    private val likedUsers = LinkedList<LiteUser>()
    private var likedCount: Long = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == USER_VIEW_TYPE) {
            LikedUserViewHolder(
                mFragment,
                mPresenter,
                mFeedViewItem,
                LayoutInflater.from(mFragment.context)
                    .inflate(R.layout.liked_avanta_item_view, parent, false)
            )
        } else {
            LikedCountFooterHolder(
                LayoutInflater.from(mFragment.context)
                    .inflate(R.layout.liked_avanta_foot_item_view, parent, false)
            )
        }
    }

    override fun getItemCount(): Int {
        // The count row is always included, so an adapter with no users still reports one item.
        return likedUsers.size + HEADER_COUNT
    }

    /**
     * Position 0 gets FOOTER_VIEW_TYPE, so the count holder is drawn first in the list.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> {
                FOOTER_VIEW_TYPE
            }
            else -> USER_VIEW_TYPE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The index is shifted past the count row, so position 3 binds likedUsers[2].
        val postion = position - HEADER_COUNT
        if (getItemViewType(position) == USER_VIEW_TYPE) {
            (holder as? LikedUserViewHolder)?.let {
                if (postion >= likedUsers.size) {
                    return
                }
                it.bindUser(likedUsers[postion])
            }
        } else {
            (holder as? LikedCountFooterHolder)?.let {
                it.bindLikedCount(likedCount)
            }
        }
    }

    /**
     * Holds only the most recently trimmed user; each new trim overwrites it.
     */
    private var removedUser: LiteUser? = null

    fun setLikedUsers(users: List<LiteUser?>?) {
        likedUsers.clear()
        users?.let {
            // The cap is applied before nulls are dropped. With eight entries where one of the
            // first six is null, five users are kept.
            if (it.size > MAX_USER_COUNT) {
                likedUsers.addAll(users.subList(0, MAX_USER_COUNT).filterNotNull())
            } else {
                likedUsers.addAll(users.filterNotNull())
            }
        }
        notifyDataSetChanged()
    }

    fun setLikedCount(count: Long) {
        likedCount = count
        // With HEADER_COUNT of 1 this refreshes only position 0, the count row.
        notifyItemChanged(HEADER_COUNT - 1)
    }

    class LikedCountFooterHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindLikedCount(likedCount: Long) {
            // A count of 0 hides the ticker. Any other count is formatted by CountFormatter and
            // placed into the feed_like_count format string.
            if (likedCount == 0L) itemView.findViewById<TickerView>(R.id.tv_liked_count)?.visibility =
                View.GONE else {
                itemView.findViewById<TickerView>(R.id.tv_liked_count)?.let {
                    it.visibility = View.VISIBLE
                    val suffix =
                        String.format(
                            it.context.getString(R.string.feed_like_count),
                            CountFormatter.format(likedCount, true)
                        )
                    it.text = suffix
                }
            }
        }
    }


    /**
     * Any entry with the same id is removed first, so adding an existing user moves them to the
     * end. For example, with six users a new one is appended at position 7, and the loop then
     * trims the first user from position 1 into removedUser, leaving six.
     */
    fun addLikedUser(user: LiteUser) {
        // 如果有和用户Id一样的item先移除
        val iterator: MutableIterator<LiteUser> = likedUsers.iterator()
        var i = 0
        while (iterator.hasNext()) {
            val likedUser: LiteUser = iterator.next()
            if (likedUser.id == user.id) {
                iterator.remove()
                notifyItemRemoved(i + HEADER_COUNT)
            }
            i++
        }
        likedUsers.add(user)

        notifyItemInserted(likedUsers.size - 1 + HEADER_COUNT)
        while (likedUsers.size > MAX_USER_COUNT) {
            removedUser = likedUsers.removeFirst()

            notifyItemRemoved(HEADER_COUNT)
        }
    }

    fun removeLikedUser(user: LiteUser) {
        // 移除与该用户Id相同的元素
        val iterator = likedUsers.iterator()
        var i = 0
        while (iterator.hasNext()) {
            val userTemp: LiteUser = iterator.next()
            if (userTemp.id == user.id) {
                iterator.remove()
                notifyItemRemoved(i + HEADER_COUNT)
            }
            i++
        }
        // 把之前被挤出的 removedUser 加回到最前面
        removedUser?.let {

            // The saved user is restored even when no entry matched the given id.
            likedUsers.add(0, it)
            notifyItemInserted(HEADER_COUNT)
            removedUser = null
        }
    }
}
