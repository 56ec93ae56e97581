/*
 * Binds one community post to a feed row and keeps that row in step with later like, comment,
 * follow and goods updates. bind() fills each section in turn, and every section is gated by
 * applyDisplayControl() on the cell's display_control bit mask. bindItem() attaches the click
 * listeners, which read the holder's current item when clicked and pass it to the
 * FeedActionHandler presenter. The public update methods (like and unlike animations, addComment,
 * updateGoodsItemState, updateAvatar) change the already-bound views in place without a full
 * rebind. Subclasses supply the text and the media part through getContentText() and
 * bindContent().
 */
package com.wellavio.android.life.basefeed.view

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bytedance.common.utility.DeviceUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.LottieLoader
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.CountFormatter
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.common.utils.TimeFormatter
import com.wellavio.android.common.widget.ClickToExpandTextView
import com.wellavio.android.common.widget.CustomDrawableSizeTextView
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations.FeedActionHandler
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.IMobLogFragment
import com.wellavio.android.life.basefeed.LikeItemAnimator
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.life.basefeed.util.FeedUtils
import com.wellavio.android.life.basefeed.widget.DeleteClickDialog
import com.wellavio.android.model.Comment
import logging.core.Logger2
import org.json.JSONObject

/**
 * Shared holder for community posts; concrete subclasses decide what the post body shows, while
 * this class owns the header, interaction bar, topic, goods cards and comment preview.
 */
abstract class BaseCommunityFeedViewHolder(
        fragment: BaseFeedFragment,
        presenter: FeedActionHandler,
        view: View

) : BaseFeedViewHolder(fragment, presenter, view) {
    /**
     * The constructor argument is exposed read-only; click handlers use it to call
     * hidePublishGuide() before every action.
     */
    var fragment: BaseFeedFragment = fragment
        private set
    private val TAG = "BaseCommunityFeedViewHolder"
    /**
     * Both alternative body layouts are inflated once per holder with a null parent, so bind() can
     * re-add whichever one the cell asks for without inflating again.
     */
    private var textImageLayout: View = RelativeLayout.inflate(fragment.context, R.layout.feed_community_feed_text_image, null)
    private var imageTextLayout: View = RelativeLayout.inflate(fragment.context, R.layout.feed_community_feed_image_text, null)

    /**
     * Returns the text for the expandable content view; null or empty hides that view on bind.
     */
    abstract fun getContentText(): String?
    abstract fun bindContent()

    /**
     * Runs the base bind first, then fills each section from feedData.community_cell; with no
     * community cell nothing below the base bind changes.
     */
    override fun bind(item: FeedWrapper, position: Int, total: Int) {
        super.bind(item, position, total)
        // Returning here leaves the row as the base class bound it, so a wrapper without a
        // community cell never reaches the section logic.
        val cell = this.item.feedData?.community_cell ?: return
        val flFixContent = itemView.findViewById<FrameLayout>(R.id.fl_content_placeholder)
        // Clearing the placeholder first is required: the two body layouts are reused across
        // binds, and a view that still has a parent cannot be added again.
        flFixContent?.removeAllViews()
        // 布局适配
        val picDown = cell.control_config?.is_pic_down
        // is_pic_down false selects the image-first layout; true or a missing value both fall back
        // to the text-first layout.
        if (picDown != null) {
            if (!picDown) {
                flFixContent?.addView(imageTextLayout)
            } else {
                flFixContent?.addView(textImageLayout)
            }
        } else {
            flFixContent?.addView(textImageLayout)
        }

        val vContent = itemView.findViewById<ClickToExpandTextView>(R.id.content)
        val flPlaceholder = itemView.findViewById<RelativeLayout>(R.id.fl_placeholder)

        // The expandable text is told its width up front as screen width minus 30dp, since it must
        // measure lines before layout to decide where to fold.
        vContent!!.setViewWidth(DeviceUtils.getScreenWidth(mFragment.context) - FeedUtils.dpToPx(30f))

        // Default fold hint shows the expand text with an arrow; when is_enter_detail is true the
        // hint is replaced by the whole-page text and the arrow is hidden, matching
        // ContentClickListener opening the detail page instead of expanding.
        val foldText = fragment.context!!.getString(R.string.click_expand_text)
        vContent!!.setEllipsisText(foldText)
        vContent!!.setShowArrow(true)
        cell.control_config?.is_enter_detail?.let {
            if (it) {
                val foldStr = fragment.context!!.getString(R.string.click_whole_page_text)
                vContent!!.setEllipsisText(foldStr)
                vContent!!.setShowArrow(false)
            }
        }

        // Installs ContentClickListener on the content view on every bind.
        recordShowTime()

        // Interaction bar block: when the LIKE bit is allowed the bar is shown and the
        // liked-avatar strip is prepared; when it is not, applyDisplayControl has already hidden
        // rl_interaction.
        if (applyDisplayControl(FeedDisplayControlCodes.LIKE, itemView.findViewById(R.id.rl_interaction))) {
            // 我赞我们
            itemView.findViewById<View>(R.id.rl_interaction)?.visibility = View.VISIBLE
            itemView.findViewById<RecyclerView>(R.id.like_avatar_list)?.let { rv ->
                if (rv.adapter == null) {
                    val context = mFragment.context
                    val layoutManager = LinearLayoutManager(context)
                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    // reverseLayout with stackFromEnd makes the horizontal strip fill from the
                    // end, which is the side addLikedUser and removeLikedUser then change.
                    layoutManager.reverseLayout = true
                    layoutManager.stackFromEnd = true
                    rv.layoutManager = layoutManager
                    val interpolator: Interpolator = DecelerateInterpolator()
                    val listItemAnimator = LikeItemAnimator(interpolator)
                    rv.itemAnimator = listItemAnimator
                    rv.addItemDecoration(RightSpacingDecoration(
                            0L, 0f, -6f, -6f, mFragment.context!!.resources.getColor(android.R.color.transparent)
                    ))
                    rv.isFocusableInTouchMode = false
                }
                // A fresh LikedUserAdapter is set on each bind so the strip never shows users from
                // the row's previous item.
                rv.adapter = LikedUserAdapter(mFragment, presenter, item)
                // 喜欢的列表
                val likedList = if (cell.community_liked_user_list.isNullOrEmpty()) null else cell.community_liked_user_list
                if (likedList != null && rv.adapter is LikedUserAdapter) {
                    (rv.adapter as LikedUserAdapter).setLikedUsers(likedList)
                } else if (rv.adapter is LikedUserAdapter) {
                    (rv.adapter as LikedUserAdapter).setLikedUsers(ArrayList())
                }
            }
        }
        // Header, time, menu, like state, body text and goods cards all depend on community_item;
        // without it those sections keep whatever state the views already had.
        val communityItem = cell.community_item
        if (communityItem != null) {
            // 作者信息
            val author = communityItem.author
            author?.run {
                if (applyDisplayControl(FeedDisplayControlCodes.USER_INFO, itemView.findViewById(R.id.avatar), itemView.findViewById(R.id.name))) {
                    // 头像，昵称
                    itemView.findViewById<View>(R.id.avatar)?.visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.name)?.visibility = View.VISIBLE
                    itemView.findViewById<SimpleDraweeView>(R.id.avatar)?.let {
                        avatar?.apply {
                            ImageLoader.load(it, ImageUrlUtils.resizeImageUrls(this, it.width, it.height))
                        }
                    }
                    itemView.findViewById<TextView>(R.id.name)?.let {
                        screen_name?.apply {
                            it.text = this
                        }
                    }
                }
                // 关注
                if (applyDisplayControl(FeedDisplayControlCodes.USER_DETAIL_INFO, itemView.findViewById(R.id.tv_follow))) {
                    // Follow button: hidden when already following, otherwise drawn in the
                    // unfollowed style; the self check below runs after and hides it for the
                    // current user's own posts in either case.
                    if (this.is_following == true) {
                        itemView.findViewById<TextView>(R.id.tv_follow)!!.visibility = View.GONE
                    } else {
                        showUnfollowed()
                    }

                    if (PersonService_Proxy.INSTANCHE.getMyUserId() == this.id) {
                        itemView.findViewById<TextView>(R.id.tv_follow)!!.visibility = View.GONE
                    }
                }
            }


            // Creation time is formatted relative to now by TimeFormatter and shown only when the
            // TIME bit is allowed.
            if (applyDisplayControl(FeedDisplayControlCodes.TIME, itemView.findViewById(R.id.time))) {
                // 作者发表时间
                itemView.findViewById<TextView>(R.id.time)?.apply {
                    visibility = View.VISIBLE
                    text = TimeFormatter.formatRelativeTime(communityItem.create_time)
                }
            }
            // 操作菜单
            if (applyDisplayControl(FeedDisplayControlCodes.DELETE_DIALOG, itemView.findViewById(R.id.iv_more_action))) {
                // Each bind installs a new ActionMenuClickListener holding this bind's item, so
                // the menu always acts on the post currently shown.
                itemView.findViewById<ImageView>(R.id.iv_more_action)!!.visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.iv_more_action)!!.setOnClickListener(ActionMenuClickListener(item))
            }
            if (applyDisplayControl(FeedDisplayControlCodes.LIKE, itemView.findViewById(R.id.rl_interaction))) {
                // 点赞状态
                val isDiggLeft = cell.control_config?.is_digg_left
                // is_digg_left decides the like placement: only an explicit false shows the
                // right-hand like row and hides the left like button and avatar strip; true or
                // missing keeps the left-hand layout.
                itemView.findViewById<FrameLayout>(R.id.fl_like)!!.visibility = if (isDiggLeft != null && !isDiggLeft) View.GONE else View.VISIBLE
                itemView.findViewById<RecyclerView>(R.id.like_avatar_list)!!.visibility = if (isDiggLeft != null && !isDiggLeft) View.GONE else View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.ll_like_right)!!.visibility = if (isDiggLeft != null && !isDiggLeft) View.VISIBLE else View.GONE
                // Both like icons are set even though only one side is visible, so switching side
                // on a later bind never shows a stale icon.
                communityItem.item_relation?.let {
                    if (it.is_like) {
                        itemView.findViewById<ImageView>(R.id.iv_like)!!.setImageResource(R.drawable.community_feed_liked)
                        itemView.findViewById<ImageView>(R.id.iv_like_right)!!.setImageResource(R.drawable.community_feed_liked)
                    } else {
                        itemView.findViewById<ImageView>(R.id.iv_like)!!.setImageResource(R.drawable.community_feed_like)
                        itemView.findViewById<ImageView>(R.id.iv_like_right)!!.setImageResource(R.drawable.community_feed_like)
                    }
                }
                // 点赞数
                communityItem.stats?.let { stats ->
                    updateLikeCount(stats.like_count)

                    // A zero comment count hides the comment counter; any other value is shown
                    // through CountFormatter.
                    if (stats.comment_count == 0L) {
                        itemView.findViewById<TextView>(R.id.tv_comment)?.visibility = View.GONE
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_comment)?.apply {
                            visibility = View.VISIBLE
                            text = CountFormatter.format(stats.comment_count)
                        }
                    }
                }
            }
            // TITLE gates both the text and the media: when the bit is off, applyDisplayControl
            // hides the content view and placeholder, and bindContent() is not called.
            if (applyDisplayControl(FeedDisplayControlCodes.TITLE, vContent, flPlaceholder)) {
                // 文字内容
                flPlaceholder?.visibility = View.VISIBLE
                val contentText = getContentText()
                if (!contentText.isNullOrEmpty()) {
                    vContent!!.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    vContent!!.visibility = View.VISIBLE

                    // The essence mark needs the ESSENCE bit and a level exactly equal to 50;
                    // applyDisplayControl is called here with no views, so it only reports the bit
                    // and hides nothing.
                    vContent!!.setEssense(applyDisplayControl(FeedDisplayControlCodes.ESSENCE) && communityItem.level != null && communityItem.level == 50L)
                    vContent!!.text = contentText
                } else {
                    // Clearing the text as well as hiding it keeps a reused row from carrying the
                    // previous post's text into a later measurement.
                    vContent!!.text = ""
                    vContent!!.visibility = View.GONE
                }
                // 图文内容
                bindContent()
            }
            // Goods cards block: the list is shown only when the SKU bit is allowed and goods_list
            // is non-empty; otherwise rv_favour is hidden.
            if (applyDisplayControl(FeedDisplayControlCodes.SKU, itemView.findViewById(R.id.rv_favour))) {
                // SKU
                val cardList = if (communityItem.goods_list.isNullOrEmpty()) null else communityItem.goods_list
                val rvFavour = itemView.findViewById<RecyclerView>(R.id.rv_favour)
                if (cardList != null && rvFavour != null) {
                    // Like the avatar strip, layout manager, decoration and adapter are created
                    // only on first use; later binds reuse the adapter and just swap its feed item
                    // and cards.
                    if (rvFavour.adapter == null) {
                        val context = rvFavour.context
                        rvFavour.layoutManager = LinearLayoutManager(context).apply {
                            orientation = LinearLayoutManager.HORIZONTAL
                        }
                        rvFavour.addItemDecoration(LeftSpacingDecoration(
                                0L, 0f, 12f, 12f, mFragment.context!!.resources.getColor(android.R.color.transparent)
                        ))
                        rvFavour.isFocusableInTouchMode = false
                        rvFavour.adapter = FavourCardWithActionAdapter(mFragment, presenter, this.item)
                    }
                    rvFavour.visibility = View.VISIBLE
                    if (rvFavour.adapter is FavourCardWithActionAdapter) {
                        (rvFavour.adapter as FavourCardWithActionAdapter).apply {
                            setFeedViewItem(this@BaseCommunityFeedViewHolder.item)
                            setItems(cardList)
                        }
                    } else {
                        itemView.findViewById<RecyclerView>(R.id.rv_favour)!!.visibility = View.GONE
                    }
                } else {
                    itemView.findViewById<RecyclerView>(R.id.rv_favour)!!.visibility = View.GONE
                }
            }
        }

        // Only the first topic is displayed, formatted through the feed_topic_format string; an
        // empty or missing topic list hides the topic view.
        if (applyDisplayControl(FeedDisplayControlCodes.TOPIC, itemView.findViewById(R.id.tv_topic))) {
            // 话题
            val topicList = if (cell.community_item?.topic_list.isNullOrEmpty()) null else cell.community_item?.topic_list
            val topic = topicList?.firstOrNull()
            if (topic != null) {
                itemView.findViewById<CustomDrawableSizeTextView>(R.id.tv_topic)?.let {
                    it.text = String.format(mFragment.context!!.getString(R.string.feed_topic_format), topic.title)
                }
                itemView.findViewById<CustomDrawableSizeTextView>(R.id.tv_topic)?.visibility = View.VISIBLE
            } else {
                itemView.findViewById<CustomDrawableSizeTextView>(R.id.tv_topic)?.visibility = View.GONE

            }
        }

        // 用户评论
        if (applyDisplayControl(FeedDisplayControlCodes.COMMENT, itemView.findViewById(R.id.tv_comment_count), itemView.findViewById(R.id.ll_comment_container))) {
            // Comment preview: an empty list is treated as no list, which hides both the count
            // line and the container.
            val commentList = if (cell.community_comment_list.isNullOrEmpty()) null else cell.community_comment_list
            commentList?.apply {
                itemView.findViewById<TextView>(R.id.tv_comment_count)?.apply {
                    visibility = View.VISIBLE
                    // The count line uses the item's stats comment_count, falling back to 0 when
                    // stats are missing, so it can differ from the number of preview rows.
                    text = String.format(mFragment.context!!.getString(R.string.feed_comment_count),
                            cell.community_item?.stats?.comment_count ?: 0)
                }
            }

            val commentContainer = itemView.findViewById<LinearLayout>(R.id.ll_comment_container)
            if (commentList != null && commentContainer != null) {
                commentContainer.apply {
                    visibility = View.VISIBLE
                    // Removing the old rows matters because the container is reused across binds
                    // and addComment also inserts rows into it.
                    removeAllViews()
                }
                // At most two comments are previewed; with five comments only the first two are
                // added, with one or two all are added.
                if (commentList.size > 2) {
                    for (item in commentList.subList(0, 2)) {
                        commentContainer.addView(createCommentView(item))
                    }
                } else {
                    for (item in commentList) {
                        commentContainer.addView(createCommentView(item))
                    }
                }
            } else {
                commentContainer?.visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_comment_count)?.visibility = View.GONE
            }
        }
        // Refreshes the comment-input avatar and the liked strip last, after all sections above
        // are bound.
        updateAvatar()
    }

    /**
     * Attaches click listeners; each one calls hidePublishGuide() first and then reads the
     * holder's item at click time, so the handlers stay correct after the holder is rebound.
     */
    override fun bindItem(item: FeedWrapper) {
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragment.hidePublishGuide()
                presenter.openItemDetail(mFragment, mFragment.context!!, this@BaseCommunityFeedViewHolder.item)
            }
        })

        itemView.findViewById<View>(R.id.header)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragment.hidePublishGuide()
                presenter.openProfile(mFragment, mFragment.context!!, this@BaseCommunityFeedViewHolder.item)
            }
        })

        // The follow button toggles: a following author triggers unfollow, anything else (false or
        // null) triggers follow; a post without an author does nothing.
        itemView.findViewById<TextView>(R.id.tv_follow)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragment.hidePublishGuide()
                val author = this@BaseCommunityFeedViewHolder.item.feedData?.community_cell?.community_item?.author ?: return
                if (author.is_following == true) {
                    presenter.unfollow(mFragment, this@BaseCommunityFeedViewHolder.item)
                } else {
                    presenter.follow(mFragment, this@BaseCommunityFeedViewHolder.item)
                }
            }
        })

        // Topic clicks are ignored when the item has no topics, even if the topic view is visible.
        itemView.findViewById<CustomDrawableSizeTextView>(R.id.tv_topic)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragment.hidePublishGuide()
                val itemInfo = this@BaseCommunityFeedViewHolder.item.feedData?.community_cell?.community_item ?: return
                val topicList = if (itemInfo.topic_list.isNullOrEmpty()) null else itemInfo.topic_list
                if (topicList != null) {
                    presenter.goToTopic(mFragment, mFragment.context!!, this@BaseCommunityFeedViewHolder.item)
                }
            }
        })

        // Clicking the comment-input row is passed to presenter.logItemShow with the community
        // item.
        itemView.findViewById<LinearLayout>(R.id.ll_comment)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragment.hidePublishGuide()
                val itemInfo = item.feedData?.community_cell?.community_item ?: return
                presenter.logItemShow(mFragment, itemInfo)
            }
        })
        // The left and right like buttons share the same logic: is_like decides between unlike and
        // like, and a missing item_relation makes the click do nothing.
        itemView.findViewById<FrameLayout>(R.id.fl_like)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragment.hidePublishGuide()
                val communityItem = this@BaseCommunityFeedViewHolder.item.feedData?.community_cell?.community_item ?: return
                communityItem.item_relation?.let {
                    if (it.is_like) {
                        presenter.unlike(mFragment, mFragment.context!!, this@BaseCommunityFeedViewHolder.item)
                    } else {
                        presenter.like(mFragment, mFragment.context!!, this@BaseCommunityFeedViewHolder.item)
                    }
                }
            }
        })
        itemView.findViewById<FrameLayout>(R.id.fl_like_right)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragment.hidePublishGuide()
                val communityItem = this@BaseCommunityFeedViewHolder.item.feedData?.community_cell?.community_item ?: return
                communityItem.item_relation?.let {
                    if (it.is_like) {
                        presenter.unlike(mFragment, mFragment.context!!, this@BaseCommunityFeedViewHolder.item)
                    } else {
                        presenter.like(mFragment, mFragment.context!!, this@BaseCommunityFeedViewHolder.item)
                    }
                }
            }
        })
        itemView.findViewById<ImageView>(R.id.iv_share)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragment.hidePublishGuide()
                presenter.share(mFragment, mFragment.context!!, this@BaseCommunityFeedViewHolder.item)
            }
        })
        // The comment icon and comment counter open the detail page with the keyboard up and the
        // comment list not shown; the count line and preview container below open it with the
        // comment list shown.
        itemView.findViewById<ImageView>(R.id.iv_comment)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragment.hidePublishGuide()
                presenter.openItemDetail(mFragment, mFragment.context!!, this@BaseCommunityFeedViewHolder.item, showInputMethod = true, showCommentList = false)
            }
        })

        itemView.findViewById<TextView>(R.id.tv_comment)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragment.hidePublishGuide()
                presenter.openItemDetail(mFragment, mFragment.context!!, this@BaseCommunityFeedViewHolder.item, showInputMethod = true, showCommentList = false)
            }
        })

        itemView.findViewById<TextView>(R.id.tv_comment_count)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragment.hidePublishGuide()
                presenter.openItemDetail(mFragment, mFragment.context!!, this@BaseCommunityFeedViewHolder.item, showInputMethod = true, showCommentList = true)
            }
        })
        itemView.findViewById<LinearLayout>(R.id.ll_comment_container)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                fragment.hidePublishGuide()
                presenter.openItemDetail(mFragment, mFragment.context!!, this@BaseCommunityFeedViewHolder.item, showInputMethod = true, showCommentList = true)
            }
        })
    }

    /**
     * Switches the follow button to its followed look: visible, followed text, fixed text colour
     * and the followed background.
     */
    fun reportStayImpression() {
        itemView.findViewById<TextView>(R.id.tv_follow)?.visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_follow)?.text = itemView.context.getString(R.string.followed)
        itemView.findViewById<TextView>(R.id.tv_follow)?.setTextColor(Color.parseColor("#929292"))
        itemView.findViewById<TextView>(R.id.tv_follow)?.background = itemView.context.getDrawable(R.drawable.bg_feed_followed)
    }

    /**
     * Counterpart of reportStayImpression: shows the button with follow text, the unfollowed
     * colour and background.
     */
    fun showUnfollowed() {
        itemView.findViewById<TextView>(R.id.tv_follow)?.visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.tv_follow)?.text = itemView.context.getString(R.string.follow)
        itemView.findViewById<TextView>(R.id.tv_follow)?.setTextColor(Color.parseColor("#00b570"))
        itemView.findViewById<TextView>(R.id.tv_follow)?.background = itemView.context.getDrawable(R.drawable.bg_feed_unfollowed)
    }

    /**
     * Refreshes the goods cards whose item_id equals itemId by notifying their positions with the
     * payload, which lets the adapter do a partial rebind; nothing happens when the card list is
     * hidden or uses a different adapter.
     */
    fun updateGoodsItemState(itemId: String, payload: Int) {
        val rvFavour = itemView.findViewById<RecyclerView>(R.id.rv_favour)
        if (rvFavour?.visibility == View.VISIBLE) {
            val adapter = rvFavour.adapter
            if (adapter is FavourCardWithActionAdapter) {
                // Every matching index is notified, so duplicate ids in the list each get the
                // payload.
                adapter.getItems().forEachIndexed { index, card ->
                    if (itemId == card.item_id) {
                        rvFavour.adapter?.notifyItemChanged(index, payload)
                    }
                }
            }
        }
    }

    /**
     * 显示点赞
     */
    fun showLikeAnimation() {

        // The animation plays on whichever side bind() made visible: the right-hand views only
        // when is_digg_left is explicitly false.
        var likeImage = itemView.findViewById<LottieAnimationView>(R.id.animation_like)
        var likeIcon = itemView.findViewById<ImageView>(R.id.iv_like)
        val isDiggLeft = item.feedData?.community_cell?.control_config?.is_digg_left
        if (isDiggLeft != null && !isDiggLeft) {
            likeImage = itemView.findViewById<LottieAnimationView>(R.id.animation_like_right)
            likeIcon = itemView.findViewById<ImageView>(R.id.iv_like_right)
        }

        // After the animation starts, both icons are set to liked, the current user's avatar is
        // added to the strip and the count is redrawn.
        LottieLoader.playAnimation(likeIcon!!, likeImage!!, "lottie/like.json")
        itemView.findViewById<ImageView>(R.id.iv_like)?.setImageResource(R.drawable.community_feed_liked)
        itemView.findViewById<ImageView>(R.id.iv_like_right)!!.setImageResource(R.drawable.community_feed_liked)
        addSelfLikeAvatar()
        showLikeCount()
    }

    /**
     * 取消点赞
     */
    fun showUnlikeAnimation() {

        // Mirror of showLikeAnimation with the unlike animation, unliked icons and removal of the
        // current user's avatar.
        var unlikeImage = itemView.findViewById<LottieAnimationView>(R.id.animation_like)
        var unlikeIcon = itemView.findViewById<ImageView>(R.id.iv_like)
        val isDiggLeft = item.feedData?.community_cell?.control_config?.is_digg_left
        if (isDiggLeft != null && !isDiggLeft) {
            unlikeImage = itemView.findViewById<LottieAnimationView>(R.id.animation_like_right)
            unlikeIcon = itemView.findViewById<ImageView>(R.id.iv_like_right)
        }

        LottieLoader.playAnimation(unlikeIcon!!, unlikeImage!!, "lottie/unlike.json")
        itemView.findViewById<ImageView>(R.id.iv_like)?.setImageResource(R.drawable.community_feed_like)
        itemView.findViewById<ImageView>(R.id.iv_like_right)!!.setImageResource(R.drawable.community_feed_like)
        removeSelfLikeAvatar()
        showUnlikeCount()
    }

    /**
     * Shows the comment-input row when COMMENT_INPUT is allowed, redraws the liked-avatar strip
     * and puts the current user's avatar beside the input.
     */
    fun updateAvatar() {

        if (applyDisplayControl(FeedDisplayControlCodes.COMMENT_INPUT, itemView.findViewById(R.id.ll_comment))) {

            Logger2.forTag(TAG).debug("updateAvatar() called")
            itemView.findViewById<View>(R.id.ll_comment)?.visibility = View.VISIBLE

            val rv = itemView.findViewById<RecyclerView>(R.id.like_avatar_list)
            (rv?.adapter as? LikedUserAdapter)?.apply {
                // A full dataset refresh is used here so avatar or count changes made through the
                // adapter are redrawn.
                notifyDataSetChanged()
            }

            // 评论头像
            val currentUser = PersonService_Proxy.INSTANCHE.mySelf()

            if (currentUser != null) {
                val avatar = itemView.findViewById<SimpleDraweeView>(R.id.comment_avatar)
                ImageLoader.load(avatar, ImageUrlUtils.resizeImageUrls(currentUser.avatar, 0, 0))
            } else {
                val avatar = itemView.findViewById<SimpleDraweeView>(R.id.comment_avatar)
                avatar!!.setImageURI(Uri.parse("res://" + itemView.context.getPackageName() + "/" + R.drawable.ic_default_avatar))
            }
        }
    }

    /**
     * Adds the current user to the liked strip; does nothing if the strip, the lite user or a
     * LikedUserAdapter is missing.
     */
    private fun addSelfLikeAvatar() {

        itemView.findViewById<RecyclerView>(R.id.like_avatar_list)?.let {
            val user = PersonService_Proxy.INSTANCHE.mySelfLite() ?: return
            if (it.adapter is LikedUserAdapter) {
                (it.adapter as LikedUserAdapter).addLikedUser(user)
            }
        }
    }

    /**
     * Removes the current user from the liked strip under the same conditions as
     * addSelfLikeAvatar.
     */
    private fun removeSelfLikeAvatar() {

        itemView.findViewById<RecyclerView>(R.id.like_avatar_list)?.let {
            val user = PersonService_Proxy.INSTANCHE.mySelfLite() ?: return
            if (it.adapter is LikedUserAdapter) {
                (it.adapter as LikedUserAdapter).removeLikedUser(user)
            }
        }
    }

    /**
     * The argument is passed to the avatar adapter, while the right-hand like text is read from
     * the item's stats; a zero count hides that text, any other count is shown via CountFormatter.
     */
    private fun updateLikeCount(likeCount: Long) {

        itemView.findViewById<RecyclerView>(R.id.like_avatar_list)?.let {
            (it.adapter as? LikedUserAdapter)?.apply {
                setLikedCount(likeCount)
            }
        }

        // When the item has no stats the right-hand text is left as it was.
        item.feedData?.community_cell?.community_item?.stats?.let {
            if (it.like_count == 0L) {
                itemView.findViewById<TextView>(R.id.tv_like_right)?.visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tv_like_right)?.apply {
                    visibility = View.VISIBLE
                    text = CountFormatter.format(it.like_count)
                }
            }
        }
    }

    /**
     * Uses the stored like_count when stats exist; with no stats the count falls back to 1.
     */
    private fun showLikeCount() {
        item.feedData?.community_cell?.community_item?.stats?.let {
            updateLikeCount(it.like_count)
        } ?: updateLikeCount(1L)
    }

    /**
     * Same as showLikeCount but falls back to 0 when the item has no stats.
     */
    private fun showUnlikeCount() {
        item.feedData?.community_cell?.community_item?.stats?.let {
            updateLikeCount(it.like_count)
        } ?: updateLikeCount(0L)
    }

    /**
     * Adds a just-posted comment to the top of the preview and redraws both comment counters from
     * the item's stats, then records a comment event.
     */
    fun addComment(comment: Comment) {
        itemView.findViewById<LinearLayout>(R.id.ll_comment_container)?.let {
            it.visibility = View.VISIBLE
            // Inserting at index 0 puts the newest comment first; the container is made visible in
            // case the bind hid it for an empty list.
            it.addView(createCommentView(comment), 0)
        }
        // update comment count
        item.feedData?.community_cell?.community_item?.stats?.apply {
            // The counters read stats.comment_count as it is now; with a count of 0 both are
            // hidden, otherwise tv_comment gets the short format and tv_comment_count the full
            // string.
            if (comment_count == 0L) {
                itemView.findViewById<TextView>(R.id.tv_comment)?.visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_comment_count)?.visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tv_comment)?.apply {
                    visibility = View.VISIBLE
                    text = CountFormatter.format(comment_count)
                }
                itemView.findViewById<TextView>(R.id.tv_comment_count)?.apply {
                    visibility = View.VISIBLE
                    text = String.format(mFragment.context!!.getString(R.string.feed_comment_count),
                        comment_count)
                }
            }
        }
        // 发送评论埋点
        logCommentEvent(comment)
    }

    /**
     * Builds one preview row as "name:  text" with separate colours for the name part and the
     * comment part.
     */
    private fun createCommentView(comment: Comment): View {
        val view = LayoutInflater.from(itemView.context).inflate(R.layout.feed_item_recommend_comment, null, false)
        // A comment lacking a user name or text yields the inflated row with no text set.
        val screenName = comment.user_info?.screen_name ?: return view
        val content = comment.text ?: return view
        // For screenName "ab" and content "hi", text is "ab:  hi" of length 7; the first span
        // covers 0 to 3 ("ab:") and the second 5 to 7 ("hi"), skipping the two spaces.
        val text = "$screenName:  $content"
        val spannableString = SpannableString(text)
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#333333")), 0, screenName.length + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#929292")), screenName.length + 3, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.findViewById<TextView>(R.id.comment)?.apply {
            this.text = spannableString
            // Each row is capped at four lines with 4sp of extra line spacing, converted to pixels
            // through the fragment's display metrics.
            maxLines = 4
            setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4f, mFragment.context!!.resources.displayMetrics), 1f)
        }
        return view
    }


    /**
     * Opens the more-actions dialog for the item captured when the listener was created in bind().
     */
    protected inner class ActionMenuClickListener(private val mItem: FeedWrapper) : View.OnClickListener {
        private var popupMenu: DeleteClickDialog? = null

        /**
         * A new dialog is created on every click and stored so the menu item handler can dismiss
         * it.
         */
        override fun onClick(v: View) {
            val location = IntArray(2)
            v.getLocationOnScreen(location)
            val viewWidth = v.measuredWidth
            val viewHeight = v.measuredHeight
            popupMenu = DeleteClickDialog(fragment.activity as Activity)
            popupMenu?.apply {
                setClickListener(menuItemClickListener)
                // The dialog is placed one view-width left of the anchor's screen x and just below
                // its bottom edge, using the measured size of the clicked view.
                showAt(location[0] - viewWidth, location[1] + viewHeight)
            }
        }

        /**
         * Dismisses the dialog, then sends the item_id to presenter.onUserChanged and logs the
         * item; the cast requires the fragment to implement IMobLogFragment, otherwise it throws
         * ClassCastException.
         */
        private val menuItemClickListener = View.OnClickListener {
            popupMenu?.dismiss()
            mItem.feedData?.community_cell?.community_item?.apply {
                presenter.onUserChanged(item_id)
                (mFragment as IMobLogFragment).logItemEvent(this)
            }
        }
    }

    /**
     * Returns whether the feature bit tag is allowed by the cell's display_control and hides the
     * given views when it is not. A null or 0 mask allows everything. Otherwise all bits of tag
     * must be set: with mask 6 and tag 2, 6 and 2 is 2, so it passes; with tag 8, 6 and 8 is 0, so
     * it fails and the views go GONE.
     */
    private fun applyDisplayControl(tag: Long, vararg views: View?): Boolean {
        // 处理display_control逻辑
        var hasControl = true
        item.feedData?.community_cell?.apply {
            display_control?.let {
                if (it != 0L && (it and tag) != tag) {
                    hasControl = false
                }
            }
        }
        // Views are only ever hidden here; showing them on success is left to each caller.
        if (!hasControl) {
            views.forEach {
                it?.visibility = View.GONE
            }
        }
        return hasControl
    }

    /**
     * Sets a new ContentClickListener on the content view; bind() calls it each time.
     */
    fun recordShowTime() {
        itemView.findViewById<View>(R.id.content)?.setOnClickListener(ContentClickListener())
    }

    /**
     * Content tap behaviour: with is_enter_detail true it opens the detail page; otherwise the
     * first tap on folded text expands it and later taps open the detail page.
     */
    private inner class ContentClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.hidePublishGuide()
            // Taps on anything but a ClickToExpandTextView are ignored.
            val textView = v as? ClickToExpandTextView ?: return
            item.feedData?.community_cell?.control_config?.is_enter_detail?.let {
                if (it) {
                    presenter.openItemDetail(mFragment, mFragment.context!!, item)
                    logItemClick()
                    return
                }
            }
            // Expanding is chosen only while the text is folded; once expanded, control falls
            // through to opening the detail page.
            if (textView.isFolded()) {
                textView.expand {
                    // Once the expand callback runs, the video controller's onStart and onStop are
                    // posted to the view's message queue, so they run after the current pass
                    // rather than inside the expand callback.
                    textView.post {
                        mFragment.getVideoController()?.apply {
                            onStart()
                            onStop()
                        }
                    }
                }

                // After expanding, the topic view is shown again when TOPIC is allowed and the
                // first topic entry is non-null.
                if (applyDisplayControl(FeedDisplayControlCodes.TOPIC, itemView.findViewById(R.id.tv_topic))) {
                    item.feedData?.community_cell?.community_item?.apply {
                        val topicList = if (topic_list.isNullOrEmpty()) null else topic_list
                        if (topicList != null && topicList[0] != null) {
                            itemView.findViewById<CustomDrawableSizeTextView>(R.id.tv_topic)?.visibility = View.VISIBLE
                        }
                    }
                }
                // 展开效果埋点
                logItemClick()
                return
            }
            // Reached only when is_enter_detail is not true and the text is already expanded.
            presenter.openItemDetail(mFragment, mFragment.context!!, item)
        }


    }

    /**
     * Sends an item_comment event built from the comment, the item, its first topic, the author
     * and the page data; any exception while building or sending is caught and logged so the UI
     * path continues.
     */
    private fun logCommentEvent(comment: Comment) {
        try {
            val logBuilder = EventTracker.getAppLogger()
            val jsonObj = JSONObject()
            val source: String = LogDataCache.getSource()
            jsonObj.put("scene_name", source)
            // log_pb is added only when present and non-empty.
            if (item.feedData?.log_pb?.isNotEmpty() == true) {
                jsonObj.put("log_pb", item.feedData?.log_pb)
            }
            jsonObj.put("comment_type", "comment_normal")
            jsonObj.put("comment_id", comment.id)
            jsonObj.put("comment", comment.text)

            item.feedData?.community_cell?.community_item?.apply {

                // item_type 1 is sent as note and 2 as video; any other value leaves the key out.
                when (item_type.toInt()) {
                    1 -> jsonObj.put("item_type", "note")
                    2 -> jsonObj.put("item_type", "video")
                }

                // Only the first topic is reported, and only when that entry is non-null.
                val topicList = if (topic_list.isNullOrEmpty()) null else topic_list
                if (topicList != null) {
                    topicList[0]?.let {
                        jsonObj.put("topic_id", it.id)
                        jsonObj.put("topic_name", it.title)
                    }
                }
                jsonObj.put("item_id", item_id)
                author?.let {
                    jsonObj.put("author_id", it.id)
                }
                jsonObj.put("comment_status", "success")

                // Page fields come from LogDataCache for this fragment and are left out when it
                // has no data.
                LogDataCache.getLogData(mFragment)?.let {
                    jsonObj.put("page", it.page)
                    jsonObj.put("page_type", it.page_type)
                    jsonObj.put("from_page", it.from_page)
                    jsonObj.put("from_page_type", it.from_page_type)
                }

                jsonObj.put("item_level", level)
            }

            logBuilder.logEvent("item_comment", jsonObj)
        } catch (e: Exception) {
            // Failures are logged under a fixed tag and do not propagate to the click or comment
            // flow.
            Logger2.forTag("CommunityFeedViewHolder").error(e)
        }
    }

    /**
     * Sends an item_click event with the same scene, log_pb, page, item, author and first-topic
     * fields as the comment event, without the comment fields; errors are caught and logged.
     */
    private fun logItemClick() {
        try {
            val logBuilder = EventTracker.getAppLogger()
            val jsonObj = JSONObject()
            val source: String = LogDataCache.getSource()
            jsonObj.put("scene_name", source)

            if (item.feedData?.log_pb?.isNotEmpty() == true) {
                jsonObj.put("log_pb", item.feedData?.log_pb)
            }

            LogDataCache.getLogData(mFragment)?.let {
                jsonObj.put("page", it.page)
                jsonObj.put("page_type", it.page_type)
                jsonObj.put("from_page", it.from_page)
                jsonObj.put("from_page_type", it.from_page_type)
            }

            item.feedData?.community_cell?.community_item?.let {
                jsonObj.put("item_id", it.item_id)
                // Same mapping as in logCommentEvent: 1 is note, 2 is video, other values are not
                // written.
                when (it.item_type.toInt()) {
                    1 -> jsonObj.put("item_type", "note")
                    2 -> jsonObj.put("item_type", "video")
                }
                jsonObj.put("item_level", it.level)
            }
            item.feedData?.community_cell?.community_item?.author?.apply {
                jsonObj.put("author_id", id)
            }

            // An empty topic list is treated as missing; otherwise the first entry, if non-null,
            // supplies topic_id and topic_name.
            val topicList = if (item.feedData?.community_cell?.community_item?.topic_list.isNullOrEmpty()) null else item.feedData?.community_cell?.community_item?.topic_list
            if (topicList != null) {
                topicList[0]?.let {
                    jsonObj.put("topic_id", it.id)
                    jsonObj.put("topic_name", it.title)
                }
            }
            logBuilder.logEvent("item_click", jsonObj)
        } catch (e: Exception) {
            Logger2.forTag("CommunityFeedViewHolder").error(e)
        }
    }

    companion object {
        /**
         * Maps each display-control bit to a short label describing the part of the row that bit
         * governs.
         */
        private val featureDescriptions = HashMap<Long, String>().apply {
            put(FeedDisplayControlCodes.USER_INFO, "作者头像昵称")
            put(FeedDisplayControlCodes.USER_DETAIL_INFO, "关注按钮")
            put(FeedDisplayControlCodes.TIME, "展示时间")
            put(FeedDisplayControlCodes.TITLE, "展示图片和文字")
            put(FeedDisplayControlCodes.LIKE, "互动栏")
            put(FeedDisplayControlCodes.TOPIC, "话题栏")
            put(FeedDisplayControlCodes.SKU, "sku poi卡片")
            put(FeedDisplayControlCodes.COMMENT, "评论内容")
            put(FeedDisplayControlCodes.COMMENT_INPUT, "评论一下输入框")
            put(FeedDisplayControlCodes.ESSENCE, "精选标志")
            put(FeedDisplayControlCodes.DELETE_DIALOG, "取消收藏按钮，隐藏在三个点里面")
        }
    }
}
