/*
 * Renders a timeline entry saying that a user liked a set of items. It follows the same steps as
 * the follow-user row. Connector lines are set from the position, and the liker's name is shown in
 * bold HTML with a fixed suffix. The liked items go to a ClientItemAdapter in a horizontal list
 * that init configures once.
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
import com.wellavio.android.module.person.view.user.v2.timeline.adapter.ClientItemAdapter

internal class TimelineLikeViewHolder(fragment: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, view: View) : BaseFeedViewHolder(fragment, presenter, view) {

    private val mItemFirstLine by lazy { itemView.findViewById<View>(R.id.first_line)!! }
    private val mItemTypeIcon by lazy { itemView.findViewById<ImageView>(R.id.type_icon)!! }
    private val mItemTime by lazy { itemView.findViewById<TextView>(R.id.time)!! }
    private val mItemInfo by lazy { itemView.findViewById<TextView>(R.id.info)!! }
    private val mItemRecylerView by lazy { itemView.findViewById<RecyclerView>(R.id.recycler_view)!! }
    private val mItemLastBottom by lazy { itemView.findViewById<View>(R.id.last_bottom)!! }

    /**
     * Set once per holder so that rebinding does not add another spacing decoration.
     */
    init {
        val context = fragment.context
        mItemRecylerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val color = mFragment.context!!.resources.getColor(android.R.color.transparent)
        mItemRecylerView.addItemDecoration(LeftSpacingDecoration(0, 0f, 10f, 10f, color))
    }

    override fun onShow() {
    }

    override fun bind(item: FeedWrapper, position: Int, count: Int) {
        super.bind(item, position, count)
        mItemLastBottom.visibility = View.GONE
        mItemFirstLine.visibility = View.VISIBLE
        // Same rule as the follow row: the first row keeps its top line's space but hides it, and
        // with count 1 the bottom view stays hidden.
        if (position == 0) {
            mItemFirstLine.visibility = View.INVISIBLE
        } else if (position == (count - 1)) {
            mItemLastBottom.visibility = View.VISIBLE
        }

        mItemTypeIcon.setImageResource(R.drawable.timeline_type_like)

        val feedData = item.feedData
        // The time is formatted whenever feedData exists, including a display_time of zero, and
        // its visibility is not changed here.
        if (feedData != null) {
            mItemTime.text = TimeFormatter.formatRelativeTime(feedData.display_time.toLong())
        }

        // The name is wrapped in CDATA inside bold tags, and Html.fromHtml renders it below.
        val info = "<b><![CDATA[" + item.feedData?.timeline_like_item_list?.user?.screen_name + "]]></b>"
        val items = item.feedData?.timeline_like_item_list?.items
        // A null or empty item list returns before the info text and adapter are set.
        if (items.isNullOrEmpty()) {
            return
        }
        mItemInfo.text = Html.fromHtml("$info 喜欢了以下内容")

        // A fresh adapter is created on each bind and receives every liked item.
        val adapter = ClientItemAdapter(mFragment, mPresenter, mItem, itemView.context)
        mItemRecylerView.adapter = adapter
        adapter.setItems(items)
    }

    override fun onHide() {
    }

    override fun bindItem(item: FeedWrapper) {
    }
}
