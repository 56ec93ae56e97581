/*
 * Binds one community feed item that carries a video into a feed list cell, and drives the cell's
 * play, replay and duration overlay. bindVideo builds a LifeVideo from the feed wrapper, then
 * inflates the cell and loads a sized cover. tryAutoPlay and the onVideo callbacks then move the
 * cell between playing and completed states, using the fragment's video controller position map
 * keyed by playUrl. A tap on the cover reports the action and opens FeedVideoDetailActivity with
 * the cover's screen bounds. If the shared player is in controller state 2, the tap also leaves a
 * still frame in the cell.
 */
package com.wellavio.android.life.basefeed.view

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.support.v4.app.ActivityCompat
import android.support.v4.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bytedance.common.utility.NetworkUtils
import com.bytedance.common.utility.b.e
import com.bytedance.common.utility.k
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.wellavio.android.auto.DetailDelegateService_Proxy
import com.wellavio.android.auto.FeedDelegateService_Proxy
import com.wellavio.android.auto.FixedListServiceDelegate_Proxy
import com.wellavio.android.auto.PublishService_Proxy
import com.wellavio.android.auto.VideoService_Proxy
import com.wellavio.android.auto.video.PlayListener
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.binding.DraweeBuilder
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.ui.binding.ImageRequestConfig
import com.wellavio.android.common.utils.CountFormatter
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedBindRef
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.life.basefeed.activity.FeedVideoDetailActivity
import com.wellavio.android.life.basefeed.report.ActionReporter
import com.wellavio.android.life.basefeed.report.FeedVideoController
import com.wellavio.android.model.Image
import com.wellavio.android.model.ImageUrl
import com.wellavio.android.model.LifeVideo
import com.wellavio.android.model.Video
import com.wellavio.android.model.VideoUrl

import b.a.a_2

class CommunityVideoHolder: BaseVideoViewHolder(), View.OnClickListener {

    /**
     * Set on every successful parse up to the preprocessing check: true while the item is still
     * being processed after publishing, false otherwise.
     */
    private var coverPending: Boolean = false

    override fun bindVideo(communityFeedFragment: BaseFeedFragment?,
                              feedWrapper: FeedWrapper?,
                              container: RelativeLayout) {
        // The fragment is stored before the null checks, so it stays set even when nothing is
        // bound.
        fragment = communityFeedFragment
        if (feedWrapper == null) {
            return
        }
        // If the item lacks required fields, the previous video and views are left untouched;
        // bindContent is only reached with a fresh FeedBindRef.
        val lifeVideo = parseFromWrapper(feedWrapper) ?: return
        video = FeedBindRef(lifeVideo, feedWrapper)
        bindContent(container)
    }

    private fun parseFromWrapper(feedWrapper: FeedWrapper): LifeVideo? {
        // Returns null for any missing required field, so LifeVideo can later dereference these
        // fields with !!.
        val communityItem = feedWrapper.feedData?.community_cell?.community_item ?: return null
        val itemVideo = communityItem.video
        if (itemVideo == null || itemVideo.duration == null
                || itemVideo.cover_info == null || communityItem.author == null
                || communityItem.stats == null
                || itemVideo.video_high == null || itemVideo.cover_info!!.middle == null) {
            return null
        }
        // A preprocessing item's server-side media may not exist yet, so video, duration and cover
        // image are replaced from the local publish draft when one with a video path is found.
        if (communityItem.preprocessing==true) {
            coverPending = true
            val draft = PublishService_Proxy.INSTANCE.getDraftById(communityItem.item_id)
            val publishVideo = draft?.video
            if (publishVideo != null) {
                val videoPath = publishVideo.videoPath
                if (videoPath != null) {
                    val image = Image(publishVideo.width, publishVideo.height, null, listOf(
                            ImageUrl("file://" + publishVideo.cover)
                    ), false, false)
                    itemVideo.cover_image = image
                    // The draft duration is divided by 1000 to match the unit used by
                    // updateDurationText, which multiplies by 1000 before formatting.
                    itemVideo.duration = publishVideo.duration / 1000

                    // The local file path becomes the single play URL of a replacement
                    // high-quality video.
                    itemVideo.video_high = Video("", publishVideo.width, publishVideo.height, mutableListOf(VideoUrl(videoPath, 0)))
                }
            }
        } else {
            coverPending = false
        }
        return LifeVideo(
                itemId = communityItem.item_id,
                userId = communityItem.author!!.id,
                width = itemVideo.video_high!!.width ?: 1,
                height = itemVideo.video_high!!.height ?: 1,
                video = itemVideo.video_high!!,
                cover = listOf(itemVideo.cover_info!!.middle!!),
                duration = itemVideo.duration,
                playCount = communityItem.stats!!.play_count,
                isUserEssence = false,
                focus = itemVideo.cover_info!!.focus
        )
    }

    private fun bindContent(container: RelativeLayout) {
        // Inflated without attaching; the container is then cleared so a recycled cell holds only
        // this item's content.
        val rootView = LayoutInflater.from(container.context).inflate(
                R.layout.community_feed_video_content, container, false) as FrameLayout
        this.rootView = rootView
        container.removeAllViews()
        container.addView(this.rootView)

        // Called after rootView is assigned because it looks up the duration view inside it.
        updateDurationText()
        rootView.findViewById<SimpleDraweeView>(R.id.community_cover)!!.setOnClickListener(this@CommunityVideoHolder)
        val playBtn = rootView.findViewById<ImageView>(R.id.btn_play)!!
        playBtn.visibility = View.VISIBLE
        // The still-frame overlay is hidden on bind; jumpToDetailActivity only shows it while
        // playback moves to the detail screen.
        val currentFrame = rootView.findViewById<ImageView>(R.id.community_current_frame)!!
        currentFrame.visibility = View.GONE

        val size = computeCoverSize(container.context,
                video.data.width, video.data.height)

        // change size
        val cover = rootView.findViewById<SimpleDraweeView>(R.id.community_cover)
        if (cover != null) {
            cover.layoutParams?.run {
                width = size[0]
                height = size[1]
                cover.layoutParams = this
            }
            val currentFrame1 = rootView.findViewById<ImageView>(R.id.community_current_frame)
            currentFrame1?.layoutParams?.run {
                width = size[0]
                height = size[1]
                cover.layoutParams = this
            }
        }

        val resizeOptions = ResizeOptions(size[0], size[1])
        val imageOptions = ImageRequestConfig.create().setResizeOptions(resizeOptions)
        val imageCallbacks = DraweeBuilder.create()

        // Only the first cover image is used. Its first URL doubles as the shared-element
        // transition name, and the image is requested resized to the computed cover size.
        video.data.cover.run {
            if (this.isNotEmpty()) {
                this[0]?.url_list?.get(0)?.url?.let { ViewCompat.setTransitionName(rootView.findViewById<SimpleDraweeView>(R.id.community_cover)!!, it) }
                ImageLoader.load(rootView.findViewById<SimpleDraweeView>(R.id.community_cover),
                        ImageUrlUtils.resizeImageUrls(this[0], size[0], size[1]),
                        imageOptions,
                        imageCallbacks)
            }
        }
        a_2.a("forTest").b("content bind")
        // 5：已播放完成，恢复完成状态
        val fragment = fragment
        // Position entries are pairs of (state, milliseconds played). A stored state 5 means the
        // video already finished, so the cell is rebound straight into the replay layout.
        if (fragment != null) {
            fragment.getVideoController()?.positions?.also {
                val position = it[playUrl]
                if (position != null) {
                    if (position.first == 5) {
                        a_2.a("forTest").b("content has complete")
                        onVideoPause()
                    }
                }
            }
        }
    }

    fun updateDurationText() {
        // Starts from the full duration and shows the time remaining. For example, duration 30
        // with a stored position of 12000 ms shows 18, formatted from 18000. A finished entry
        // (state 5) shows 0.
        var duration = video.data.duration?.toInt() ?: 0
        fragment?.getVideoController()?.positions?.also {
            val position = it[playUrl]
            if (position != null) {
                if (position.first == 5) {
                    duration = 0
                } else {
                    duration -= position.second / 1000
                }
            }
        }
        rootView.findViewById<TextView>(R.id.community_duration)?.apply {
            this.text = CountFormatter.formatDuration(1000 * duration)
        }
    }

    /**
     * Call after bindContent, since this reads rootView and video. originPos is passed through
     * unchanged to playVideo.
     */
    fun tryAutoPlay(originPos: Int) {
        a_2.a("forTest").b("content try auto play originPos: $originPos")
        val baseFeedDelegate = fragment?.getVideoController() ?: return
        rootView.findViewById<ImageView>(R.id.community_current_frame)!!.visibility = View.GONE
        // 控制器状态 2：自动播放
        if (VideoService_Proxy.INSTANCE.getControllerState() == 2
                && !VideoService_Proxy.INSTANCE.hasBind(video.data)) { // 在不等于自己的播放到其它播放信息流
            (fragment?.getVideoController() as? FeedVideoController)?.run {
                this.reportVideoOver("impression_pass", getCurrentContent())
            }
            VideoService_Proxy.INSTANCE.pauseVideo()
        }
        baseFeedDelegate.positions?.also {
            val position = it[playUrl]
            if (position != null) {
                // A finished video is not restarted automatically; the cell shows replay and a
                // zero duration and stops here.
                if (position.first == 5) {
                    onVideoPause()
                    updateDurationText()
                    a_2.a("forTest").b("content try auto play but has complete")
                    return
                }
            }
        }
        // isVisible on the controller decides between starting or resuming playback and restoring
        // the idle play button.
        if (baseFeedDelegate.isVisible) {
            rootView.findViewById<ImageView>(R.id.btn_play)!!.visibility = View.GONE
            // A new binding counts as a play and starts playback into the cover view. An already
            // bound item is only resumed, and only outside auto-play state.
            if (!VideoService_Proxy.INSTANCE.hasBind(video.data)) {
                recordPlayCount()
                VideoService_Proxy.INSTANCE.playVideo(true,
                        fragment?.getVideoHolder(), rootView.context,
                        true,
                        rootView.findViewById<SimpleDraweeView>(R.id.community_cover),
                        video.data, video.data.width, video.data.height,
                        k.a(rootView.context),
                        (fragment?.getVideoController() as PlayListener?),
                        false, false, true, originPos, true
                )
            } else if (VideoService_Proxy.INSTANCE.getControllerState() != 2){ // 恢复播放
                VideoService_Proxy.INSTANCE.resumeVideo()
            }
        } else {
            // Resets to the idle overlay only if the play button was hidden, which avoids
            // redundant visibility changes.
            if (rootView.findViewById<ImageView>(R.id.btn_play)!!.visibility != View.VISIBLE) {
                rootView.findViewById<ImageView>(R.id.btn_play)!!.visibility = View.VISIBLE
                rootView.findViewById<TextView>(R.id.community_duration)!!.visibility = View.VISIBLE
                rootView.findViewById<ImageView>(R.id.btn_replay)!!.visibility = View.GONE
            }
        }
    }

    private fun recordPlayCount() {
        // Runs inside a Runnable handed to e and started. The count and the change notifications,
        // with payload 4, happen only when reportItemAction returns true.
        e(Runnable {
            if (ActionReporter.reportItemAction(video.data.itemId, video.data.userId)) {
                video.data.playCount++
                FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(video.data.itemId, 4)
                FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(video.data.itemId, 4)
                DetailDelegateService_Proxy.INSTANCHE.notifyItemChanged(video.data.itemId, 4)
            }
        }, null, false).start()
    }


    override fun onVideoStart() {
        // The numbers given to position are the states that the controller's position map stores;
        // 2 is playback started.
        position = 2
        a_2.a("forTest").b("content onVideoStart vid: $playUrl")
        rootView.findViewById<ImageView>(R.id.community_current_frame)!!.visibility = View.GONE
    }

    override fun onVideoPause() {
        // State 5 is completion: the play button is replaced by replay and the duration stays
        // visible. bindContent and tryAutoPlay use this state to rebuild the layout.
        position = 5
        rootView.findViewById<ImageView>(R.id.btn_play)!!.visibility = View.GONE
        rootView.findViewById<TextView>(R.id.community_duration)!!.visibility = View.VISIBLE
        rootView.findViewById<ImageView>(R.id.btn_replay)!!.visibility = View.VISIBLE
        a_2.a("forTest").b("content onVideoComplete vid: $playUrl")
    }

    override fun onVideoStop() {
        position = 4
        a_2.a("forTest").b("content onVideoPause vid: $playUrl")
    }

    override fun onVideoRelease() {
        position = 6
        a_2.a("forTest").b("content onVideoRelease vid: $playUrl")
    }

    // 横向视频按 16:9，其余为方形
    private fun computeCoverSize(context: Context, width: Int, height: Int): Array<Int> {
        // Width comes from the system display metrics, not the container, minus the value k.b
        // returns for 30f. If that leaves 1000, a landscape video gets 1000 x 562 (562.5
        // truncated) and any other shape gets 1000 x 1000.
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        val coverWidth = screenWidth - k.b(context, 30f).toInt()
        val coverHeight = if (width > height) {
            (coverWidth * 9.0f / 16.0f).toInt()
        } else {
            coverWidth
        }
        return arrayOf(coverWidth, coverHeight)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.community_cover) {
            // When both NetworkUtils checks hold, the jump waits for the notice dialog's positive
            // button; otherwise it happens at once.
            if (NetworkUtils.c(v.context) && !NetworkUtils.b(v.context)) {
                VideoService_Proxy.INSTANCE.showNoWifiNoticeDialog(v.context, DialogInterface.OnClickListener { _, _ ->
                    jumpToDetailActivity()
                }, true, null)
            } else {
                jumpToDetailActivity()
            }
        }
    }

    private fun jumpToDetailActivity() {
        // Nothing happens once the fragment is detached from its activity.
        val activity = fragment?.activity ?: return
        val controller = fragment?.getVideoController() as? FeedVideoController
        var isReplayPlayType = false
        if (controller != null) {
            controller.reportBlackClick(this)
            // Both checks run against the buttons as they are now, before they are hidden at the
            // end of this method. A visible play button on an unbound item reports "click_play"; a
            // visible replay button reports "replay" and marks the intent as a replay.
            if (rootView.findViewById<ImageView>(R.id.btn_play)!!.visibility == View.VISIBLE
            && !VideoService_Proxy.INSTANCE.hasBind(video.data)) {
                a_2.a("video").b("jumpToDetailActivity mob click play")
                controller.reportVideoPlay(this, "click_play")
            }
            if (rootView.findViewById<ImageView>(R.id.btn_replay)!!.visibility == View.VISIBLE) {
                a_2.a("video").b("jumpToDetailActivity mob replay")
                controller.reportVideoPlay(this, "replay")
                isReplayPlayType = true
            }
        }
        val intent: Intent = Intent(activity, FeedVideoDetailActivity::class.java).apply {
            putExtra("bundle_video", video.data)
            // The raw community cell is passed along with the built LifeVideo when the wrapper has
            // one.
            video.wrapper.feedData?.community_cell?.run {
                putExtra("bundle_feed", this)
            }
            fragment?.run {
                if (LogDataCache.getLogData(this) != null) {
                    putExtra("intent_mob_constant", LogDataCache.getLogData(this))
                }
            }
            // Window-relative bounds of the cover, and below them its visible global rect, are
            // added only when the cover is attached. The detail screen receives them as
            // bundle_from_rect and visible_rect.
            var touchBounds: Rect? = getLocationRect(rootView.findViewById<SimpleDraweeView>(R.id.community_cover))
            if (touchBounds != null) {
                putExtra("bundle_from_rect", touchBounds)
            }
            touchBounds = getVisibleRect(rootView.findViewById<SimpleDraweeView>(R.id.community_cover))
            if (touchBounds != null) {
                putExtra("visible_rect", touchBounds)
            }
            // Flags the detail screen that the tap happened while the player was in auto-play
            // state.
            if (VideoService_Proxy.INSTANCE.getControllerState() == 2) {
                putExtra("is_auto_play_type", true)
            }

            putExtra("is_replay_play_type", isReplayPlayType)
            fragment?.run {
                putExtra("list_key", presenter.getPageTag())
            }
        }

        ActivityCompat.startActivity(activity, intent, null)
        rootView.findViewById<ImageView>(R.id.btn_play)!!.visibility = View.GONE // 点击播放后隐藏按钮
        rootView.findViewById<ImageView>(R.id.btn_replay)!!.visibility = View.GONE // 点击播放后隐藏按钮
        // If auto-playing, the inline session is reported as ended with "other" and its view
        // hidden. The player's current frame, when available, is shown in the still-frame overlay
        // so the cell does not go blank.
        if (VideoService_Proxy.INSTANCE.getControllerState() == 2) {
            (fragment?.getVideoController() as? FeedVideoController)?.run {
                this.reportVideoOver("other", this@CommunityVideoHolder)
            }
            VideoService_Proxy.INSTANCE.hideVideoView(true, true)
            a_2.a("videoTest").b("go vd pause")
            VideoService_Proxy.INSTANCE.getCurFrame()?.run {
                rootView.findViewById<ImageView>(R.id.community_current_frame)!!.setImageBitmap(this)
                rootView.findViewById<ImageView>(R.id.community_current_frame)!!.visibility = View.VISIBLE
            }
        }
    }

    private fun getLocationRect(view: View?): Rect? {
        if (view == null) {
            return null
        }

        // A detached view has no meaningful window position, so no rect is returned and the extra
        // is skipped.
        if (!ViewCompat.isAttachedToWindow(view)) {
            return null
        }

        val location = IntArray(2)
        view.getLocationInWindow(location)

        // Converts the top-left window position plus the view's size into absolute bounds, for
        // example (0, 300) with 1000 x 562 gives Rect(0, 300, 1000, 862).
        return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
    }

    private fun getVisibleRect(view: View?): Rect? {
        if (view == null) {
            return null
        }
        if (!ViewCompat.isAttachedToWindow(view)) {
            return null
        }
        val rect = Rect()
        // Returns the rect that getGlobalVisibleRect fills with the on-screen part of the view in
        // global coordinates.
        view.getGlobalVisibleRect(rect)
        return rect
    }

}
