/*
 * Renders a timeline entry saying that a user started following other users. bind sets the
 * connector lines from the row's position and shows a relative time when display_time is positive.
 * It then builds bold HTML naming the follower and at most three followed users, and hands the
 * full user list to a horizontal LiteUserAdapter. init sets the list's layout manager and spacing
 * decoration once, while bind creates a new adapter each time.
 */
package com.wellavio.android.module.person.view.user.v2.timeline.view

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.wellavio.android.common.utils.TimeFormatter
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder
import com.wellavio.android.life.basefeed.view.LeftSpacingDecoration
import com.wellavio.android.module.person.R
import com.wellavio.android.module.person.view.user.v2.timeline.adapter.LiteUserAdapter

internal class TimelineFollowUserViewHolder(fragment: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, view: View) : BaseFeedViewHolder(fragment, presenter, view) {

    private val mItemFirstLine by lazy { itemView.findViewById<View>(R.id.first_line)!! }
    private val mItemTypeIcon by lazy { itemView.findViewById<ImageView>(R.id.type_icon)!! }
    private val mItemTime by lazy { itemView.findViewById<TextView>(R.id.time)!! }
    private val mItemInfo by lazy { itemView.findViewById<TextView>(R.id.info)!! }
    private val mItemRecylerView by lazy { itemView.findViewById<RecyclerView>(R.id.recycler_view)!! }
    private val mItemLastBottom by lazy { itemView.findViewById<View>(R.id.last_bottom)!! }

    /**
     * Runs once per holder; adding the decoration in bind would stack another spacing decoration
     * on every rebind.
     */
    init {
        val context = fragment.context
        mItemRecylerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val color = mFragment.context!!.resources.getColor(android.R.color.transparent)
        mItemRecylerView.addItemDecoration(LeftSpacingDecoration(0, 0f, 10f, 10f, color))
    }

    override fun bind(item: FeedWrapper, position: Int, count: Int) {
        super.bind(item, position, count)
        // Defaults are reset first because the holder is reused across positions; the checks below
        // then override them.
        mItemLastBottom.visibility = View.GONE
        mItemFirstLine.visibility = View.VISIBLE
        // The first row hides its top line but keeps its space (INVISIBLE). The bottom view shows
        // only for a later last row, so a single row with count 1 keeps it hidden.
        if (position == 0) {
            mItemFirstLine.visibility = View.INVISIBLE
        } else if (position == (count - 1)) {
            mItemLastBottom.visibility = View.VISIBLE
        }

        mItemTypeIcon.setImageResource(R.drawable.timeline_type_follow_user)
        mItemTime.visibility = View.GONE

        val feedData = item.feedData
        // A time of zero or less leaves the time view hidden.
        if (feedData != null && feedData.display_time > 0) {
            mItemTime.text = TimeFormatter.formatRelativeTime(feedData.display_time.toLong())
            mItemTime.visibility = View.VISIBLE
        }

        var info = "<b><![CDATA[" + item.feedData?.timeline_follow_user_list?.user?.screen_name + "]]></b>"
        val users = item.feedData?.timeline_follow_user_list?.users
        // With no followed users, the method returns before the info text or the adapter is set.
        if (users == null || users.isEmpty()) {
            return
        }
        info += " 开始关注 "
        val builder = StringBuilder(info)
        // At most three names are listed, the rest is summarised
        for (index in users.indices) {
            val user = users[index]
            // For users A,B,C,D,E the loop builds "A 、B 、C", then appends 等人 at index 3 and stops;
            // for A,B it builds "A 、B".
            if (index > 2) {
                builder.append("等人")
                break
            }
            builder.append("<b><![CDATA[").append(user.screen_name).append("]]></b>")
            // No separator goes after the third name, which 等人 may follow, or after the last name.
            if (index != 2 && index != (users.size - 1)) {
                builder.append(" 、")
            }
        }

        mItemInfo.text = Html.fromHtml(builder.toString())

        // The adapter gets the whole list, not just the names shown in the text.
        val adapter = LiteUserAdapter(mFragment, mPresenter, mItem, itemView.context)
        mItemRecylerView.adapter = adapter
        adapter.setItems(users)
    }

    override fun onHide() {
    }

    override fun bindItem(item: FeedWrapper) {
    }
}
