/*
 * Builds and drives the collapsible header of the topic detail screen. init inflates the header
 * layout from a ViewStub, looks up views in both the header and the activity, sizes the cover
 * image and toolbar backgrounds, and wires the click listener. bindDetail then fills those views
 * from a TopicDetail, tints the cover overlays and can lay out a pinned announcement card, which
 * sets collapseOffset. The listener from getOffsetListener reads headerHeight and collapseOffset
 * on every app bar scroll to fade the cover texts, the toolbar title and the toolbar backgrounds.
 * init must run first, because activity is force-unwrapped elsewhere and every view stays null
 * until it runs.
 */
package com.wellavio.android.module.topic.view.TopicDetail

import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.bytedance.common.utility.k
import com.bytedance.frameworks.baselib.network.http.util.g
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.LoginService_Proxy
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.auto.SchemaService_Proxy
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.dialog.AlertDialogBuilder
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ColorParser
import com.wellavio.android.common.utils.CountFormatter
import com.wellavio.android.common.widget.PullZoomSmartRefreshLayout
import android.support.v7.widget.CardView
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.model.TopicDetail
import com.wellavio.android.module_topic.R

import kotlin.math.max
import kotlin.math.min

/**
 * Holds references to views from two places: views inside the inflated header, and views such as
 * the toolbar title, top follow button and toolbar backgrounds that are looked up on the activity
 * itself.
 */
class TopicDetailHeaderImpl() : TopicDetailHeader {
    private var rootView: View? = null

    var refreshLayout: PullZoomSmartRefreshLayout? = null
        private set

    var btnFollow: TextView? = null
        private set

    var rootImage: SimpleDraweeView? = null
        private set

    private var toolbar: Toolbar? = null

    private var topicInfoLayout: LinearLayout? = null

    var topicNameView: TextView? = null
        private set

    var topicDescView: TextView? = null
        private set

    var followerCountView: TextView? = null
        private set

    private var toppedActivityCard: CardView? = null

    private var toppedActivityView: View? = null

    private var topItemImage: SimpleDraweeView? = null

    private var toppedDetailUp: TextView? = null

    private var toppedDetailDown: TextView? = null

    private var toppedDetailMore: TextView? = null

    var toolbarBg: SimpleDraweeView? = null
        private set

    var titleView: TextView? = null
        private set

    var btnTopFollow: TextView? = null
        private set

    private var coverRoot: View? = null

    var coverToolbarBg: View? = null
        private set

    var activity: TopicDetailActivity? = null
        private set

    /**
     * Set by adjustLayoutHeights to the cover image height. It is used as the announcement card's
     * top margin and as the scroll distance in the fade maths, and it stays 0 if rootImage is
     * missing.
     */
    var headerHeight: Int = 0
        private set

    /**
     * Stays 0 unless bindDetail binds an announcement. It is then headerHeight minus the toolbar
     * background height, which switches the offset listener from two-phase to three-phase fading.
     */
    var collapseOffset: Int = 0
        private set

    /**
     * The follower count is re-read from detail rather than adjusted here, so the caller must pass
     * a detail whose follower_num is already updated. Both detail and follower_num must be
     * non-null, or the !! throws.
     */
    override fun showFollowed(detail: TopicDetail?) {
        updateFollowButton(true)
        followerCountView?.text =
            String.format(
                activity!!.resources.getString(R.string.topic_follower_count),
                CountFormatter.format(detail?.follower_num!!.toLong())
            )
    }

    override fun showUnfollowed(detail: TopicDetail?) {
        updateFollowButton(false)
        followerCountView?.text =
            String.format(
                activity!!.resources.getString(R.string.topic_follower_count),
                CountFormatter.format(detail?.follower_num!!.toLong())
            )
    }

    override fun getZoomView(): View? {
        return rootImage
    }

    /**
     * Each call returns a new listener object, each with its own totalScrollRange field.
     */
    override fun getOffsetListener(): AppBarLayout.OnOffsetChangedListener =
        object : AppBarLayout.OnOffsetChangedListener {
            private var totalScrollRange = -1

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // verticalOffset is 0 when the app bar is fully expanded and negative while it
                // collapses, so zooming and pull-to-refresh are only allowed at the top.
                refreshLayout?.setCanZoom(verticalOffset >= 0)

                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.totalScrollRange
                }
                refreshLayout?.isEnabled = verticalOffset >= 0
                if (collapseOffset == 0) {
                    // offset is the fraction of travel between the expanded header and the
                    // toolbar. Example: headerHeight 1000, toolbar background 200, verticalOffset
                    // -400 gives 400/800 = 0.5. Cover alpha is 1 - 2·offset and title alpha is
                    // 2·offset - 1, so cover texts fade out over the first half of travel and the
                    // title fades in over the second half.
                    val offset = (-verticalOffset.toFloat()) / (headerHeight - toolbarBg!!.layoutParams.height)
                    val titleAlpha = min(1f, (offset - 0.5f) * 2)
                    val coverAlpha = max(0f, (1 - offset * 2))
                    topicNameView?.alpha = coverAlpha
                    topicDescView?.alpha = coverAlpha
                    followerCountView?.alpha = coverAlpha
                    btnFollow?.alpha = coverAlpha
                    titleView?.alpha = titleAlpha
                    btnTopFollow?.alpha = titleAlpha
                    coverToolbarBg?.visibility = View.INVISIBLE
                    toolbarBg?.visibility = View.INVISIBLE
                } else if (collapseOffset + verticalOffset <= 0) {
                    val alpha =
                        min(1f, (-verticalOffset.toFloat() - collapseOffset) / toolbarBg!!.layoutParams.height * 4)
                    toolbarBg?.alpha = alpha
                    coverToolbarBg?.alpha = alpha
                    coverToolbarBg?.visibility = View.VISIBLE
                    toolbarBg?.visibility = View.VISIBLE
                } else {
                    // With an announcement, for 0 > verticalOffset > -collapseOffset, the cover
                    // image fades linearly over the whole range. The texts (bgOut) reach 0 at a
                    // quarter of the range, and the title goes from 0 at a quarter to 1 at half.
                    // Example: collapseOffset 800 and verticalOffset -300 give cover 0.625, bgOut
                    // 0 and title 0.5.
                    val coverAlpha = max(0f, (collapseOffset + verticalOffset).toFloat() / collapseOffset)
                    val bgOut = max(0f, (collapseOffset + 4 * verticalOffset).toFloat() / collapseOffset)
                    val titleAlpha =
                        min(1f, (-collapseOffset - 4 * verticalOffset).toFloat() / collapseOffset)

                    titleView?.alpha = titleAlpha
                    btnTopFollow?.alpha = titleAlpha

                    topicNameView?.alpha = bgOut
                    topicDescView?.alpha = bgOut
                    followerCountView?.alpha = bgOut
                    rootImage?.alpha = coverAlpha
                    btnFollow?.alpha = bgOut

                    coverToolbarBg?.visibility = View.INVISIBLE
                    toolbarBg?.visibility = View.INVISIBLE
                }
            }
        }

    override fun onHeaderShow() {}

    override fun onHeaderHide() {}

    /**
     * detail, its follower_num and its is_following must be non-null, or the !! operators throw.
     * The cover and mask are only applied when the header image view was found.
     */
    override fun bindDetail(detail: TopicDetail?, commitBtnClick: Boolean) {
        if (rootImage != null) {
            val maskInfo = detail?.mask_color_list
            if (maskInfo != null) {
                // The same gradient drawable is set on both the cover overlay and the toolbar
                // overlay, so the collapsed toolbar keeps the cover's tint.
                val drawable = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    ColorParser.parseColors(maskInfo)
                )
                coverRoot?.background = drawable
                coverRoot?.visibility = View.VISIBLE
                coverToolbarBg?.background = drawable
                coverToolbarBg?.visibility = View.VISIBLE
            } else {
                coverRoot?.visibility = View.GONE
                coverToolbarBg?.visibility = View.GONE
            }
            detail?.cover?.let { cover ->
                ImageLoader.load(rootImage, cover)
                ImageLoader.load(toolbarBg, cover)
            }
        }

        topicDescView?.text = detail?.desc
        topicNameView?.text = activity!!.resources?.getString(R.string.topic_title, detail?.title)
        titleView?.text = activity!!.resources?.getString(R.string.topic_title, detail?.title)
        followerCountView?.text =
            String.format(
                activity!!.resources.getString(R.string.topic_follower_count),
                CountFormatter.format(detail?.follower_num!!.toLong())
            )

        // These views are made visible here, but their opacity stays under the control of the
        // offset listener.
        titleView?.visibility = View.VISIBLE
        btnTopFollow?.visibility = View.VISIBLE

        updateFollowButton(detail!!.is_following!!)

        // When the caller asks for it and the topic is not yet followed, a simulated tap runs the
        // same login or subscribe path as a real tap in clickListener.
        if (commitBtnClick && !detail.is_following!!) {
            btnFollow?.performClick()
        }

        val announcement = detail.top_announcement
        if (announcement == null) {
            toppedActivityView?.visibility = View.GONE
        } else {
            toppedActivityView?.let { toppedActivityView ->
                val lp = toppedActivityView.layoutParams as FrameLayout.LayoutParams
                // The card sits directly below the cover, and the cover gets a bottom margin equal
                // to the card's current height. Setting collapseOffset here is what turns on the
                // three-phase fade.
                lp.topMargin = headerHeight
                collapseOffset = headerHeight - toolbarBg!!.layoutParams.height
                rootImage?.let {
                    val rootImageLp = it.layoutParams as FrameLayout.LayoutParams
                    rootImageLp.bottomMargin = toppedActivityView.height
                }
            }
            announcement.icon?.let { icon ->
                ImageLoader.load(topItemImage, icon)
            }
            // Split the title so the part that fits goes to the upper line and the rest to the lower one
            announcement.title?.let { title ->
                val width = toppedDetailUp!!.width
                val textPaint = toppedDetailUp!!.getPaint()
                val titleLength = textPaint.measureText(title.substring(0, title.length))
                // scaleFactor estimates how many characters fit on the upper line. Example: width
                // 300 and a 20-character title measuring 500 give 0.6, so the estimate is 12
                // characters. The loop then drops characters until the prefix fits. It only
                // shortens the estimate and never lengthens it.
                val scaleFactor = width / titleLength
                // If the upper view has width 0, scaleFactor is 0, so index starts at 0 and the
                // whole title goes to the lower line.
                if (scaleFactor < 1) {
                    val count = (title.length * scaleFactor).toInt()
                    var index = count
                    while (textPaint.measureText(title.substring(0, index)) > width) {
                        index--
                    }
                    toppedDetailUp!!.text = title.substring(0, index)
                    toppedDetailDown!!.text = title.substring(index, title.length)
                } else {
                    toppedDetailUp!!.text = title
                    toppedDetailDown!!.text = ""
                }
            }

            announcement.desc?.let {
                toppedDetailMore!!.text = it
            }
            toppedActivityView?.visibility = View.VISIBLE
        }
    }

    /**
     * The ViewStub is inflated once here, so a second call on the same stub is not supported by
     * this flow.
     */
    override fun init(activity: TopicDetailActivity, viewStub: ViewStub) {
        this.activity = activity
        viewStub.layoutResource = R.layout.topic_detail_normal_head
        rootView = viewStub.inflate()

        rootView?.let {
            btnFollow = it.findViewById(R.id.btn_follow)
            rootImage = it.findViewById(R.id.sdv_root)
            // The toolbar, refresh layout, title, top follow button and toolbar backgrounds are
            // looked up on the activity, because they are not inside the inflated header layout.
            toolbar = activity.findViewById(R.id.module_topic_toolbar)
            topicInfoLayout = it.findViewById(R.id.ll_topic_info)
            topicNameView = it.findViewById(R.id.tv_topic_name)
            topicDescView = it.findViewById(R.id.tv_topic_desc)
            followerCountView = it.findViewById(R.id.tv_topic_follower_count)
            toppedActivityCard = it.findViewById(R.id.cv_topped_activity)
            toppedActivityView = it.findViewById(R.id.fl_topped_activity)
            topItemImage = it.findViewById(R.id.iv_topic_top_item)
            toppedDetailUp = it.findViewById(R.id.tv_topped_detail_up)
            toppedDetailDown = it.findViewById(R.id.tv_topped_detail_down)
            toppedDetailMore = it.findViewById(R.id.tv_topped_detail_more)
            coverRoot = it.findViewById(R.id.cover_root)
        }

        refreshLayout = activity.findViewById(R.id.smart_refresh_layout)
        titleView = activity.findViewById(R.id.tv_title)
        btnTopFollow = activity.findViewById(R.id.btn_top_follow)
        toolbarBg = activity.findViewById(R.id.sdv_toolbar_bg)
        coverToolbarBg = activity.findViewById(R.id.cover_toolbar_bg)

        // This must come after every lookup, because adjustLayoutHeights force-unwraps toolbar,
        // toolbarBg and coverRoot.
        bindClickListeners()
    }

    override fun onStart() {}

    override fun onStop() {}

    /**
     * A single listener is shared by the follow button and the announcement card, which are told
     * apart by view id.
     */
    private val clickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.btn_follow -> {
                    // The follow button does nothing unless the topic id is positive. Nothing
                    // happens either when mTopic is still null.
                    if (activity!!.mTopicId > 0) {
                        if (PersonService_Proxy.INSTANCHE.isLogin) {
                            activity?.let {
                                it.mTopic?.let {
                                    // Unfollowing asks for confirmation first, while following
                                    // subscribes at once through the presenter.
                                    if (it.is_following!!) {
                                        AlertDialogBuilder(activity, R.style.CustomAlertDialog)
                                            .setMessage(activity?.getString(R.string.ensure_unfollow_user_tip))
                                            .setPositiveButton(
                                                R.string.ensure_not_follow,
                                                DialogInterface.OnClickListener { _, _ ->
                                                    activity?.mPresenter?.unsubscribeTopic()
                                                }).setNegativeButton(
                                                R.string.cancel_not_follow,
                                                null
                                            ).show()
                                    } else {
                                        activity?.mPresenter?.subscribeTopic()
                                    }
                                }
                            }
                        } else {
                            // Users who are not logged in are sent to login with the activity's
                            // request code, so the result returns to the activity and not to this
                            // header.
                            LoginService_Proxy.INSTANCE.goToLoginActivity(
                                activity,
                                "click_topic_follow",
                                "topic",
                                activity?.let {
                                    it.fragment?.getPageType()
                                },
                                activity!!.REQUEST_CODE_LOGIN
                            )
                        }
                    }
                }
                R.id.cv_topped_activity -> {
                    // Nothing happens when the announcement has no schema. Otherwise the schema is
                    // wrapped in g, given the action_source / click_notice pair through it.a, and
                    // the log channel and log data keyed by this header are stored before it.a()
                    // is handed to the schema service.
                    activity!!.mTopic?.top_announcement?.schema?.let { announcementSchema ->
                        val urlBuilder = g(announcementSchema)
                        urlBuilder.let {
                            it.a("action_source", "click_notice")
                            activity!!.mTopic?.log_pb?.let {
                                LogDataCache.setChannel(it)
                            }
                            LogDataCache.putLogData(
                                this@TopicDetailHeaderImpl,
                                LogDataWrapper(
                                    "topic",
                                    null, activity?.fragment?.getPageType(), null
                                )
                            )
                            SchemaService_Proxy.INSTANCE.handleSchema(activity, it.a(), false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Layout sizing runs here, before the listeners are attached, so heights are fixed once init
     * completes.
     */
    private fun bindClickListeners() {
        adjustLayoutHeights()
        btnFollow?.setOnClickListener(clickListener)
        toppedActivityCard?.setOnClickListener(clickListener)
    }

    private fun adjustLayoutHeights() {
        topicInfoLayout?.let {
            // From API 28 (P) on, the topic info block is pushed down by the toolbar height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                (it.layoutParams as FrameLayout.LayoutParams).topMargin = toolbar!!.layoutParams.height
        }
        rootImage?.let {
            val layoutParams = it.layoutParams
            // The cover height is half of k.a(activity) plus k.b(activity, 8f), truncated to an
            // int.
            layoutParams.height =
                (k.a(activity) * 0.5f +
                        k.b(activity, 8f)).toInt()
            it.layoutParams = layoutParams
            // The same LayoutParams instance is assigned to coverRoot, so the cover overlay always
            // matches the image size.
            coverRoot!!.layoutParams = layoutParams
            headerHeight = layoutParams.height
            val toolbarLayoutParam = toolbar!!.layoutParams as CollapsingToolbarLayout.LayoutParams
            // The toolbar background spans the toolbar's top margin plus its height. The cover
            // toolbar overlay is given the same height, so the two stay aligned when they fade in
            // together.
            toolbarBg!!.layoutParams.height = toolbarLayoutParam.topMargin + toolbarLayoutParam.height
            coverToolbarBg?.layoutParams?.let { coverToolbarBgLayoutParam ->
                coverToolbarBgLayoutParam.height = toolbarBg!!.layoutParams.height
            }
        }
    }

    /**
     * The text and the selected state change together, so the button's appearance and label always
     * match the follow state.
     */
    private fun updateFollowButton(isFollow: Boolean) {
        if (isFollow) {
            btnFollow?.text = activity?.getString(R.string.topic_followed)
        } else {
            btnFollow?.text = activity?.getString(R.string.topic_unfollow)
        }
        btnFollow?.isSelected = isFollow
    }
}
