/*
 * Shows a recommended-user card: avatar, name, optional reason, a follow button and a horizontal
 * list of that user's items. The constructor sets up the list's layout manager and decoration
 * once. bind then installs a new RecommendFeedAdapter, fills the user fields and feeds the card's
 * items into that adapter. bindItem wires clicks to the handler's detail, follow and unfollow
 * actions. recordShowTime and reportStayImpression restyle the follow button into its two looks,
 * and bind uses the second for users not yet followed.
 */
package com.wellavio.android.life.basefeed.view

import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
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

internal class RecommendUserViewHolder2(fragment: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, view: View) : BaseFeedViewHolder(fragment, presenter, view) {

    init {
        // The list view stays the same across binds, so the layout manager and decoration are
        // added here once rather than on every bind.
        itemView.findViewById<FeedHorizontalLoadMoreRecyclerView>(R.id.recycler_view)
                ?.also {
                    it.layoutManager = LinearLayoutManager(mFragment.context).apply {
                        orientation = LinearLayoutManager.HORIZONTAL
                    }
                    // The context is dereferenced with !!, so constructing the holder throws if
                    // the fragment is detached.
                    val color = mFragment.context!!.resources.getColor(android.R.color.transparent)
                    it.addItemDecoration(LeftSpacingDecoration(0, 0f, 12f, 12f, color))
                    // This keeps the horizontal list from taking focus in touch mode.
                    it.isFocusableInTouchMode = false

                }
    }

    override fun bind(item: FeedWrapper, position: Int, count: Int) {
        super.bind(item, position, count)
        itemView.findViewById<FeedHorizontalLoadMoreRecyclerView>(R.id.recycler_view)
                ?.also {
                    // A new adapter is created on every bind, so a recycled row never shows the
                    // previous card's items and starts without the "more" cell.
                    it.adapter = RecommendFeedAdapter(mFragment, mPresenter, item, mFragment.context!!)
                }

        // With no user_item_card, nothing below runs and the row keeps the views from its last
        // bind.
        item.feedData?.user_item_card
                ?.also { userItemCard ->

                    userItemCard.user?.also { user ->

                        user.avatar?.also { avatar ->
                            itemView.findViewById<SimpleDraweeView>(R.id.avatar)
                                    ?.also {
                                        // The avatar URL is resized to the view's current width
                                        // and height.
                                        ImageLoader.loadImage(
                                                it,
                                                ImageUrlUtils.resizeImageUrls(avatar, it.width, it.height)
                                        )
                                    }

                        }
                        user.screen_name?.also {
                            itemView.findViewById<TextView>(R.id.name)
                                    ?.also { name ->
                                        name.text = it
                                    }
                        }

                        // The reason is shown when present and hidden otherwise, so a recycled row
                        // does not keep an earlier user's text.
                        val recReason = user.rec_reason

                        if (recReason != null) {
                            itemView.findViewById<TextView>(R.id.desc)
                                    ?.also { desc ->
                                        desc.visibility = View.VISIBLE
                                        desc.text = recReason
                                    }
                        } else {
                            itemView.findViewById<TextView>(R.id.desc)?.also {
                                it.visibility = View.GONE
                            }
                        }

                        // Followed users get no button. Everyone else gets the button in the style
                        // set by reportStayImpression. The !! throws if fl_follow is missing.
                        if (user.is_following) {
                            itemView.findViewById<FrameLayout>(R.id.fl_follow)
                                    .also {
                                        it!!.visibility = View.GONE
                                    }

                        } else {
                            reportStayImpression()
                        }
                    }
                            // This sits outside the user block, so items are loaded even when the
                            // card has no user. A null or empty list leaves the new adapter empty.
                            userItemCard.items?.also { items ->
                                if (items.isNotEmpty()) {
                                    (itemView.findViewById<FeedHorizontalLoadMoreRecyclerView>(R.id.recycler_view)?.adapter as? RecommendFeedAdapter)?.also { adp ->
                                        adp.setItems(items)
                                    }

                                }
                            }
                        }
                    }

    /**
     * The listeners read the wrapper at click time, so follow state changes after binding still
     * pick the right action.
     */
    override fun bindItem(item: FeedWrapper) {
        // Clicks on a card without a user are ignored.
        itemView.setOnClickListener {
            item.feedData?.user_item_card?.user?.also {
                mPresenter.openItemDetail(mFragment, mFragment.context!!, item)
            }
        }

        itemView.findViewById<FrameLayout>(R.id.fl_follow)
                ?.also { fl ->
                    fl.setOnClickListener {

                        // A followed user is unfollowed, any other followed.
                        item.feedData?.user_item_card?.user?.also { user ->
                            if (user.is_following) {
                                mPresenter.unfollow(mFragment, item)
                            } else {
                                mPresenter.follow(mFragment, item)
                            }
                        }

                    }

                }

        itemView.findViewById<FeedHorizontalLoadMoreRecyclerView>(R.id.recycler_view)
                ?.also {
                    // A tap on the list's own background opens the same detail as the row.
                    it.setOnClickListener {
                        item.feedData?.user_item_card?.user?.also {
                            mPresenter.openItemDetail(mFragment, mFragment.context!!, item)
                        }
                    }
                }
    }

    /**
     * Sets the followed look: visible frame, the followed string, text color #929292 and the
     * bg_feed_followed background. Each !! throws if fl_follow or follow is missing.
     */
    fun recordShowTime() {
        itemView.findViewById<FrameLayout>(R.id.fl_follow)
                .also {
                    it!!.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.follow)
                            .also { tv ->
                                tv!!.setText(itemView.context.getString(R.string.followed))
                            }
                    itemView.findViewById<TextView>(R.id.follow)
                            .also { tv ->
                                tv!!.setTextColor(Color.parseColor("#929292"))
                            }

                    itemView.findViewById<FrameLayout>(R.id.fl_follow)
                            .also { fl ->
                                fl!!.background = itemView.context.getDrawable(R.drawable.bg_feed_followed)
                            }
                }
    }

    /**
     * This is the counterpart of recordShowTime, using the follow string, text color #00b570 and
     * the bg_feed_unfollowed background. bind calls it for any user whose is_following is false.
     */
    fun reportStayImpression() {
        itemView.findViewById<FrameLayout>(R.id.fl_follow)
                .also {
                    it!!.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.follow)
                            .also { tv ->
                                tv!!.setText(itemView.context.getString(R.string.follow))
                            }
                    itemView.findViewById<TextView>(R.id.follow)
                            .also { tv ->
                                tv!!.setTextColor(Color.parseColor("#00b570"))
                            }
                    itemView.findViewById<FrameLayout>(R.id.fl_follow)
                            .also { fl ->
                                fl!!.background = itemView.context.getDrawable(R.drawable.bg_feed_unfollowed)
                            }
                }
    }
}
