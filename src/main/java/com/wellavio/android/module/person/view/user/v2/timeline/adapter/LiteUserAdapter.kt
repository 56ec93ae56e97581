/*
 * Feeds a RecyclerView with LiteUser rows. onCreateViewHolder inflates one layout whatever the
 * view type, and onBindViewHolder hands the user at each position to UserViewHolder.bindUser.
 * Every holder gets the same fragment, action handler and FeedWrapper from the constructor, so
 * clicks in any row act on the same parent feed entry. setItems swaps in a new list and triggers a
 * full redraw.
 */
package com.wellavio.android.module.person.view.user.v2.timeline.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.model.LiteUser
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.user.v2.timeline.view.UserViewHolder

class LiteUserAdapter constructor(private val mFragment: BaseFeedFragment,
                                  private val mPresenter: FeedItemOperations.FeedActionHandler,
                                  private val mFeedViewItem: FeedWrapper,
                                  private val mContext: Context)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mItems = ArrayList<LiteUser>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.timeline_follow_user_list_item,
                parent, false)

        return UserViewHolder(mFragment, mPresenter, mFeedViewItem, view)
    }

    override fun getItemCount(): Int = mItems.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A holder of any other type is skipped and left unbound.
        val holder = holder as? UserViewHolder
        holder?.let {
            val item = mItems[position]
            it.bindUser(item)
        }
    }

    fun setItems(items: List<LiteUser>) {
        // Clearing first means the list is replaced, not appended to, and an empty input leaves
        // zero rows.
        mItems.clear()
        mItems.addAll(items)
        notifyDataSetChanged()
    }
}
