/*
 * Adapter for the recommended-user strip. It keeps a list of LiteUser that replaceUsers fills,
 * creates a RecommendUserViewHolder for each cell and binds users by position. Partial updates
 * arrive as Int payloads: 2 switches a cell to its followed look and 3 to its unfollowed look,
 * without rebinding the whole user.
 */
package com.wellavio.android.life.basefeed.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.model.FeedUsers
import com.wellavio.android.model.LiteUser

class RecommendUserAdapter(private val fragment: BaseFeedFragment,
                           private val presenter: FeedItemOperations.FeedActionHandler,
                           private val feedItem: FeedWrapper,
                           private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The backing list is mutable, and getUsers returns this same instance, so callers read
     * positions that match adapter indices.
     */
    private val users = ArrayList<LiteUser>()

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.feed_recommend_single_user, group, false)
        return RecommendUserViewHolder(fragment, presenter, feedItem, view)
    }

    override fun getItemCount(): Int = users.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? RecommendUserViewHolder)?.apply {
            bindUser(users[position])
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list falls through to the full bind via super. Each Int payload other
        // than 2 or 3 also goes to super, which rebinds the whole cell.
        payloads?.takeIf { it.isNotEmpty() }?.forEach {
            // Payloads that are not Int are ignored
            if (it is Int) {
                when (it) {
                    2 -> {
                        (holder as? RecommendUserViewHolder)?.apply {
                            showFollowedState()
                        }
                    }
                    3 -> {
                        (holder as? RecommendUserViewHolder)?.apply {
                            showUnfollowedState()
                        }
                    }
                    else -> super.onBindViewHolder(holder, position, payloads)
                }
            }
        } ?: super.onBindViewHolder(holder, position, payloads)
    }

    fun replaceUsers(newUsers: FeedUsers) {
        // A null or empty list leaves the current users in place; for example, an update with zero
        // users keeps the three already shown.
        newUsers.users?.takeIf { it.isNotEmpty() }?.let {
            users.clear()
            users.addAll(it)
            notifyDataSetChanged()
        }
    }

    fun getUsers(): ArrayList<LiteUser> = users
}
