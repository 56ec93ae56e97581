package com.wellavio.android.life.basefeed

import com.wellavio.android.life.basefeed.view.BaseFeedCard

/** Autoplay of the videos in a feed list, as the list fragment and adapter drive it. */
interface IVideoController {
    fun reset()

    fun setFlag(fg: Boolean)

    fun onEvent(eventKey: String, event: Any?)

    fun onStart()

    fun onStop()

    fun detachToPool(holder: BaseFeedCard?)

    /** Resumes the video the detail screen came back from. */
    fun playVideoById(vid: String, position: Int, completed: Boolean)
}
