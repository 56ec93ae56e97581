/*
 * Shows one feed video full screen. It reads the video and its feed cell from the intent, sizes
 * the cover, and hands playback to VideoService_Proxy. It then animates a clip and translation
 * from the list item's rect to the full view. Back presses and pull-down gestures run the reverse
 * animation through fd_scale_view before finish. finish posts a VideoDetailBackEvent with the
 * playback position. The player callbacks record the start time and the furthest progress, which
 * reportVideoOver and reportPlayEvent send as JSON events built by buildLogJson.
 * loadVideoFromIntent must assign the lateinit fields before the other methods use them, so each
 * of those methods checks isInitialized first.
 */
package com.wellavio.android.life.basefeed.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.RemoteException
import android.support.v4.view.ViewCompat
import android.view.View
import android.widget.FrameLayout
import com.bytedance.common.utility.k
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.interfaces.DraweeHierarchy
import com.facebook.drawee.interfaces.SettableDraweeHierarchy
import com.facebook.drawee.view.DraweeHolder
import com.facebook.imagepipeline.common.ResizeOptions
import com.wellavio.android.auto.DetailDelegateService_Proxy
import com.wellavio.android.auto.FeedDelegateService_Proxy
import com.wellavio.android.auto.FixedListServiceDelegate_Proxy
import com.wellavio.android.auto.VideoService_Proxy
import com.wellavio.android.auto.video.PlayListener.PlayerCallbackAdapter
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.common.ui.ScaleMatrixFactory
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.ui.binding.DraweeBuilder
import com.wellavio.android.common.ui.binding.ImageRequestConfig
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.common.widget.touchtileimageview.PullDownToDismissStyle
import com.wellavio.android.common.widget.touchtileimageview.TransitionCallback
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.life.basefeed.report.ActionReporter
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.model.CommunityCell
import com.wellavio.android.model.FocusPoint
import com.wellavio.android.model.LifeVideo
import com.wellavio.android.model.event.VideoDetailBackEvent
import b.a.a_2
import kotlinx.android.synthetic.main.feed_video_detail.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class FeedVideoDetailActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Intent extra keys read in loadVideoFromIntent; the callers that start this activity must
         * use the same strings.
         */
        const val BUNDLE_VIDEO = "bundle_video"
        const val BUNDLE_FEED = "bundle_feed"
        const val BUNDLE_FROM_RECT = "bundle_from_rect"
        const val BUNDLE_LIST_KEY = "list_key"
        const val BUNDLE_VISIBLE_RECT = "visible_rect"
        /**
         * Length in milliseconds of the enter clip animation in startVideoTransition.
         */
        const val ANIM_DURATION = 300L
        const val BUNDLE_IS_AUTO_PLAY_TYPE = "is_auto_play_type"
        const val BUNDEL_IS_REPLAY_PLAY_TYPE = "is_replay_play_type"
    }

    override fun getLayoutId() = R.layout.feed_video_detail

    /**
     * Assigned only in loadVideoFromIntent. If the extra is missing or has a non-positive size,
     * finish runs and this stays unset.
     */
    private lateinit var video: LifeVideo
    /**
     * Stays unset if BUNDLE_FEED is missing. buildLogJson checks it before reading log fields.
     */
    private lateinit var feedItem: CommunityCell
    private var listKey: String? = null
    /**
     * Set by finish. It stops startVideoTransition from starting playback and keeps onPause from
     * sending a second "background" report.
     */
    private var finishing = false
    /**
     * Highest progress value seen from the player. onPlayComplete forces it to 100, and it is sent
     * as video_percent.
     */
    private var videoPercent = 0
    /**
     * Set when playback starts and reset to 0 after a video_over event is sent. The reported
     * duration is the current time minus this value.
     */
    private var playStartTime: Long = 0
    /**
     * Rect of the item in the list, taken from the intent. When it is null, back press skips the
     * exit animation.
     */
    private var fromRect: Rect? = null
    private var visibleRect: Rect? = null
    /**
     * Bitmap of the frame playing when a pull-down or back press starts, shown in fd_scale_view
     * while the video view is hidden.
     */
    private var currentFrame: Drawable? = null
    /**
     * With replayPlay, chooses video_play_type in reportVideoOver: replay wins over auto,
     * otherwise click_play.
     */
    private var autoPlay = false
    private var replayPlay = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw under the status bar. The back button gets its own top margin further
        // down in loadVideoFromIntent.
        window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
        loadVideoFromIntent()
    }

    private fun loadVideoFromIntent() {
        // Width and height must be positive because the cover height is computed by dividing by
        // video.width. Integer division by zero would throw.
        video = intent.getParcelableExtra<LifeVideo>(BUNDLE_VIDEO)?.takeIf {
            it.width > 0 && it.height > 0
        } ?: run {
            finish()
            return
        }

        feedItem = intent.getParcelableExtra<CommunityCell>(BUNDLE_FEED) ?: run {
            finish()
            return
        }

        // Keeps the current value, null at this point, when the extra is absent. The value is
        // passed unchanged into VideoDetailBackEvent.
        listKey = intent.getStringExtra(BUNDLE_LIST_KEY) ?: listKey

        autoPlay = intent.getBooleanExtra(BUNDLE_IS_AUTO_PLAY_TYPE, false)
        replayPlay = intent.getBooleanExtra(BUNDEL_IS_REPLAY_PLAY_TYPE, false)

        // The first URL of the first cover becomes the shared-element transition name of the
        // pinned image.
        video.cover.firstOrNull()?.url_list?.get(0)?.url?.let {
            ViewCompat.setTransitionName(sd_pinned, it)
        }

        VideoService_Proxy.INSTANCE.setActiveRegion(Rect(0, 0, 0, 0))

        // Marks later video_over reports as "replay", bumps the play count, restarts playback, and
        // sends a video_play event of type replay.
        btn_replay.setOnClickListener {
            replayPlay = true
            updatePlayCount()
            VideoService_Proxy.INSTANCE.replayVideo()
            reportPlayEvent("replay")
        }
        iv_back.setOnClickListener {
            onBackPressed()
        }
        val layoutParams = sd_pinned.layoutParams
        // Keeps the video's aspect ratio at a width of k.a(this). For example, 720x1280 with k.a =
        // 1080 gives 1280*1080/720 = 1920. Multiplying before dividing keeps the integer result
        // exact until the final truncation.
        layoutParams.height = video.height * k.a(this) / video.width
        layoutParams.width = k.a(this)

        // Caps the height at k.b(this); after this the box no longer keeps the video's ratio.
        if (layoutParams.height > k.b(this)) {
            layoutParams.height = k.b(this)
        }

        if (video.cover.isNotEmpty()) {
            // FIT_XY stretches the cover to fill the sized box exactly.
            val builder = GenericDraweeHierarchyBuilder(resources).setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
            builder?.let {
                sd_pinned.hierarchy = it.build()
            }

            // Resize options match the box, so the decoded bitmap is requested at the displayed
            // size.
            val requestBuilder: ImageRequestConfig =
                ImageRequestConfig.create().setResizeOptions(ResizeOptions(layoutParams.width, layoutParams.height))

            val config =
                DraweeBuilder.create()

            ImageLoader.loadImage(
                sd_pinned, ImageUrlUtils.resizeImageUrls(
                    video.cover[0], sd_pinned.layoutParams.width, sd_pinned.layoutParams.height
                ), requestBuilder, config
            )
        }

        (iv_back.layoutParams as? FrameLayout.LayoutParams)?.topMargin = k.e(this)

        fromRect = intent.getParcelableExtra(BUNDLE_FROM_RECT)
        visibleRect = intent.getParcelableExtra(BUNDLE_VISIBLE_RECT)

        // fd_scale_view can be dismissed by pulling down, which translates and scales it. Pinch
        // scaling is turned off.
        fd_scale_view.setPullDownToDismissStyle(PullDownToDismissStyle.TransitionAndScale)
        fd_scale_view.setScaleToDismissEnabled(true)
        fd_scale_view.setScaleEnable(false)
        fd_scale_view.setCallback(object : TransitionCallback {
            override fun onProgress(progress: Float) {
                // The dark overlay fades as the drag progresses, revealing the screen underneath.
                v_overlay.alpha = progress
            }

            override fun onClick() {
                VideoService_Proxy.INSTANCE.clickCover(video)
            }

            override fun onLongPress() {
            }

            // Unless controllerState is 5, the playing frame is copied into fd_scale_view so the
            // dragged image matches the video. Controls are hidden and the video view is hidden
            // while the drag runs. The play is reported with over type "other".
            override fun onPullDownStart() {
                if (VideoService_Proxy.INSTANCE.controllerState != 5) {
                    try {
                        VideoService_Proxy.INSTANCE.curFrame?.let {
                            currentFrame = BitmapDrawable(resources, it)
                            fd_scale_view.addImageDrawable(currentFrame, true)
                        }
                    } catch (e: Exception) {
                        a_2.a("FeedVideoDetail").c("create current frame bitmap failed!")
                    }
                } else {
                    currentFrame = null
                }
                sd_pinned.visibility = View.GONE
                btn_replay.visibility = View.GONE
                iv_back.visibility = View.GONE
                fd_scale_view.alpha = 1f
                reportVideoOver("other")
                VideoService_Proxy.INSTANCE.hideVideoView(true, true)
            }

            // Clears directPressBack before calling onBackPressed. The exit path then skips the
            // second report and frame capture, because this pull-down already did both.
            override fun onDismiss() {
                if (VideoService_Proxy.INSTANCE.controllerState == 5) {
                    fd_scale_view.appendDrawable(currentFrame)
                }
                directPressBack = false
                onBackPressed()
            }

            override fun onSettled() {

            }

            // Undoes onPullDownStart: the scale view becomes transparent and the video view shows
            // again. The controls are restored only when controllerState is 5.
            override fun onCancel() {
                //reset state
                if (VideoService_Proxy.INSTANCE.controllerState == 5) {
                    sd_pinned.visibility = View.VISIBLE
                    btn_replay.visibility = View.VISIBLE
                    iv_back.visibility = View.VISIBLE
                }
                fd_scale_view.alpha = 0f
                VideoService_Proxy.INSTANCE.hideVideoView(false, false)
            }
        })
        // Fresco hierarchy adapter that sends the loaded cover to fd_scale_view instead of a
        // drawee view. Only setImage acts; the other callbacks do nothing.
        val hierarchy = object : SettableDraweeHierarchy {
            override fun setImage(drawable: Drawable?, progress: Float, immediate: Boolean) {
                if (drawable == null) {
                    setFailure(null)
                    return
                }

                a_2.a("FeedVideoDetailActivity").c("hierarchy set image，intrinsicWidth: " + drawable.intrinsicWidth + "; intrinsicHeight: " + drawable.intrinsicHeight)
                // Aspect ratio is intrinsic width over height; for example, a 1080x1920 drawable
                // gives 0.5625.
                fd_scale_view.setImageAspectRatio(drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight)
                fd_scale_view.setImageDrawable(drawable)
            }

            override fun getTopLevelDrawable(): Drawable? {
                return null
            }

            override fun setProgress(progress: Float, immediate: Boolean) {
            }

            override fun setControllerOverlay(drawable: Drawable?) {
            }

            override fun setFailure(throwable: Throwable?) {
            }

            override fun reset() {
            }

            override fun setRetry(throwable: Throwable?) {
            }
        }

        val builder = Fresco.newDraweeControllerBuilder()
        val draweeHolder = DraweeHolder.create<DraweeHierarchy>(hierarchy, this)
        // Fresco tries the first cover's URLs in order and uses the first one it can load.
        builder.setFirstAvailableImageRequests(ImageLoader.buildRequests(video.cover.firstOrNull()?.url_list))
        draweeHolder.controller = builder.build()
        fd_scale_view.setController(draweeHolder)

        // Posted so that clip_view has been measured before startVideoTransition reads its
        // measured width and height.
        clip_view.post {
            startVideoTransition()
        }
    }

    private fun startVideoTransition() {
        // Playback starts only if finish has not already run, since the intent checks can finish
        // the activity earlier.
        if (!finishing) {
            VideoService_Proxy.INSTANCE.playVideo(
                true,
                fvd_video_container,
                false,
                this,
                sd_pinned,
                video,
                sd_pinned.layoutParams.width,
                sd_pinned.layoutParams.height,
                k.a(this),
                playListener,
                false,
                true
            )
        }

        val startRect = fromRect
        val endRect = visibleRect
        // Without both rects there is nothing to animate from, so the overlay is made fully opaque
        // at once.
        if (startRect == null || endRect == null) {
            v_overlay.alpha = 1f
            return
        }
        // Starting clip: the item's horizontal extent and the vertical part of fromRect that lies
        // inside visibleRect, which is the part that was visible in the list.
        val scaleClipRect = Rect()
        scaleClipRect.left = startRect.left
        scaleClipRect.top = Math.max(startRect.top, endRect.top)
        scaleClipRect.right = startRect.right
        scaleClipRect.bottom = Math.min(startRect.bottom, endRect.bottom)
        val startClipRect = Rect(scaleClipRect)
        // Example: a fromRect 600 px tall with visibleRect.top = -200 gives 300 + 200 = 500.
        val startCenterFromWindow =
            (startRect.bottom - startRect.top) / 2f + Math.abs(endRect.top)
        val endCenterFromWindow = clip_view.measuredHeight / 2f
        val clipRatio = ValueAnimator.ofFloat(0f, 1f)
        clipRatio.duration = ANIM_DURATION
        val endClipWidth = clip_view.measuredWidth
        val endClipHeight = clip_view.measuredHeight
        // Each frame moves the clip from the start clip toward the full clip_view bounds. At
        // progress 0.5 a start left of 40 becomes 20, and right becomes width - (width -
        // startRight) * 0.5. The container's translation shrinks to 0 over the same steps.
        clipRatio.addUpdateListener { animation ->
            val progress = animation.animatedValue as Float
            val clipProgress = 1 - progress
            scaleClipRect.left = (startClipRect.left * clipProgress).toInt()
            scaleClipRect.top = (startClipRect.top * clipProgress).toInt()
            scaleClipRect.right =
                endClipWidth - ((endClipWidth - startClipRect.right) * clipProgress).toInt()
            scaleClipRect.bottom =
                endClipHeight - ((endClipHeight - startClipRect.bottom) * clipProgress).toInt()
            clip_view.setClipBoundsCompatibility(scaleClipRect)
            clip_view.invalidate()
            fvd_video_container.translationY =
                (startCenterFromWindow - endCenterFromWindow) * clipProgress
            v_overlay.alpha = progress
        }
        clipRatio.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
            }
        })
        clipRatio.start()
    }

    private val playListener = object : PlayerCallbackAdapter() {
        override fun onPlayStart() {
            // Start time for the duration reported by reportVideoOver.
            playStartTime = System.currentTimeMillis()
            btn_replay.visibility = View.GONE
            iv_back.visibility = View.GONE
            if (suppressPinnedShow) {
                suppressPinnedShow = true
            } else {
                sd_pinned.visibility = View.VISIBLE
            }
        }

        // Restart reuses onPlayStart, so the duration timer resets.
        override fun onPlayRestart() {
            super.onPlayRestart()
            onPlayStart()
        }

        override fun onPlayStop() {
            super.onPlayStop()
        }

        override fun onProgressUpdate(progress: Int) {
            // Keeps only the maximum, so seeking backward never lowers the reported percent.
            if (progress > videoPercent) {
                videoPercent = progress
            }
        }

        // Leaves full screen, shows the replay button, back button and cover again, and reports
        // the play as finished at 100 percent.
        override fun onPlayComplete() {
            super.onPlayComplete()
            if (VideoService_Proxy.INSTANCE.isFullScreen()) {
                VideoService_Proxy.INSTANCE.tryExitFullScreen()
            }
            btn_replay.visibility = View.VISIBLE
            iv_back.visibility = View.VISIBLE
            sd_pinned.visibility = View.VISIBLE
            videoPercent = 100
            reportVideoOver("finished")
        }

        override fun onPlayPause() {
            super.onPlayPause()
            reportVideoOver("click_pause")
        }

        override fun onWifiOff() {
            super.onWifiOff()
            reportVideoOver("wifi_off")
        }
    }

    override fun onPause() {
        super.onPause()
        // finish already reported "other" and set finishing, so no background report is sent then.
        if (!finishing) {
            reportVideoOver("background")
        }
        if (VideoService_Proxy.INSTANCE.isFullScreen()) {
            VideoService_Proxy.INSTANCE.tryExitFullScreen()
        }
        if (VideoService_Proxy.INSTANCE.envSetup(this)) {
            VideoService_Proxy.INSTANCE.pauseVideo()
        }
    }

    /**
     * True for the back button and system back. onDismiss sets it false because the pull-down
     * handler has already captured the frame and sent the report.
     */
    private var directPressBack = true

    override fun finish() {
        finishing = true
        // reportVideoOver checks initialization itself, so calling it here is allowed even when
        // the intent checks failed.
        reportVideoOver("other")
        // finish() may run before the video was read from the intent
        if (this::video.isInitialized) {
            video.video.url_list?.firstOrNull()?.url?.takeIf { it.isNotEmpty() }?.let {
                val videoId = VideoService_Proxy.INSTANCE.getVideoId(it, video)
                // Uses the service's video id, or the first video URL when the id is null or
                // empty. No event is posted if neither is available.
                val key = videoId.takeIf { !it.isNullOrEmpty() } ?: video.video.url_list?.firstOrNull()?.url

                key?.takeIf { it.isNotEmpty() }?.let { nonNullKey ->
                    EventBus.getDefault().post(
                        VideoDetailBackEvent(listKey, nonNullKey, VideoService_Proxy.INSTANCE.currentPosition, VideoService_Proxy.INSTANCE.controllerState == 5)
                    )
                }
            }
        }
        // cleanVideo runs before super.finish on every path, including early finishes from
        // loadVideoFromIntent.
        VideoService_Proxy.INSTANCE.cleanVideo(this)
        super.finish()
    }

    override fun onBackPressed() {
        // In full screen, a back press only leaves full screen and the activity stays open.
        if (VideoService_Proxy.INSTANCE.isFullScreen()) {
            VideoService_Proxy.INSTANCE.tryExitFullScreen()
            return
        }

        // With no source rect there is no target for the exit animation, so the default back
        // behaviour runs.
        fromRect ?: run {
            super.onBackPressed()
            return
        }

        if (directPressBack) {
            reportVideoOver("other")
            try {
                VideoService_Proxy.INSTANCE.curFrame?.let {
                    currentFrame = BitmapDrawable(resources, it)
                    fd_scale_view.addImageDrawable(currentFrame, true)
                }
            } catch (e: Exception) {
                a_2.a("FeedVideoDetail").c("create current frame bitmap failed!")
            }
        }

        sd_pinned.visibility = View.GONE
        btn_replay.visibility = View.GONE
        fd_scale_view.alpha = 1f
        VideoService_Proxy.INSTANCE.hideVideoView(true, true)
        try {
            // A full focus area of (0, 0, 1, 1) gives a ScaleMatrixFactory of width 1, height 1
            // and centre (0.5, 0.5).
            val focusPoint = FocusPoint(0.0, 0.0, 1.0, 1.0)
            fd_scale_view.animateOut(
                fromRect, visibleRect, ScaleMatrixFactory(
                    focusPoint.width.toFloat(), focusPoint.height.toFloat(), (focusPoint.left + focusPoint.width / 2.0).toFloat(), (focusPoint.top + focusPoint.height / 2.0).toFloat()
                ), false, Runnable {
                // The activity finishes only after the exit animation completes.
                finish()
            }, true
            )
        } catch (e: RemoteException) {
            a_2.a("FeedVideoDetailActivity").c("animateDisappear e: $e")
            finish()
        }
    }

    private fun updatePlayCount() {
        // The local play count and the three delegates are updated only when reportItemAction
        // returns true.
        com.bytedance.common.utility.b.e(Runnable {
            if (ActionReporter.reportItemAction(video.itemId, video.userId)) {
                video.playCount++
                FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(video.itemId, 4)
                FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(video.itemId, 4)
                DetailDelegateService_Proxy.INSTANCHE.notifyItemChanged(video.itemId, 4)
            }
        }, null, false).start()
    }

    private var suppressPinnedShow = true

    private fun reportPlayEvent(type: String) {
        // The event is skipped when the video is unset or buildLogJson returns null.
        if (!this::video.isInitialized) return
        val logData = buildLogJson()
        if (logData != null) {
            logData.put("video_play_type", type)
            EventTracker.getInstance().onEvent("video_play", logData)
        }
    }

    private fun reportVideoOver(overType: String) {
        try {
            if (!this::video.isInitialized) return
            // The "click_pause", "wifi_off" and "finished" types are always sent. "other" and
            // "background" are sent only when controllerState is 2. Because playStartTime is reset
            // after sending, repeated calls do not re-count the same time.
            if (overType == "click_pause" || VideoService_Proxy.INSTANCE.controllerState == 2 || overType == "wifi_off" || overType == "finished") {
                val logData = buildLogJson()
                if (logData != null) {
                    logData.put("duration", System.currentTimeMillis() - playStartTime)
                    logData.put("is_fullscreen", if (VideoService_Proxy.INSTANCE.isFullScreen()) "1" else "0")
                    logData.put("video_over_type", overType)
                    logData.put("video_percent", videoPercent)
                    video.duration?.let {
                        if (it.toInt() > 0) {
                            // video.duration is multiplied by 1000 and sent as an integer, but
                            // only when its integer part is positive.
                            logData.put("video_total_duration", (it * 1000).toInt())
                        }
                    }
                    val playType = when {
                        replayPlay ->
                            "replay"

                        autoPlay ->
                            "auto"

                        else ->
                            "click_play"
                    }

                    logData.put("video_play_type", playType)
                    EventTracker.getInstance().onEvent("video_over", logData)
                    playStartTime = 0
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun buildLogJson(): JSONObject? {
        try {
            // Returns null when the intent has no "intent_mob_constant" wrapper or either lateinit
            // field is unset. Any exception while building also gives null.
            val logDataWrapper = intent.getParcelableExtra<LogDataWrapper?>("intent_mob_constant")
                    ?.takeIf { this::video.isInitialized && this::feedItem.isInitialized }
                    ?: return null
            val data = JSONObject().apply {
                put("scene_name", LogDataCache.getSource())
            }
            // When community_item is null, the result holds only scene_name.
            feedItem.community_item?.let {
                it.log_pb?.let { data.put("log_pb", it) }
                logDataWrapper.page?.let { data.put("page", it) }
                logDataWrapper.page_type?.let { data.put("page_type", it) }
                logDataWrapper.from_page?.let { data.put("from_page", it) }
                logDataWrapper.from_page_type?.let { data.put("from_page_type", it) }
                data.put("item_id", it.item_id.toString())
                data.put("item_level", it.level)
                it.author?.let { data.put("author_id", it.id.toString()) }
                // Only the first topic of a non-empty topic_list is logged.
                it.topic_list?.takeIf { it.isNotEmpty() }?.get(0)?.let { topic ->
                    data.put("topic_id", topic.id.toString())
                    topic.title?.let { data.put("topic_name", it) }
                }
            }
            return data
        } catch (e: Exception) {
            return null
        }
    }

    override fun getTransitionType(): Int {
        return 3
    }

    /**
     * Clicks are handled by the listeners set in loadVideoFromIntent; this interface method does
     * nothing.
     */
    override fun onClick(v: View?) {
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }
}
