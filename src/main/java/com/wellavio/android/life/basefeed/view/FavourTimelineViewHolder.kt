/*
 * Binds a feed card that shows one user's collection of goods. It shows the collecting user's
 * avatar, name, follow button and relative time, a title that names the recommended item's author
 * as a tappable link, and a horizontal list of the goods. bind fills these views from the
 * FeedWrapper's community_collect_goods data, and bindItem wires the header tap to the collecting
 * user's profile. Taps on the author span, the header and the follow button all go back through
 * feedActionHandler, together with the holder's mFragment. recordShowTime and reportStayImpression
 * switch the follow button between two visual states.
 */
package com.wellavio.android.life.basefeed.view

import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.common.utils.TimeFormatter
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.life.basefeed.FeedActionHandler
import com.wellavio.android.model.ClientItem
import com.wellavio.android.model.LiteUser

class FavourTimelineViewHolder(
    fragment: BaseFeedFragment,
    presenter: FeedActionHandler,
    view: View
) : BaseFeedViewHolder(fragment, presenter, view) {

    /**
     * Clickable span over the author name in the title; a tap asks feedActionHandler to open that
     * author's profile for this feed item, and mFragment.context must be non-null at that moment
     * or the !! throws.
     */
    class UserNameSpan(
        private val user: LiteUser,
        private val holder: FavourTimelineViewHolder,
        private val feedItem: FeedWrapper
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            holder.feedActionHandler.openProfile(
                holder.mFragment,
                holder.mFragment.context!!,
                feedItem,
                user
            )
        }

        /**
         * Keeps the drawing state set by the base ClickableSpan but turns off the underline it
         * applies by default.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds?.isUnderlineText = false
        }
    }

    /**
     * Runs the base bind first and then fills three independent parts: the collecting user's
     * header, the display time, and the goods block. Each part is skipped or falls back when its
     * data is null.
     */
    override fun bind(item: FeedWrapper, position: Int, extra: Int) {
        super.bind(item, position, extra)
        val liteUser = item.feedData
            ?.community_collect_goods?.user
        // When there is no collecting user, the avatar, name and follow button views are not
        // touched by this bind.
        liteUser?.let { user ->
            user.avatar?.let { url ->
                itemView.findViewById<SimpleDraweeView>(R.id.avatar)?.let {
                    // The avatar URL is resized to the view's current width and height before
                    // loading.
                    ImageLoader.load(
                        it,
                        ImageUrlUtils.resizeImageUrls(url, it.width, it.height)
                    )
                }
            }
            user.screen_name?.let { name ->
                itemView.findViewById<TextView>(R.id.name)?.apply {
                    text = name
                }
            }
            // The follow button is hidden when the user is already followed or their id equals
            // PersonService_Proxy.INSTANCHE.myUserId. Otherwise it is shown and given the
            // not-followed style through reportStayImpression.
            if (user.is_following || user.id == PersonService_Proxy.INSTANCHE.myUserId) {
                itemView.findViewById<TextView>(R.id.tv_follow)!!.visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tv_follow)!!.visibility = View.VISIBLE
                reportStayImpression()
            }
            // The listener is attached even when the button is hidden, and FollowClickListener
            // makes the follow or unfollow decision only when it is clicked.
            itemView.findViewById<TextView>(R.id.tv_follow)!!.setOnClickListener(
                FollowClickListener(
                    user,
                    this,
                    item
                )
            )
        }
        item.feedData?.apply {
            itemView.findViewById<TextView>(R.id.time)?.apply {
                // display_time is converted to Long and shown in relative form by TimeFormatter.
                this.text = TimeFormatter.formatRelativeTime(display_time.toLong())
            }
        }
        val feedData = item.feedData
        val goods = feedData?.community_collect_goods
        if (goods != null) {
            val recommendArticle: ClientItem? = goods.recommend_item

            val recommendArticleUser: LiteUser? = recommendArticle?.author
            recommendArticleUser?.screen_name?.let {
                // When the recommended item's author has a screen name, that name is placed into
                // favour_card_title_2. Otherwise the plain favour_card_title string is shown with
                // no span.
                val title = itemView.resources.getString(R.string.favour_card_title_2, it)
                val spannable = SpannableString(title)
                // For a 20-character title the click span covers indices 4 to 16, because the end
                // index 17 is exclusive, so the last three characters stay plain.
                val nameSpan = UserNameSpan(recommendArticleUser, this, item)
                // Fixed offsets around the author name inside favour_card_title_2
                spannable.setSpan(
                    nameSpan,
                    4,
                    title.length - 3,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The color span starts at index 3, one character before the click span, and ends
                // at the same index.
                val color = Color.parseColor("#00b570")
                spannable.setSpan(
                    ForegroundColorSpan(color),
                    3,
                    title.length - 3,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                itemView.findViewById<TextView>(R.id.favour_timeline_title)!!.apply {
                    text = spannable
                }
                // Without LinkMovementMethod the TextView would draw the span but never deliver
                // taps to UserNameSpan.onClick.
                itemView.findViewById<TextView>(R.id.favour_timeline_title)!!.movementMethod = LinkMovementMethod.getInstance()
            } ?: kotlin.run {
                itemView.findViewById<TextView>(R.id.favour_timeline_title)!!.text =
                    itemView.context.getString(R.string.favour_card_title)
            }
            // An empty goods list is turned into null, so it takes the same branch as a missing
            // list and the RecyclerView is hidden.
            goods.goods?.run {
                if (isEmpty()) {
                    return@run null
                }
                this
            }?.also { list ->
                itemView.findViewById<RecyclerView?>(R.id.favour_card_list)?.also { recyclerView ->
                    if (recyclerView.adapter == null) {
                        // The layout manager and spacing decoration are added only while the
                        // RecyclerView has no adapter, which means only on its first bind. Later
                        // binds replace just the adapter, so decorations do not pile up on a
                        // recycled view.
                        val layoutManager =
                            LinearLayoutManager(mFragment.context).apply {
                                this.orientation = LinearLayoutManager.HORIZONTAL
                            }
                        recyclerView.layoutManager = layoutManager
                        recyclerView.addItemDecoration(
                            LeftSpacingDecoration(
                                0L,
                                15.0f,
                                12.0f,
                                12.0f,
                                mFragment.context!!.resources.getColor(android.R.color.transparent)
                            )
                        )
                    }
                    recyclerView.visibility  = View.VISIBLE
                    // A new FavourCardAdapter is built on every bind from the base class's
                    // feedItem rather than the item parameter, and it is filled with the non-empty
                    // goods list.
                    recyclerView.adapter =
                        FavourCardAdapter(mFragment, feedActionHandler, feedItem, itemView.context)
                            .apply {
                                this.setItems(list)
                            }
                } ?: let {
                    itemView.findViewById<RecyclerView>(R.id.favour_card_list)!!.visibility = View.GONE
                }
            } ?: kotlin.run {
                itemView.findViewById<RecyclerView>(R.id.favour_card_list)!!.visibility = View.GONE
            }
        }
    }

    /**
     * Click handler for the follow button. It does nothing for the user whose id equals myUserId.
     * For anyone else it reads user.is_following at click time to choose between unfollow and
     * follow, and feedWrapper must be non-null by then.
     */
    class FollowClickListener(
        private val user: LiteUser,
        private val timeline: FavourTimelineViewHolder,
        private val feedWrapper: FeedWrapper?
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (user.id != PersonService_Proxy.INSTANCHE.myUserId) {
                if (user.is_following) {
                    timeline.feedActionHandler.unfollow(
                        timeline.mFragment,
                        feedWrapper!!,
                        user
                    )
                } else {
                    timeline.feedActionHandler.follow(
                        timeline.mFragment,
                        feedWrapper!!,
                        user
                    )
                }
            }
        }
    }

    /**
     * The header tap looks up the collecting user when it happens, not at bind time, and passes
     * that user to openProfile even when it is null.
     */
    override fun bindItem(item: FeedWrapper) {
        itemView.findViewById<View>(R.id.header)!!.setOnClickListener {
            val user = item.feedData?.community_collect_goods?.user
            feedActionHandler.openProfile(
                mFragment,
                mFragment.context!!,
                item,
                user
            )
        }
    }

    /**
     * Puts tv_follow into the followed state: the favour_card_followed_text string, text color
     * #929292 and the bg_feed_followed background.
     */
    fun recordShowTime() {
        itemView.findViewById<TextView>(R.id.tv_follow)!!.text =
            itemView.context.getString(R.string.favour_card_followed_text)
        itemView.findViewById<TextView>(R.id.tv_follow)!!.setTextColor(Color.parseColor("#929292"))
        itemView.findViewById<TextView>(R.id.tv_follow)!!.background =
            itemView.context.getDrawable(R.drawable.bg_feed_followed)
    }

    /**
     * Puts tv_follow into the not-followed state: the favour_card_follow_text string, text color
     * #00b570 and the bg_feed_unfollowed background. bind calls it whenever the button is made
     * visible.
     */
    fun reportStayImpression() {
        itemView.findViewById<TextView>(R.id.tv_follow)!!.text =
            itemView.context.getString(R.string.favour_card_follow_text)
        itemView.findViewById<TextView>(R.id.tv_follow)!!.setTextColor(Color.parseColor("#00b570"))
        itemView.findViewById<TextView>(R.id.tv_follow)!!.background =
            itemView.context.getDrawable(R.drawable.bg_feed_unfollowed)
    }
}
