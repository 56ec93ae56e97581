/*
 * Shows one feed item's detail natively. A header inflated into the base fragment's recycler view
 * carries the author row, title, topic, text, note images or video, publish time, read count and a
 * goods list. Data arrives through onDetailLoaded as a cdn item and then an optional info item.
 * updateCdnItem fills the content parts and sets up the video player and its collapsing behavior,
 * and updateInfoItem adds the goods list, essence marker, read count and follow state. Both skip
 * input equal to what they already hold, and actions that leave the page first report to the video
 * controller through notifyVideoAction.
 */
package com.wellavio.android.module.detail.nativedetail

import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import b.a.a_2
import com.bytedance.common.utility.k
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.PublishService_Proxy
import com.wellavio.android.auto.VideoService_Proxy
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.CountFormatter
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.common.utils.TimeFormatter
import com.wellavio.android.life.basefeed.view.FollowTextView
import com.wellavio.android.life.basefeed.view.LeftSpacingDecoration
import com.wellavio.android.model.ClientItem
import com.wellavio.android.model.Comment
import com.wellavio.android.model.FocusPoint
import com.wellavio.android.model.Image
import com.wellavio.android.model.ImageInfo
import com.wellavio.android.model.ImageUrl
import com.wellavio.android.model.ItemVideo
import com.wellavio.android.model.Video
import com.wellavio.android.model.VideoUrl
import com.wellavio.android.module.detail.R
import com.wellavio.android.module.detail.VideoBehavior
import com.wellavio.android.module.detail.view.DetailActivity
import com.wellavio.android.module.detail.view.ExtensiveGoodsAdapter
import com.wellavio.android.module.detail.view.VideoContentController
import com.wellavio.android.module.detail.widget.BigHeaderScrollBarRecyclerView
import com.wellavio.android.module.detail.widget.SlideMultiImageLayout

/**
 * Acts as its own listener for app bar offsets, username and avatar clicks, follow confirmation
 * and the end of image paging. The inherited presenter does the navigation and follow work.
 */
class NativeDetailFragment : BaseDetailFragment(), AppBarLayout.OnOffsetChangedListener,
    View.OnClickListener,
    FollowTextView.OnConfirmFollowListener, SlideMultiImageLayout.OnPageScrollEndedListener {
    /**
     * Header child views are cached by initRecycler and stay null until then or if the header
     * lacks that id, so every use goes through a safe call.
     */
    private var avatarView: SimpleDraweeView? = null
    private var usernameView: TextView? = null
    private var titleView: TextView? = null
    private var topicView: TextView? = null
    private var followView: FollowTextView? = null
    private var publishTimeView: TextView? = null
    private var readCountView: TextView? = null
    private var imageLayout: SlideMultiImageLayout? = null
    private var userItemView: View? = null
    private var goodsListView: RecyclerView? = null
    private var contentView: TextView? = null
    /**
     * Holds the last info item applied by updateInfoItem. It is used for the equality skip and
     * handed to a newly built video controller.
     */
    private var infoItem: ClientItem? = null
    /**
     * Holds the last cdn item applied. It is assigned only at the end of updateCdnItem, so the
     * video id check inside that method still compares against the previous item.
     */
    private var cdnItem: ClientItem? = null
    /**
     * Rebuilt whenever a video with a new id is shown and null for items that never had one, so
     * the video-related methods below then fall back or do nothing.
     */
    private var videoPresenter: VideoContentController? = null
    private var currentVideo: ItemVideo? = null

    /**
     * Built from the video's aspect ratio and reattached to the video container by
     * updateVideoLayout when leaving full screen.
     */
    private var videoBehavior: VideoBehavior? = null

    /**
     * True only when the item is still preprocessing and a draft with a video was found for its
     * id.
     */
    private var isDraftVideo = false

    private val logTag = "NativeDetailFragment"

    /**
     * The posted runnables use the bottom of this user row to compute the top offset passed to
     * setOffsetTop.
     */
    fun getUserItemView(): View? {
        return userItemView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The player is attached to the fl_video container, so the fragment view must already
        // exist, which the non-null assertion enforces.
        VideoService_Proxy.INSTANCE
            .initVideo(
                activity,
                this@NativeDetailFragment.view!!.findViewById(R.id.fl_video),
                null,
                false
            )
        val appBarLayout = this@NativeDetailFragment.view!!.findViewById<AppBarLayout>(
            R.id.detail_app_bar
        )!!
        // Registered here and removed in onDestroyView.
        appBarLayout?.addOnOffsetChangedListener(this)
    }

    override fun initRecycler() {
        super.initRecycler()
        // Each header child is found by id once, and the fields keep these references for every
        // later update.
        val header = this@NativeDetailFragment.headerView
        avatarView = header?.findViewById(R.id.detail_avatar)
        usernameView = header?.findViewById(R.id.tv_username)
        titleView = header?.findViewById(R.id.tv_title)
        topicView = header?.findViewById(R.id.tv_topic)
        followView = header?.findViewById(R.id.tv_follow)
        publishTimeView = header?.findViewById(R.id.tv_publish_time)
        readCountView = header?.findViewById(R.id.tv_read_count)
        imageLayout = header?.findViewById(R.id.layout_image)
        userItemView = header?.findViewById(R.id.item_user)
        goodsListView = header?.findViewById(R.id.favour_card_list)
        contentView = header?.findViewById(R.id.tv_content)
        // Username and avatar share onClick, which dispatches on the view id.
        usernameView?.setOnClickListener(this)
        avatarView?.setOnClickListener(this)
        followView?.setOnFollowConfirmedListener(this)
        // When paging ends, onPageScrollEnded recomputes the top offset from the user row.
        imageLayout?.setOnPageSelectedListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player set up in onActivityCreated is cleaned for every item type, loaded or not.
        VideoService_Proxy.INSTANCE.cleanVideo(activity)
        val appBarLayout = this.view!!.findViewById<AppBarLayout?>(
            R.id.detail_app_bar
        )!!
        appBarLayout?.removeOnOffsetChangedListener(this)
        // Image resources are released after the app bar listener is removed.
        imageLayout?.releaseResources()
    }

    /**
     * attachToRoot is false, so the recycler view only supplies layout params and the inflated
     * header is not added to it here.
     */
    override fun createHeaderView(): ViewGroup? {
        // The fragment view may not exist yet, so the recycler view is looked up without requiring it
        val headerView = LayoutInflater.from(context)
            .inflate(
                R.layout.layout_detail_native_content,
                this@NativeDetailFragment.view
                    ?.findViewById<BigHeaderScrollBarRecyclerView>(R.id.recycler_view),
                false
            ) as ViewGroup
        return headerView
    }

    /**
     * Runs the cdn update before the info update so the video controller exists when
     * updateInfoItem calls setItem on it. The comment anchor is attempted only after both are
     * applied.
     */
    override fun onDetailLoaded(cdnItem: ClientItem, infoItem: ClientItem?) {
        super.onDetailLoaded(cdnItem, infoItem)
        updateCdnItem(cdnItem)
        updateInfoItem(infoItem)
        tryAnchorToComment()
    }

    /**
     * The header is made visible before the null and equality check, so even skipped input shows
     * it. Item type 2 takes the video path, type 1 takes note text and images, and any other type
     * fills only the shared author, title, topic and time fields.
     */
    fun updateCdnItem(cdnItem: ClientItem?) {
        a_2.b("updateCdnItem equal=" + (this.cdnItem?.equals(cdnItem)))
        headerView?.visibility = View.VISIBLE
        if (null != cdnItem && cdnItem != this.cdnItem) {
            val contentStr: String?
            val itemType = cdnItem.item_type.toInt()
            if (itemType == 2) {
                // The app bar is shown only for type 2 items.
                this@NativeDetailFragment.view!!
                    .findViewById<AppBarLayout>(R.id.detail_app_bar)!!
                    .visibility = View.VISIBLE
                // A video still being processed is played from its local draft
                if (cdnItem.preprocessing == true) {
                    isDraftVideo = true
                    // The draft is found by item id. A missing draft, or one without a video,
                    // leaves cdnItem.video untouched and isDraftVideo false.
                    val draftModel =
                        PublishService_Proxy.INSTANCE
                            .getDraftById(cdnItem.item_id)
                    val video = draftModel?.video
                    if (draftModel != null && video != null) {
                        val coverPath = video.videoPath
                        if (coverPath != null) {
                            val width = video.width
                            val height = video.height
                            val videoImage = Image(
                                width,
                                height,
                                null,
                                listOf(ImageUrl("file://" + video.cover)),
                                false,
                                false
                            )
                            // The same cover image fills all four sizes, with a focus rect
                            // spanning the whole image.
                            val videoImageInfo = ImageInfo(
                                videoImage,
                                videoImage,
                                videoImage,
                                videoImage,
                                FocusPoint(0.0, 0.0, 1.0, 1.0)
                            )
                            // The cdn item's video is replaced in place, so the id check and the
                            // player below use the draft data. The draft duration is divided by
                            // 1000, so 15000 becomes 15.
                            cdnItem.video =
                                ItemVideo(
                                    "",
                                    videoImage,
                                    video.duration / 1000,
                                    video.width,
                                    video.height,
                                    null,
                                    null,
                                    null,
                                    Video(
                                        "", video.width, video.height, listOf(
                                            VideoUrl(
                                                coverPath,
                                                0
                                            )
                                        )
                                    ),
                                    draftModel.text,
                                    null,
                                    videoImageInfo
                                )
                        }
                        isDraftVideo = draftModel != null && video != null
                    } else {
                        isDraftVideo = false
                    }
                } else {
                    isDraftVideo = false
                }
                val videoData = cdnItem.video
                // The player is rebuilt only when the video id differs from the held item's video.
                // Otherwise contentStr stays null and the text view is left as it was.
                if (null != videoData && videoData.video_id != this.cdnItem?.video?.video_id) {
                    val videoWidth = videoData.video_width
                    if (null != videoWidth) {
                        val videoHeight = videoData.video_height
                        if (null != videoHeight) {
                            // For example, 1200×1000 gives 1.2, so the middle branch sets the
                            // height to k.a(context)×1000/1200. A 720×1280 video gives 0.5625,
                            // below 1, so the height is k.a(context) itself. At or above 1.7777778
                            // (16:9) the height is k.a(context)×9/16.
                            val videoRatio = videoWidth.toFloat() / videoHeight.toFloat()
                            val layoutParams =
                                this@NativeDetailFragment.view!!
                                    .findViewById<View?>(R.id.none_content_collapse_view)!!
                                    .layoutParams

                            if (videoRatio >= 1.7777778f) {
                                layoutParams.height =
                                    (k.a(this@NativeDetailFragment.context) * 9.0f / 16.0f).toInt()
                            } else if (videoRatio < 1.0f) {
                                layoutParams.height =
                                    k.a(this@NativeDetailFragment.context)
                            } else {
                                layoutParams.height =
                                    (k.a(this@NativeDetailFragment.context) * videoHeight.toFloat() / videoWidth.toFloat()).toInt()
                            }
                            this@NativeDetailFragment.view!!
                                .findViewById<View?>(R.id.none_content_collapse_view)!!
                                .layoutParams = layoutParams
                            // The minimum height is always the 9/16 value, whatever the ratio, so
                            // collapsing stops there.
                            this@NativeDetailFragment.view!!
                                .findViewById<View?>(R.id.none_content_collapse_view)!!
                                .minimumHeight =
                                (k.a(this@NativeDetailFragment.context) * 9.0f / 16.0f).toInt()
                            // The behavior is put on fl_video's CoordinatorLayout params, which
                            // throws if the container's parent is not a CoordinatorLayout.
                            this.videoBehavior =
                                VideoBehavior(activity, videoRatio)
                            val newLayoutParams =
                                (this@NativeDetailFragment.view!!
                                    .findViewById<FrameLayout>(R.id.fl_video)!!
                                    .layoutParams as CoordinatorLayout.LayoutParams).apply {
                                    this.behavior = videoBehavior
                                }
                            this@NativeDetailFragment.view!!.findViewById<FrameLayout>(
                                R.id.fl_video
                            )!!.layoutParams = newLayoutParams
                        }
                    }
                    val fullScreenLayout =
                        this@NativeDetailFragment.view!!.findViewById<FrameLayout>(
                            R.id.fl_video
                        )!!
                    val floatLayout =
                        this@NativeDetailFragment.view!!.findViewById<FrameLayout>(
                            R.id.fl_video
                        )!!
                    // The host must be a DetailActivity, because the cast throws otherwise.
                    this.videoPresenter =
                        VideoContentController(
                            fullScreenLayout,
                            floatLayout,
                            activity as DetailActivity,
                            this,
                            object :
                                PlayProgressListener {
                                override fun onPlayProgress(progress: Long, duration: Int) {
                                    // Play progress reaches the presenter only through this
                                    // listener.
                                    this@NativeDetailFragment.presenter?.onPlayProgress(progress, duration)
                                }
                            },
                            this@NativeDetailFragment.detailId,
                            this@NativeDetailFragment.itemId
                        )
                    // An info item applied earlier is passed on now, since updateInfoItem calls
                    // setItem only when its item changes.
                    this.infoItem?.let { videoPresenter?.setItem(it) }
                    videoPresenter?.showVideo(videoData)
                    this.currentVideo = videoData
                    contentStr = videoData.text
                    a_2.b("refresh video info")
                } else {
                    a_2.c("error video equals")
                    contentStr = null
                }
            } else if (itemType == 1) {
                contentStr = cdnItem.note?.text
                // An empty or missing image list leaves the image layout's visibility unchanged.
                cdnItem.note?.image_list?.takeIf { it.isNotEmpty() }?.let {
                    imageLayout?.visibility = View.VISIBLE
                    val imageList = ArrayList<Image?>()
                    val thumbList = ArrayList<Image?>()
                    for (imageInfo in it) {
                        imageList += imageInfo.large
                        thumbList += imageInfo.small
                    }
                    // For 1, 4 or 7 images, the first thumbnail uses the middle size. For example,
                    // with 4 images thumbList becomes middle, small, small, small.
                    if ((it.size == 1 || it.size == 4 || it.size == 7) && thumbList.size > 0) {
                        thumbList[0] = it[0].middle
                    }
                    imageLayout?.bindImages(imageList, thumbList)
                }
            } else {
                contentStr = null
            }
            val author = cdnItem.author
            if (null != author) {
                userItemView?.visibility = View.VISIBLE
                usernameView?.text = author.screen_name
                val avatar = author.avatar
                if (null != avatar) {
                    // The avatar URL is resized to the view's current width and height.
                    avatarView?.let {
                        ImageLoader.loadImage(
                            avatarView,
                            ImageUrlUtils.resizeImageUrls(avatar, it.width, it.height),
                            null,
                            null
                        )
                    }
                }
            }
            // A null or empty title leaves the title view untouched.
            cdnItem.title?.takeIf { it.isNotEmpty() }?.let {
                titleView?.visibility = View.VISIBLE
                titleView?.text = it
            }
            // Only the first topic is shown. Its click reports "other" to the video controller
            // before opening the topic detail.
            cdnItem.topic_list?.takeIf { it.isNotEmpty() }
                ?.get(0)?.let { topic ->
                    topicView?.visibility = View.VISIBLE
                    topicView?.text = String.format(
                        getString(R.string.feed_topic_format),
                        topic.title
                    )
                    topicView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            notifyVideoAction("other")
                            this@NativeDetailFragment.presenter
                                ?.openTopicDetail(
                                    this@NativeDetailFragment.activity,
                                    topic.id,
                                    cdnItem.item_id, topic.schema
                                )
                        }
                    })
                }

            if (null != contentStr) {
                contentView?.setVisibility(View.VISIBLE)
                contentView?.setText(contentStr)
            }
            // publishTimeText is kept so that updateInfoItem can rewrite the line with the essence
            // suffix in either arrival order.
            publishTimeText = String.format(
                getString(R.string.formatter_publish_time),
                TimeFormatter.formatRelativeTime(cdnItem.create_time)
            )
            publishTimeView?.text = publishTimeText + essenceSuffix

            // Posted so it runs after layout, when the user row's bottom is known. The pixel
            // bottom is divided by the inherited density before being passed to setOffsetTop.
            this@NativeDetailFragment.view!!
                .findViewById<BigHeaderScrollBarRecyclerView>(R.id.recycler_view)!!
                .post(object : Runnable {
                    override fun run() {
                        this@NativeDetailFragment.getUserItemView()?.let {
                            setOffsetTop(it.bottom.toDouble() / this@NativeDetailFragment.density)
                        }
                    }
                })

            // Stored last so the comparisons above still saw the previous item.
            this.cdnItem = cdnItem
        } else {
            return
        }
    }

    private var publishTimeText: String? = ""
    private var essenceSuffix = ""

    /**
     * Skips null input or an item equal to the held one. Otherwise it shows or hides the goods
     * list, sets the essence suffix and read count, refreshes the follow view and passes the item
     * to the video controller.
     */
    fun updateInfoItem(it: ClientItem?) {
        a_2.b("updateInfoItem equal=" + (infoItem?.equals(it)))
        if (it != null && it != infoItem) {
            // Stays true unless the goods list could be shown, in which case the list is hidden
            var loadFailed = true
            val goodsList = it.goods_list
            if (!goodsList.isNullOrEmpty()) {
                // Without presenter or the list view the goods list stays hidden, because
                // loadFailed remains true.
                presenter?.let { header ->
                    goodsListView?.let { rv ->
                        if (rv.adapter == null) {
                            // The list is configured once, the first time it has no adapter. Later
                            // calls only replace its items.
                            rv.isNestedScrollingEnabled = false
                            val context = rv.context
                            val layoutManager = LinearLayoutManager(context)
                            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                            rv.layoutManager = layoutManager
                            rv.addItemDecoration(
                                LeftSpacingDecoration(
                                    0L,
                                    15f,
                                    12f,
                                    12f,
                                    rv.context.resources.getColor(android.R.color.transparent)
                                )
                            )
                            rv.isFocusableInTouchMode = false
                            rv.adapter =
                                ExtensiveGoodsAdapter(rv.context, header)
                        }
                        // The list is shown before the adapter type check. A non-goods adapter
                        // leaves loadFailed true, and the list is hidden again below.
                        rv.visibility = View.VISIBLE
                        rv.adapter?.let {
                            if(it is ExtensiveGoodsAdapter) {
                                it.setItems(goodsList)
                                loadFailed = false
                            }
                        }

                    }
                }
            }
            if (loadFailed) {
                goodsListView?.visibility = View.GONE
            }
            // Only level 50 adds the essence suffix. The publish line is rewritten with the stored
            // time text.
            it.level?.takeIf { level -> level == 50L }?.let {
                essenceSuffix = " · " + getString(R.string.essence_icon_text)
                publishTimeView?.text = publishTimeText + essenceSuffix
            }

            // Without stats or a detail count, the read count view keeps its previous text.
            it.stats?.go_detail_count?.let {
                readCountView?.text = String.format(
                    getString(R.string.formatter_read_count),
                    CountFormatter.format(it)
                )
            }

            // The follow view is refreshed from this item together with detailId.
            presenter?.updateFollowView(followView, detailId, it)
            this.videoPresenter?.setItem(it)
            this.infoItem = it
        }
    }

    fun releaseVideo() {
        // Resets the video controller if one exists.
        this.videoPresenter?.onReset()
    }

    override fun getScrollProgress(): Float {
        // Falls back to the base scroll progress when no video controller exists.
        return this.videoPresenter?.getWatchRatio() ?: super.getScrollProgress()
    }

    /**
     * Callers pass a reason such as "other" before navigating away, so the controller can log the
     * end of viewing.
     */
    fun notifyVideoAction(reason: String) {
        this.videoPresenter?.logVideoOver(reason)
    }

    /**
     * Both the username and the avatar report "other" and then open the profile for detailId.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_username -> {
                notifyVideoAction("other")
                this.presenter?.openProfile(activity, detailId)
            }
            R.id.detail_avatar -> {
                notifyVideoAction("other")
                this.presenter?.openProfile(activity, detailId)
            }
        }
    }

    /**
     * Full screen removes the collapsing behavior and sets the height to -2, which is
     * WRAP_CONTENT. Leaving full screen restores videoBehavior but does not change the height.
     */
    fun updateVideoLayout(fullscreen: Boolean) {
        val videoRoot = this@NativeDetailFragment.view!!.findViewById<FrameLayout>(
            R.id.fl_video
        )!!
        val layoutParams = (videoRoot.layoutParams as CoordinatorLayout.LayoutParams).apply {
            if (fullscreen) {
                this.behavior = null
                this.height = -2
            } else {
                this.behavior = this@NativeDetailFragment.videoBehavior
            }
        }
        this@NativeDetailFragment.view!!.findViewById<FrameLayout>(
            R.id.fl_video
        )!!.layoutParams = layoutParams
    }

    override fun onPageScrollEnded() {
        // Posted so the user row's bottom is read after the next layout pass.
        imageLayout?.post(object : Runnable {
            override fun run() {
                this@NativeDetailFragment.getUserItemView()?.let {
                    setOffsetTop(it.bottom.toDouble() / this@NativeDetailFragment.density)
                }
            }
        })
    }

    override fun getVideoId(): String? {
        // Returns the last shown video's id, including a draft's video, or null if no video was
        // shown.
        return currentVideo?.video_id
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
    }

    /**
     * Lets the video controller forward play progress, which the fragment passes on to presenter.
     */
    interface PlayProgressListener {
        fun onPlayProgress(progress: Long, duration: Int)
    }

    override fun onItemEvent(item: ClientItem?, type: String, source: String) {
        // Only logs the event.
        a_2.a(logTag).b(
            "onDataChanged() called with: item = [" + item + "], type = [" + type + "], source = [" + source
                    + "]"
        )
    }

    override fun onCommentsLoaded(commentList: List<Comment>, page: Int, hasMore: Boolean) {
        super.onCommentsLoaded(commentList, page, hasMore)
    }

    override fun onCommentsFailed(reason: String) {
        super.onCommentsFailed(reason)
    }

    /**
     * Follows or unfollows according to the confirmed choice.
     */
    override fun onConfirmFollow(v: View, follow: Boolean) {
        if (follow) {
            this.presenter?.followAuthor(activity)
        } else {
            this.presenter?.unfollowAuthor(activity)
        }
    }

    override fun onItemStateChanged(event: Int, id: String, isSucceed: Boolean) {
        when (event) {
            // Follow state of the author changed
            2, 3 -> {
                followView?.setFollowed(isSucceed)
            }
            // State of a goods item changed
            10, 11 -> {
                if (goodsListView?.visibility == View.VISIBLE) {
                    val adapter = goodsListView?.adapter
                    if (adapter is ExtensiveGoodsAdapter) {
                        val items = adapter.getItems()
                        items?.let {
                            // Every goods item whose id matches is refreshed, with the event
                            // passed as the change payload. Nothing happens while the list is
                            // hidden.
                            items.forEachIndexed { index, goodsItem ->
                                if (goodsItem.item_id == id) {
                                    adapter.notifyItemChanged(index, event)
                                }
                            }
                        }
                    }
                }
            }
            else -> {

            }
        }

    }
}
