package com.wellavio.android.life.basefeed.view

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.wellavio.android.auto.VideoService_Proxy
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedBindRef
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.model.LifeVideo

abstract class BaseVideoViewHolder : BaseFeedCard(),
        View.OnClickListener {

    lateinit var video: FeedBindRef

    /**
     * video and rootView are lateinit. Check hasVideo or hasRootView before reading them, or the
     * read throws UninitializedPropertyAccessException.
     */
    fun hasVideo() = ::video.isInitialized

    lateinit var rootView: FrameLayout

    var fragment: BaseFeedFragment? = null

    var position: Int = 0

    val handler = Handler(Looper.getMainLooper())

    val lifeVideo : LifeVideo? get() = if (hasVideo()) video.data else null

    val currentItem get() = if (hasVideo()) video.wrapper else null

    val playUrl
        get() = if (hasVideo()) {
            // Prefers the id returned by VideoService_Proxy and falls back to the first raw URL
            // when that id is null or empty. It is null without a video or with an empty url_list.
            val rawUrl = video.data.video.url_list?.firstOrNull()?.url
            val videoId = VideoService_Proxy.INSTANCE.getVideoId(rawUrl, lifeVideo)
            videoId.takeUnless { it.isNullOrEmpty() } ?: video.data.video.url_list?.firstOrNull()?.url
        } else null



    fun hasRootView() = ::rootView.isInitialized

    /** Bound to an item and showing it: the list's controller may play it. */
    fun isActive() = hasVideo() && hasRootView()

    /** Binds the wrapper's video into the container (a cell without a usable video binds nothing). */
    abstract fun bindVideo(feedFragment: BaseFeedFragment?, wrapper: FeedWrapper?, container: RelativeLayout)

    abstract fun onVideoStart()
    abstract fun onVideoPause()
    abstract fun onVideoStop()
    abstract fun onVideoRelease()
}
