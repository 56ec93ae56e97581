/*
 * Binds one feed video card. bindVideo checks the feed item, may swap in a local draft video with
 * a blurred background, and wraps a LifeVideo in a FeedBindRef; setupContentView then inflates and
 * sizes the card. computeCoverSize rewrites the stored video width and height to fit the screen,
 * and a play click later passes those rewritten values to the player. Clicks go to
 * VideoService_Proxy. Play and replay also raise the play count in a background job and notify
 * three list delegates. The player's start, pause, stop and release callbacks switch the overlay
 * buttons.
 */
package com.wellavio.android.life.basefeed.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.wellavio.android.auto.DetailDelegateService_Proxy
import com.wellavio.android.auto.FeedDelegateService_Proxy
import com.wellavio.android.auto.FixedListServiceDelegate_Proxy
import com.wellavio.android.auto.PublishService_Proxy
import com.wellavio.android.auto.VideoService_Proxy
import com.wellavio.android.common.ui.binding.DraweeBuilder
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.ui.binding.ImageRequestConfig
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.common.utils.CountFormatter
import com.wellavio.android.common.utils.image.FastBlur
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedBindRef
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.life.basefeed.report.ActionReporter
import com.wellavio.android.model.Image
import com.wellavio.android.model.ImageUrl
import com.wellavio.android.model.LifeVideo
import com.wellavio.android.model.Video
import com.wellavio.android.model.VideoUrl
import com.bytedance.common.utility.b.e
import com.bytedance.common.utility.k
import com.wellavio.android.module.concurrent.MainThreadHelper
import logging.core.Logger2 as Logger

class FeedVideoController : BaseVideoViewHolder(), View.OnClickListener {
    /**
     * Stays true only when binding a preprocessing item whose draft has a video. It decides which
     * view anchors playback and how the cover and blur views are sized.
     */
    private var isBlurMode = false
    companion object {}
    override fun bindVideo(feedFragment: BaseFeedFragment?, wrapper: FeedWrapper?, container: RelativeLayout) {
        fragment = feedFragment
        val clientItem = wrapper?.feedData?.item
        // All four fields must be present, or the call does nothing: video keeps its earlier value
        // and the container is left untouched.
        if (clientItem?.feed_video != null && clientItem.cover_image_list != null && clientItem.author != null && clientItem.stats != null) {
            // Play is flagged as blocked only when level is exactly 50.
            val isBlockedPlay = (clientItem.level == 50L)
            var feedVideo: Video = clientItem.feed_video!!
            // For an item still preprocessing, the local draft stands in for the server video and
            // covers.
            if (clientItem.preprocessing == true) {
                isBlurMode = true
                PublishService_Proxy.INSTANCE.getDraftById(clientItem.item_id)?.let {
                    it.video?.run {
                        // A draft video with no path returns here, so blur mode stays on while the
                        // server video and covers are kept.
                        val videoPath = videoPath ?: return@run
                        // The blurred cover arrives later through blurSubscriber, apart from this
                        // bind.
                        FastBlur.loadLocalImage(
                            cover,
                            feedFragment?.context, blurSubscriber
                        )

                        clientItem.cover_image_list =
                            listOf(
                                Image(
                                    width,
                                    height,
                                    null,
                                    listOf<ImageUrl>(ImageUrl("file://$cover")),
                                    false,
                                    false
                                )
                            )
                        // The draft duration is divided by 1000 with integer division, so 15300
                        // becomes 15; setupContentView multiplies it by 1000 again for display.
                        clientItem.video_duration = duration / 1000
                        // The id is empty, and the only URL is the local file path.
                        feedVideo = Video("", width, height, listOf(VideoUrl(videoPath, 0)))
                    }
                } ?: kotlin.run {
                    // Reached when no draft is found or the draft has no video.
                    isBlurMode = false
                }
            } else {
                isBlurMode = false
            }

            // A missing width or height falls back to 1.
            val list = LifeVideo(
                clientItem.item_id,
                clientItem.author!!.id,
                feedVideo.width ?: 1,
                feedVideo.height ?: 1,
                feedVideo,
                clientItem.cover_image_list!!,
                clientItem.video_duration, clientItem.stats!!.play_count, isBlockedPlay
            )

            // video must be set before setupContentView, which reads video.data and resizes it.
            video = FeedBindRef(list, wrapper!!)
            setupContentView(container)
        }
    }

    /**
     * Takes the decoded local draft cover, blurs it and sets it as the background of the blur
     * view.
     */
    private val blurSubscriber = object: BaseBitmapDataSubscriber() {
        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>?) {
            Log.d("Jordan", "fetch failed")
        }

        override fun onNewResultImpl(bitmap: Bitmap?) {
            bitmap?.let {
                // Passes 7 to FastBlur.blur and drops a null or recycled result.
                FastBlur.blur(it, 7)?.takeIf { !it.isRecycled }?.let {
                    // The view is changed through handler, not directly inside the subscriber
                    // callback.
                    handler.post(object: Runnable {
                        override fun run() {
                            val blurBg = BitmapDrawable(it)
                            rootView.findViewById<SimpleDraweeView>(R.id.blur)!!.setBackgroundDrawable(blurBg)
                        }

                    })
                }
            }
        }

    }

    /**
     * A fresh card is inflated on every bind and replaces whatever the container held, so no
     * visibility or text from an earlier bind carries over.
     */
    private fun setupContentView(layout: RelativeLayout) {
        rootView = LayoutInflater.from(layout.context).inflate(R.layout.feed_video_content, layout, false) as FrameLayout
        layout.removeAllViews()
        layout.addView(rootView)

        //duration
        rootView.findViewById<TextView>(R.id.duration)?.let {
            // Duration is stored divided by 1000, so it is scaled back up before formatting. A
            // null duration throws here.
            it.text = CountFormatter.formatDuration(video.data.duration!!.toInt() * 1000)
        }
        //play count
        rootView.findViewById<TextView>(R.id.play_count)?.let {
            it.text = "${CountFormatter.formatCount(video.data.playCount.toInt(), 1)}次观看"
        }
        //click listener
        rootView.findViewById<ImageView>(R.id.btn_play)!!.setOnClickListener(this)
        rootView.findViewById<ImageView>(R.id.btn_replay)!!.setOnClickListener(this)
        rootView.findViewById<SimpleDraweeView>(R.id.cover)!!.setOnClickListener(this)
        if (video.data.isUserEssence) {
            rootView.findViewById<TextView>(R.id.tv_essence)?.visibility = View.VISIBLE
        }
        val context = layout.context
        // computeCoverSize also rewrites video.data width and height, and the cover sizing below
        // relies on that.
        val coverArr = computeCoverSize(context)
        rootView.findViewById<SimpleDraweeView>(R.id.cover)?.let { cover ->
            cover.layoutParams?.apply {
                // In blur mode the cover takes the fitted video size while the blur view fills the
                // whole box. For example, a portrait video gets a 562x1000 cover over a 1000x1000
                // blur.
                width = if (!isBlurMode) coverArr[0] else video.data.width
                height = if (!isBlurMode) coverArr[1] else video.data.height
                cover.layoutParams = this
            }
        }
        if (isBlurMode) {
            rootView.findViewById<SimpleDraweeView>(R.id.blur)?.apply {
                this.visibility = View.VISIBLE
                layoutParams?.let {
                    it.width = coverArr[0]
                    it.height = coverArr[1]
                    layoutParams = it
                }
            }
        } else {
            rootView.findViewById<SimpleDraweeView>(R.id.blur)!!.visibility = View.GONE
        }
        //cover. resize image
        val requestConfig = ImageRequestConfig.create().setResizeOptions(ResizeOptions(coverArr[0], coverArr[1]))
        val controllerConfig = DraweeBuilder.create()
        // The image loads only when a cover exists. The URL is resized to the cover view's current
        // width and height.
        if (video.data.cover.isNotEmpty()) {
            ImageLoader.load(rootView.findViewById<SimpleDraweeView>(R.id.cover),
                ImageUrlUtils
                    .resizeImageUrls(video.data.cover[0], rootView.findViewById<SimpleDraweeView>(R.id.cover)!!.width, rootView.findViewById<SimpleDraweeView>(R.id.cover)!!.height),
                requestConfig,
                controllerConfig)
        }
    }

    //Return real cover size from video config
    private fun computeCoverSize(context: Context): Array<Int> {
        // The box width is the screen width minus k.b(context, 30f). The 196/345 height is
        // replaced in both branches below.
        val width = Resources.getSystem().displayMetrics.widthPixels - k.b(context, 30f).toInt()
        var height = width * 196 / 345
        // Landscape keeps the box width and scales the height. With a 1000 px box, a 1920x1080
        // video becomes 1000x562 by integer division.
        if (video.data.width > video.data.height) {
            height = video.data.height * width / video.data.width
            video.data.width = width
            video.data.height = height
        } else {
            // Portrait or square makes the box square and scales the video width to the box
            // height. For example, 720x1280 becomes 562x1000, and 1000x1000 is returned.
            video.data.width = video.data.width * width / video.data.height
            height = width
            video.data.height = height
        }
        return arrayOf(width, height)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_play -> {
                // Attaching this holder first lets the controller reach the callbacks below. In
                // blur mode the blur view replaces the cover as the playback anchor, and the
                // fitted width and height are passed along.
                fragment?.getVideoController()?.attachView(this)
                incrementPlayCount()
                VideoService_Proxy.INSTANCE.playVideo(
                    true,
                    fragment?.getVideoHolder(),
                    false,
                    v.context,
                    if (!isBlurMode) rootView.findViewById<SimpleDraweeView>(R.id.cover) else rootView.findViewById<SimpleDraweeView>(R.id.blur),
                    video.data, video.data.width, video.data.height, k.a(v.context),
                    fragment?.getVideoController(), false, false
                )
            }
            R.id.cover, R.id.blur -> {
                // A cover tap hands the video data to clickCover without starting playback here.
                VideoService_Proxy.INSTANCE.clickCover(video.data)
            }
            R.id.btn_replay -> {
                incrementPlayCount()
                VideoService_Proxy.INSTANCE.replayVideo()
                // Replay detaches this holder from the fragment's controller after restarting.
                fragment?.getVideoController()?.detachView(this)
            }
        }
    }

    /**
     * The work runs in the job started through e. The count, the label and the delegates change
     * only when reportItemAction returns true.
     */
    private fun incrementPlayCount() {
        val job = object : Runnable {
            override fun run() {
                if (ActionReporter.reportItemAction(video.data.itemId, video.data.userId)) {
                    video.data.playCount++
                    MainThreadHelper.runOnMainThread(object : Runnable {
                        override fun run() {
                            rootView.findViewById<TextView>(R.id.play_count)?.text = "${CountFormatter.formatCount(video.data.playCount.toInt(), 1)}次观看"
                        }
                    })
                    // Payload type 4 carries the play count
                    FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(video.data.itemId, 4)
                    // The same item id and payload also go to the fixed-list and detail delegates.
                    FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(video.data.itemId, 4)
                    DetailDelegateService_Proxy.INSTANCHE.notifyItemChanged(video.data.itemId, 4)
                }
            }
        }
        e(job, null, false).start()
    }

    /**
     * Any type other than 4, or a null value, is ignored. A value that is not a Long throws
     * ClassCastException.
     */
    fun updatePlayCount(type: Int, value: Any?) {
        if (type == 4 && value != null) {
            video.data.playCount = value as Long
            rootView.findViewById<TextView>(R.id.play_count)?.let {
                it.text = "${CountFormatter.formatCount(video.data.playCount.toInt(), 1)}次观看"
            }
        }
    }

    override fun onVideoStart() {
        // Playback started, so all three overlay controls are hidden. Each callback sets its own
        // position code.
        position = 2
        rootView.findViewById<ImageView>(R.id.btn_play)!!.visibility = View.GONE
        rootView.findViewById<TextView>(R.id.duration)!!.visibility = View.GONE
        rootView.findViewById<ImageView>(R.id.btn_replay)!!.visibility = View.GONE
        if (hasVideo()) {
            Logger.tag("FeedVideoController").log("playVideo onVideoStart ${video.data.itemId}")
        }
    }

    override fun onVideoPause() {
        // Pause hides play but shows duration and replay.
        position = 5
        rootView.findViewById<ImageView>(R.id.btn_play)!!.visibility = View.GONE
        rootView.findViewById<TextView>(R.id.duration)!!.visibility = View.VISIBLE
        rootView.findViewById<ImageView>(R.id.btn_replay)!!.visibility = View.VISIBLE
        if (hasVideo()) {
            Logger.tag("FeedVideoController").log("playVideo onVideoComplete ${video.data.itemId}")
        }

    }


    override fun onVideoStop() {
        // Stop only records the position and logs, leaving the buttons as they were.
        position = 4
        if (hasVideo()) {
            Logger.tag("FeedVideoController").log("playVideo onVideoPause ${video.data.itemId}")
        }
    }
    override fun onVideoRelease() {
        // Release restores the idle card: play and duration are shown and replay is hidden.
        position = 6
        rootView.findViewById<ImageView>(R.id.btn_play)!!.visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.duration)!!.visibility = View.VISIBLE
        rootView.findViewById<ImageView>(R.id.btn_replay)!!.visibility = View.GONE
        if (hasVideo()) {
            Logger.tag("FeedVideoController").log("playVideo onVideoRelease ${video.data.itemId}")
        }
    }
}
