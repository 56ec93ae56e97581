/*
 * Binds one feed entry into a card view: the author row, a title or description chosen by item
 * type, the first topic, like/comment/share counters, up to a few preview comments and click
 * handlers that forward to the action handler. `bind` fills the views from `item.feedData.item`,
 * and `bindItem` wires listeners that read the same item again at click time. The public
 * `show*`/`set*` helpers let callers update the like, comment, share and follow widgets after an
 * action without a full rebind. Title and description share one `TextView` and differ only in the
 * style each helper applies.
 */
package com.wellavio.android.life.basefeed.view

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.auto.ShareServiceDelegate_Proxy
import com.wellavio.android.common.ui.LottieLoader
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.ui.ticker.TickerCharacterLists
import com.wellavio.android.common.ui.ticker.TickerView
import com.wellavio.android.common.utils.CountFormatter
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.common.widget.CustomDrawableSizeTextView
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.model.Comment

open class FeedItemViewHolder2(val fragment: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler, view: View) :
    BaseFeedViewHolder(fragment, presenter, view) {

    /**
     * Every field is reached through null-safe lets, so a null `feedData`, `item`, `author`,
     * `stats` or list skips its block. A skipped block leaves those views showing whatever they
     * last held.
     */
    override fun bind(item: FeedWrapper, pos: Int, span: Int) {
        super.bind(item, pos, span)
        // The ticker's character lists are set on every bind, before any like count below is
        // written to it.
        itemView.findViewById<TickerView>(R.id.tv_like)!!.setCharacterLists(
            TickerCharacterLists.defaultCharacterList()
        )
        item.feedData?.item?.let {
            it.author?.let {
                it.avatar?.let {
                    ImageLoader.loadImage(
                        itemView.findViewById(R.id.avatar),
                        ImageUrlUtils.resizeImageUrls(
                            it,
                            itemView.findViewById<SimpleDraweeView>(R.id.avatar)!!.width,
                            itemView.findViewById<SimpleDraweeView>(R.id.avatar)!!.height
                        )
                    )
                }
                it.screen_name?.let {
                    itemView.findViewById<TextView>(R.id.name)!!.setText(it)
                }
                // Following hides the follow button; not following shows it in the unfollow style
                // through `reportStayImpression`.
                if (it.is_following) {
                    itemView.findViewById<FrameLayout>(R.id.fl_follow)!!.setVisibility(View.GONE)
                } else {
                    reportStayImpression()
                }
                // This check runs after the following check, so the viewer's own entries always
                // end with the button hidden, even when `reportStayImpression` just made it
                // visible.
                if (PersonService_Proxy.INSTANCHE.getMyUserId() == it.id) {
                    itemView.findViewById<FrameLayout>(R.id.fl_follow)!!.setVisibility(View.GONE)
                }
            }
            // Type 1 shows `text` in description style and hides the view only when `text` is
            // null, so an empty string still shows. Type 2 prefers a non-empty `title`, then a
            // non-empty `text`, and hides otherwise. Any other type shows `title` whenever it is
            // non-null, including empty.
            when (it.item_type.toInt()) {
                1 -> {
                    val title = it.text
                    if(title!=null){
                        setDescriptionText(title)
                    } else {
                        itemView.findViewById<TextView>(R.id.title)!!.setVisibility(View.GONE)
                    }
                }
                2 -> {
                    val title = it.title
                    if(title!=null && !title.isEmpty()){
                        setTitleText(title)
                    } else {
                        val description = it.text
                        if(description != null && !description.isEmpty()) {
                            setDescriptionText(description)
                        } else {
                            itemView.findViewById<TextView>(R.id.title)!!.setVisibility(View.GONE)
                        }
                    }
                }
                else -> {
                    val titleString = it.title

                    if (titleString == null) {
                        itemView.findViewById<TextView>(R.id.title)!!.setVisibility(View.GONE)
                    } else {
                        setTitleText(titleString)
                    }
                }
            }
            // Only the first topic is shown. A null or empty `topic_list` yields null, and the
            // elvis branch hides the topic view.
            it.topic_list?.let {
                if (!it.isEmpty()) {
                    it[0]
                } else {
                    null
                }
            }?.let { t ->
                itemView.findViewById<CustomDrawableSizeTextView>(R.id.topic)!!.setVisibility(View.VISIBLE)
                // The topic title is inserted into the `feed_topic_format` string resource.
                // `mFragment.context` must be non-null here or the `!!` throws.
                val f = java.lang.String.format(
                    mFragment.context!!.getString(R.string.feed_topic_format),
                    t.title
                )
                itemView.findViewById<CustomDrawableSizeTextView>(R.id.topic)!!.setText(f)
            } ?: run {
                itemView.findViewById<CustomDrawableSizeTextView>(R.id.topic)!!.setVisibility(View.GONE)
            }
            it.stats?.let {
                // A positive count shows the formatted number. Zero or less hides the ticker and
                // resets its text to "0", so a later count starts from zero.
                if (it.like_count > 0) {
                    itemView.findViewById<TickerView>(R.id.tv_like)!!.setVisibility(View.VISIBLE)
                    itemView.findViewById<TickerView>(R.id.tv_like)!!.setText(
                        CountFormatter.format(
                            it.like_count,
                            true
                        ), false
                    )
                } else {
                    itemView.findViewById<TickerView>(R.id.tv_like)!!.setVisibility(View.GONE)
                    itemView.findViewById<TickerView>(R.id.tv_like)!!.setText("0")
                }
            }
            // Picks the liked or unliked icon. A null `item_relation` leaves the icon from the
            // previous bind.
            it.item_relation?.let {
                if (it.is_like) {
                    itemView.findViewById<ImageView>(R.id.iv_like)!!.setImageResource(R.drawable.icon_feed_liked)
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_like)!!.setImageResource(R.drawable.icon_feed_like)
                }

            }
            // Comment and share counts go through the same helpers that callers use after an
            // action, so both paths apply the same zero rule.
            it.stats?.let {
                setCommentCount(it.comment_count)
            }
            it.stats?.let {
                setShareCount(it.share_count)
            }
            it.comment_list?.let {
                if (it.isEmpty()) {
                    itemView.findViewById<LinearLayout>(R.id.comment_container)!!.setVisibility(View.GONE)
                } else {
                    itemView.findViewById<LinearLayout>(R.id.comment_container)!!.setVisibility(View.VISIBLE)
                    // Old preview rows are removed before new ones are added, so a reused view
                    // never piles up comments from earlier binds.
                    itemView.findViewById<LinearLayout>(R.id.recommend_comment_container)!!.removeAllViews()
                    // More than three comments: only the first two are shown
                    if (it.size > 3) {
                        for (comment in it.subList(0, 2)) {
                            itemView.findViewById<LinearLayout>(R.id.recommend_comment_container)!!.addView(
                                createCommentView(
                                    comment
                                )
                            )
                        }
                    } else {
                        for (comment in it) {
                            itemView.findViewById<LinearLayout>(R.id.recommend_comment_container)!!.addView(
                                createCommentView(
                                    comment
                                )
                            )
                        }
                    }
                }
            } ?: run {
                itemView.findViewById<LinearLayout>(R.id.comment_container)!!.setVisibility(View.GONE)
            }

            // This only ever sets the share row to visible.
            if (ShareServiceDelegate_Proxy.INSTANCE.isEntranceEnable) {
                itemView.findViewById<LinearLayout>(R.id.share_layout)!!.setVisibility(View.VISIBLE)
            }
        }

    }

    /**
     * Inflates one preview row without a parent, so the caller's `addView` decides its layout
     * params. A null `user_info`, `screen_name` or `text` leaves the row's text empty.
     */
    private fun createCommentView(comment: Comment): View {
        val v: View =
            LayoutInflater.from(itemView.context).inflate(R.layout.feed_item_recommend_comment, null, false)
        comment.user_info?.let {
            it.screen_name?.let { n ->
                comment.text?.let { t ->
                    val string = "$n:  $t"
                    // For name "Ann" and text "hi" the string is "Ann:  hi". The first span covers
                    // 0..4, "Ann:". The second starts at n.length+3 = 6 and covers "hi". The two
                    // spaces at 4 and 5 get no color span.
                    val ss = SpannableString(string)
                    ss.setSpan(ForegroundColorSpan(Color.parseColor("#333333")), 0, n.length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    ss.setSpan(ForegroundColorSpan(Color.parseColor("#929292")), n.length+3, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    v.findViewById<TextView>(R.id.comment)?.let {
                        it.setText(ss)
                        // Long comments are cut to two lines.
                        it.setMaxLines(2)
                    }
                }
            }
        }
        return v;
    }


    /**
     * Each listener reads `item` when clicked rather than when bound, so state changes made on the
     * item after binding decide which action runs. Every handler first calls
     * `fragment.hidePublishGuide()`.
     */
    override fun bindItem(item: FeedWrapper) {
        itemView.findViewById<LinearLayout>(R.id.user_info_container)!!.setOnClickListener {
            fragment.hidePublishGuide()
            presenter.openProfile(mFragment, itemView.context, item)
        }
        itemView.findViewById<FrameLayout>(R.id.fl_follow)!!.setOnClickListener {
            fragment.hidePublishGuide()
            // Chooses unfollow or follow from `is_following` at click time. A null author makes
            // the click do nothing.
            item.feedData?.item?.author?.let {
                if (it.is_following) {
                    presenter.unfollow(mFragment, item)
                } else {
                    presenter.follow(mFragment, item)
                }
            }
        }
        itemView.findViewById<LinearLayout>(R.id.like_layout)!!.setOnClickListener {
            fragment.hidePublishGuide()
            // With a null `item_relation` the like click does nothing.
            item.feedData?.item?.item_relation?.let {
                if (it.is_like) {
                    presenter.unlike(mFragment, itemView.context, item)
                } else {
                    presenter.like(mFragment, itemView.context, item)
                }
            }
        }
        itemView.findViewById<CustomDrawableSizeTextView>(R.id.topic)!!.setOnClickListener {
            fragment.hidePublishGuide()
            presenter.goToTopic(mFragment, itemView.context, item)
        }
        itemView.setOnClickListener {
            fragment.hidePublishGuide()
            presenter.openItemDetail(mFragment, itemView.context, item)
        }
        itemView.findViewById<LinearLayout>(R.id.comment_layout)!!.setOnClickListener {
            fragment.hidePublishGuide()
            presenter.openComment(mFragment, itemView.context, item)
        }
        // Taps on the preview comments open the detail with comments. Taps on the comment button
        // open `openComment`.
        itemView.findViewById<LinearLayout>(R.id.comment_container)!!.setOnClickListener {
            fragment.hidePublishGuide()
            presenter.openDetailWithComment(mFragment, itemView.context, item)
        }
        itemView.findViewById<LinearLayout>(R.id.share_layout)!!.setOnClickListener {
            fragment.hidePublishGuide()
            // Sharing is only attempted when the item carries a non-null `share`.
            item.feedData?.item?.share?.let {
                presenter.share(mFragment, itemView.context, item)
            }
        }
    }

    /**
     * Sets every style attribute explicitly: 18sp with no extra line spacing. Because of this, a
     * recycled view that last showed a description loses the description styling.
     */
    private fun setTitleText(title: String) {
        itemView.findViewById<TextView>(R.id.title)!!.apply {
            setVisibility(View.VISIBLE)
            val titleString = title
            setText(titleString)
            setTextColor(Color.parseColor("#333333"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            setLetterSpacing(0.01f)
            setLineSpacing(0f, 1f)
        }
    }

    /**
     * Description style is 16sp with 5dp of extra line spacing. The 5dp is converted to pixels
     * with the current display metrics before it is passed as the additive spacing.
     */
    private fun setDescriptionText(title: String) {
        itemView.findViewById<TextView>(R.id.title)!!.apply {
            setVisibility(View.VISIBLE)
            setText(title)
            setTextColor(Color.parseColor("#333333"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setLetterSpacing(0.01f)
            setLineSpacing(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5f,
                    itemView.context.resources.displayMetrics
                ), 1f
            )
        }

    }

    /**
     * Puts the follow button in its followed look: visible, the `followed` string, a muted color
     * and the followed background. This is the counterpart of `reportStayImpression`.
     */
    fun recordShowTime() {
        itemView.findViewById<FrameLayout>(R.id.fl_follow)!!.setVisibility(View.VISIBLE)
        itemView.findViewById<TextView>(R.id.follow)!!.setText(itemView.context.getString(R.string.followed))
        itemView.findViewById<TextView>(R.id.follow)!!.setTextColor(Color.parseColor("#929292"))
        itemView.findViewById<FrameLayout>(R.id.fl_follow)!!.background =
            itemView.context.getDrawable(R.drawable.bg_feed_followed)
    }

    /**
     * Shows the follow button with the `follow` string, a green color and the unfollowed
     * background. `bind` uses this for authors not yet followed.
     */
    fun reportStayImpression() {
        itemView.findViewById<FrameLayout>(R.id.fl_follow)!!.setVisibility(View.VISIBLE)
        itemView.findViewById<TextView>(R.id.follow)!!.setText(itemView.context.getString(R.string.follow))
        itemView.findViewById<TextView>(R.id.follow)!!.setTextColor(Color.parseColor("#00b570"))
        itemView.findViewById<FrameLayout>(R.id.fl_follow)!!.background =
            itemView.context.getDrawable(R.drawable.bg_feed_unfollowed)
    }

    fun hideFollowButton() {
        itemView.findViewById<FrameLayout>(R.id.fl_follow)!!.setVisibility(View.GONE)
    }

    /**
     * Plays the like animation over the icon, then sets the final liked icon. The counter is made
     * visible even when `likeCount` is 0, unlike in `showUnlikeState`.
     */
    fun showLikeState(likeCount: Long) {
        LottieLoader.playAnimation(
            itemView.findViewById<ImageView>(R.id.iv_like)!!,
            itemView.findViewById<LottieAnimationView>(R.id.animation_like)!!,
            "lottie/like.json"
        )
        itemView.findViewById<TickerView>(R.id.tv_like)!!.setVisibility(View.VISIBLE)
        itemView.findViewById<TickerView>(R.id.tv_like)!!.setText(CountFormatter.format(likeCount, true))
        itemView.findViewById<ImageView>(R.id.iv_like)!!.setImageResource(R.drawable.icon_feed_liked)
    }

    /**
     * A positive count is shown with the single-argument `CountFormatter.format`. Zero or less
     * hides the counter.
     */
    fun setCommentCount(commentCount: Long) {
        if (commentCount > 0) {
            itemView.findViewById<TextView>(R.id.tv_comment)!!.setVisibility(View.VISIBLE)
            itemView.findViewById<TextView>(R.id.tv_comment)!!.setText(CountFormatter.format(commentCount))
        } else {
            itemView.findViewById<TextView>(R.id.tv_comment)!!.setVisibility(View.GONE)
        }
    }

    /**
     * Plays the unlike animation and restores the plain icon. A count of 0 or less resets the
     * ticker text to "0" and hides it, matching the zero branch in `bind`.
     */
    fun showUnlikeState(likeCount: Long) {
        LottieLoader.playAnimation(
            itemView.findViewById<ImageView>(R.id.iv_like)!!,
            itemView.findViewById<LottieAnimationView>(R.id.animation_like)!!,
            "lottie/unlike.json"
        )
        itemView.findViewById<ImageView>(R.id.iv_like)!!.setImageResource(R.drawable.icon_feed_like)
        if (likeCount > 0) {
            itemView.findViewById<TickerView>(R.id.tv_like)!!.setVisibility(View.VISIBLE)
            itemView.findViewById<TickerView>(R.id.tv_like)!!.setText(CountFormatter.format(likeCount, true))
        } else {
            itemView.findViewById<TickerView>(R.id.tv_like)!!.setText("0")
            itemView.findViewById<TickerView>(R.id.tv_like)!!.setVisibility(View.GONE)
        }
    }

    /**
     * Same rule as `setCommentCount`, applied to the share counter.
     */
    fun setShareCount(shareCount: Long) {
        if (shareCount > 0) {
            itemView.findViewById<TextView>(R.id.tv_share)!!.setVisibility(View.VISIBLE)
            itemView.findViewById<TextView>(R.id.tv_share)!!.setText(CountFormatter.format(shareCount))
        } else {
            itemView.findViewById<TextView>(R.id.tv_share)!!.setVisibility(View.GONE)
        }
    }


}
