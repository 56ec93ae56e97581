/*
 * Drives inline video playback and its analytics for a feed fragment's list. Scroll and lifecycle
 * callbacks run an idle-time scan that picks the first active topic item whose cover is at least
 * half visible, or whose play URL matches a requested id, and asks it to auto-play from its stored
 * position. Player callbacks from VideoService_Proxy promote the chosen holder from pendingContent
 * to currentContent, track per-URL progress and record play state. reportVideoPlay and
 * reportVideoOver turn that state into "video_play" and "video_over" events, with canAutoPlay and
 * playStartTime deciding when an over event may be sent.
 */
package com.wellavio.android.life.basefeed.report

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewTreeObserver

import com.bytedance.common.utility.NetworkUtils
import com.bytedance.ies.uikit.base.e
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.auto.SettingService_Proxy
import com.wellavio.android.auto.VideoService_Proxy
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.settings.SettingsKeys
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.BaseFeedDelegate
import com.wellavio.android.life.basefeed.IRecycleProvider
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.life.basefeed.view.AbsFeedViewHolder
import com.wellavio.android.life.basefeed.view.BaseVideoViewHolder
import com.wellavio.android.life.basefeed.view.CommunityVideoHolder
import com.wellavio.android.life.basefeed.view.FeedItemBinder
import com.wellavio.android.life.basefeed.view.TopicBinderViewHolder
import com.wellavio.android.model.LifeVideo
import com.wellavio.android.model.event.FragmentRefreshEvent
import com.wellavio.android.model.event.FragmentSwitchedEvent
import logging.core.Logger2

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Constructed with the fragment it serves. Most methods cast that fragment to IRecycleProvider
 * with a plain as, so the fragment must implement it.
 */
class FeedVideoController(context: BaseFeedFragment) : BaseFeedDelegate(context), e{

    companion object {

        /**
         * Kept in the companion, so it is shared by every controller instance and read from
         * settings at most once after a successful read. It stays null if the read throws, so the
         * next isVisible call retries, and null counts as enabled.
         */
        private var autoPlaySetting: Boolean? = null

    }

    /**
     * Set after the first onScrolled, so the posted idle check runs only once per controller.
     */
    private var flag = false

    /**
     * Cleared by reportVideoOver for "background", "other", "enter_detail" and "back", and by
     * onEvent. It is set again by reportVideoPlay, a() and setFlag(true). The start-activity
     * callback and b() check it, so they do not report a second over event after one has already
     * cleared it.
     */
    private var canAutoPlay = true
    
    private val startActivityCallback = object : BaseActivity.StartActivityCallback {
        override fun onActivityStarted() {
            if (canAutoPlay) {
                reportVideoOver("other", currentContent)
            }
        }
    }

    /**
     * The holder the player is actually playing. It is set in onPlayStart from pendingContent and
     * cleared at the end of onPlayRelease.
     */
    private var currentContent: BaseVideoViewHolder? = null
    /**
     * The holder asked to play but not yet started, set by attachView and findAndPlayVisibleVideo.
     * onPlayPrepare reads it and onPlayStart consumes it.
     */
    private var pendingContent: BaseVideoViewHolder? = null
    /**
     * Wall-clock millis of the last resume. Zero means no span is open, and reportVideoOver sends
     * nothing then. It is reset to 0 after each video_over, so at most one over event is sent per
     * resume.
     */
    private var playStartTime: Long = 0
    /**
     * True between a() and b(). While true, layout passes resync the player, bindView may unbind,
     * and setFlag(true) rebinds.
     */
    private var active = false
    /**
     * Last value passed to setFlag. a() and onFragmenReferesh read it.
     */
    private var userVisible = false
    /**
     * Highest progress percent seen per play URL. It is set to 100 on completion, reset to 0 when
     * a holder detaches and emptied by reset. reportVideoOver sends it as video_percent.
     */
    private val playProgress = mutableMapOf<String, Int>()

    /**
     * Assigned at the end of init. setFlag adds it to the list's tree observer while visible and
     * active, and removes it otherwise.
     */
    private lateinit var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener

    /**
     * The EventBus registration and start-activity callback made here are undone in d().
     */
    init {
        context.setPresenter(this)
        context.getActivity()?.let {
            if (it is BaseActivity) {
                it.registerStartActivityCallback(startActivityCallback)
            }
        }
        EventBus.getDefault().register(this)
        // Throws ClassCastException if the fragment does not implement IRecycleProvider. A null
        // list only skips the scroll listener.
        val recyclerView = (context as IRecycleProvider).getRecyclerView()

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Every scroll delta resyncs the player's position to the moving list.
                VideoService_Proxy.INSTANCE.syncPosition()
                // The first scroll triggers one delayed check for a playable item
                if (!flag) {
                    // Posting defers the check until after the current layout pass, and it runs
                    // only if the fragment is still active.
                    recyclerView.post {
                        if (context.isFragmentActive()) {
                            tryPlayOnIdle(recyclerView, recyclerView.scrollState)
                        }
                    }
                    flag = true
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any state other than SCROLL_STATE_IDLE does nothing, so a video is picked only
                // once scrolling settles.
                tryPlayOnIdle(recyclerView, newState)
            }
        })

        // The first init passes no holder (null). a() and setFlag repeat the same init and sync,
        // and setFlag passes currentContent instead.
        VideoService_Proxy.INSTANCE.initVideo(context.getActivity(), context.getVideoHolder(), null, context.isCommunityTag())
        VideoService_Proxy.INSTANCE.syncPosition()
        VideoService_Proxy.INSTANCE.setActiveRegion(context.provideRootView())

        // Layout passes move item views, so the player position is resynced on each one, but only
        // while active.
        globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (active) {
                    VideoService_Proxy.INSTANCE.syncPosition()
                }
            }
        }
    }

    /**
     * Maps delegate events to over reports. For "enter_detail" the payload is an item id. If it is
     * 42L and the current video's itemId is 42, the over type is "enter_detail"; any other id, or
     * a non-Long payload, gives "other". A null payload sends no report, though canAutoPlay is
     * still cleared. Any other event name is passed through as the over type.
     */
    override fun onEvent(event: String, e: Any?) {
        when (event) {
            "enter_detail" -> {
                canAutoPlay = false
                if (e != null) {
                    (e as? Long)?.let {
                        val current = currentContent?.lifeVideo?.itemId == it
                        if (current) {
                            reportVideoOver("enter_detail", currentContent)
                        } else {
                            reportVideoOver("other", currentContent)
                        }
                    } ?: let {
                        reportVideoOver("other", currentContent)
                    }
                }
            }
            else -> {
                reportVideoOver(event, currentContent)
            }
        }
    }

    /**
     * Zeroes the stored progress of the detached holder's URL and skips empty URLs. It then
     * reports a "replay" play for currentContent, not for the detached view.
     */
    override fun detachView(view: BaseVideoViewHolder?) {
        view?.playUrl?.takeIf { it.isNotEmpty() }?.let {
            playProgress[it] = 0
        }
        reportVideoPlay(currentContent, "replay")
    }

    /**
     * Closes out the current video with "other", which also clears canAutoPlay. The new view waits
     * as pending until onPlayStart promotes it.
     */
    override fun attachView(view: BaseVideoViewHolder) {
        reportVideoOver("other", currentContent)
        pendingContent = view
    }

    override fun onStart() {
        VideoService_Proxy.INSTANCE.syncPosition()
    }

    /**
     * Only while active: if the holder being bound shows the video the player is bound to, that
     * binding is dropped through releaseVideoIfBound.
     */
    override fun bindView(view: BaseVideoViewHolder?) {
        (if (active) view else null)?.lifeVideo?.let {
            releaseVideoIfBound(it)
        }
    }

    /**
     * Release just reruns the idle check through onStop.
     */
    override fun onRelease() {
        onStop()
    }

    /**
     * Reruns the idle scan at the list's current scroll state. It acts only if the list is idle.
     */
    override fun onStop() {
        val recyclerView = (context as IRecycleProvider).getRecyclerView()
        recyclerView?.run {
            tryPlayOnIdle(recyclerView, recyclerView.scrollState)
        }
    }

    fun getCurrentContent(): BaseVideoViewHolder? {
        return currentContent
    }

    /**
     * playVideoId2, when given, is forwarded to the scan as a requested id and replaces the
     * visibility rule.
     */
    private fun tryPlayOnIdle(recyclerView: RecyclerView?, state: Int, playVideoId2: String? = null) {
        if (recyclerView == null) {
            return
        }

        when(state) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                findAndPlayVisibleVideo(recyclerView, playVideoId2)
            }
        }
    }

    /**
     * Works only with a LinearLayoutManager and scans visible adapter positions from first to
     * last. It skips holders that are not TopicBinderViewHolder, are inactive, or have a cover of
     * zero height. The first match is played; if none matches and something was playing, it is
     * paused.
     */
    private fun findAndPlayVisibleVideo(rv: RecyclerView, playVideoId2 : String?) {
        var binder: TopicBinderViewHolder? = null
        val rvRect = Rect()
        // Visible rectangle of the list in window coordinates. The covers' visible rectangles are
        // compared against it.
        rv.getGlobalVisibleRect(rvRect)

        val layoutManager = rv.layoutManager
        if (layoutManager is LinearLayoutManager) {
            val first = layoutManager.findFirstVisibleItemPosition()
            val last = layoutManager.findLastVisibleItemPosition()
            for (i in first..last) {
                val holder = (rv.findViewHolderForAdapterPosition(i) as? TopicBinderViewHolder) ?: continue
                if (!holder.getItemHolder().isActive()) continue
                val coverView = holder.getItemHolder().rootView.findViewById<SimpleDraweeView>(R.id.community_cover)!!
                if (coverView.height <= 0) continue
                val coverRect = Rect()
                coverView.getGlobalVisibleRect(coverRect)

                // Only covers whose visible top lies above the value returned by k.b for the
                // context are considered.
                if (coverRect.top < com.bytedance.common.utility.k.b(rv.context)) {
                    // Fraction of the cover's height that is on screen. With rvRect top 200 and
                    // coverRect bottom 380 on a 400 px cover, (380-200)/400 = 0.45, below the
                    // threshold. With rvRect bottom 1800 and coverRect top 1500, (1800-1500)/400 =
                    // 0.75. A cover fully inside the list gives 1.
                    val showPercent = if (coverRect.top <= rvRect.top) {
                        1f * (coverRect.bottom - rvRect.top) / coverView.height
                    } else {
                        if (coverRect.bottom >= rvRect.bottom) {
                            1f * (rvRect.bottom - coverRect.top) / coverView.height
                        } else {
                            1f
                        }
                    }

                    Logger2.tag("forTest").debug("cover height: ${coverView.height}; showPercent: ${showPercent}")
                    // A requested video id wins over the visible-area rule
                    val tryPlay = if (playVideoId2.isNullOrEmpty()) {
                                    showPercent >= 0.5f
                                } else {
                                    // Matches when the requested id string contains this holder's
                                    // play URL. A holder with a null URL never matches.
                                    holder.getItemHolder().playUrl?.let { playVideoId2.contains(it) } ?: false
                                }
                    if (tryPlay) {
                        binder = holder
                        // First match wins, so the topmost qualifying item plays.
                        break
                    }
                }
            }

            if (binder != null) {
                Logger2.tag("forTest").debug("video content try play vid: ${binder.getItemHolder().playUrl }")
                // Resumes from the play time stored with recordPlayState for this URL, or from 0
                // if none is stored.
                var playingTime = 0
                getPositions()[binder.getItemHolder().playUrl]?.let {
                    playingTime = it.second
                }
                // Staged before tryAutoPlay, so the prepare and start callbacks that follow are
                // attributed to this holder.
                pendingContent = binder.getItemHolder()
                binder.getItemHolder().tryAutoPlay(playingTime)
            } else if (currentContent != null) {
                pauseVideoIfBound()
            }
        }
    }

    /**
     * Acts only if the player has a binding. It reports "impression_pass" before pausing, and that
     * report is sent only when the holder's position is 2 and a play span is open.
     */
    fun pauseVideoIfBound() {
        VideoService_Proxy.INSTANCE.run {
            if (hasBind()) {
                reportVideoOver("impression_pass", currentContent)
                pauseVideo()
            }
        }
    }

    /**
     * Records state 5 for a completed video or 4 otherwise, at the given position. It then reruns
     * the idle scan with vid as the requested id, so the holder whose URL vid contains is chosen
     * whatever its visible share.
     */
    override fun playVideoById(vid: String, position: Int, completed: Boolean) {
        recordPlayState(vid, if (completed) 5 else 4, position)
        val recyclerView = (context as IRecycleProvider).getRecyclerView()
        recyclerView?.run {
            tryPlayOnIdle(recyclerView, recyclerView.scrollState, vid)
        }
    }

    /**
     * Auto-play is allowed only if both NetworkUtils checks pass, the fragment is neither a
     * collection nor an article fragment per the services, and the setting allows it. The setting
     * defaults to true when the videoAutoPlay key is absent. A missing activity returns false
     * before anything is read.
     */
    override fun isVisible(): Boolean {
        if (context.getActivity() == null) {
            return false
        }
        val netAvailable = NetworkUtils.c(context.getActivity()) && NetworkUtils.b(context.getActivity())
        val inCollection = (context as? com.bytedance.ies.uikit.base.a_2)?.let { SettingService_Proxy.INSTANCE.isCollectionFragment(it) } ?: false
        val inArticle = (context as? com.bytedance.ies.uikit.base.BaseFragment)?.let { PersonService_Proxy.INSTANCHE.isArticleFragment(it) } ?: false
        val pageAvailable = !inCollection && !inArticle

        if(autoPlaySetting == null){
            try {
                autoPlaySetting = SettingService_Proxy.INSTANCE.getValue(SettingsKeys.lifeCommonSettings, JSONObject())
                        .optBoolean(SettingsKeys.videoAutoPlay, true)
            } catch (e: Exception) {
                Logger2.tag("video").info("get autoPlaySetting failed: ${e}")
            }
        }
        val settingAvailable = autoPlaySetting ?: true
        val result = netAvailable && pageAvailable && settingAvailable
        Logger2.tag("video").info("canAutoPlay return ${result}: net: $netAvailable, page: $pageAvailable, setting: ${settingAvailable}")
        return result
    }

    /**
     * Marks the controller active and re-enables over reports. If the fragment has a video holder,
     * the player is re-initialised only when envSetup returns false. The active region is set only
     * if the fragment was last made visible.
     */
    override fun a() {
        active = true
        canAutoPlay = true
        context?.takeIf { it.getVideoHolder() != null }?.let {
            if (!VideoService_Proxy.INSTANCE.envSetup(context.getActivity())) {
                VideoService_Proxy.INSTANCE.initVideo(context.getActivity(), context.getVideoHolder(), null, context.isCommunityTag())
                VideoService_Proxy.INSTANCE.syncPosition()
            }

            if (userVisible) {
                VideoService_Proxy.INSTANCE.setActiveRegion(context.provideRootView())
            }
        }
    }


    /**
     * Pauses the player and drops both the service's play state and the local progress map.
     */
    override fun reset() {
        super<BaseFeedDelegate>.reset()
        VideoService_Proxy.INSTANCE.pauseVideo()
        VideoService_Proxy.INSTANCE.clearPlayState()
        playProgress.clear()
    }

    /**
     * On pause while active, finds the on-screen holder whose video the player is bound to. It
     * saves that holder's position under the video URI, reports "background" if allowed, leaves
     * full screen and pauses. active is cleared in every case.
     */
    override fun b() {
        if (active) {
            val holder = findPlayingViewHolder()
            holder?.let { binder ->
                val editor = context.requireActivity().getSharedPreferences("sp_video_status", Context.MODE_PRIVATE).edit()
                val video = binder.getItemHolder().lifeVideo
                val status = binder.getItemHolder().position
                // A status of 0 yields no key, so nothing is written for it.
                val key = video?.video?.uri?.takeIf { status != 0 }
                key?.run {
                    editor.putInt(key, status)
                    editor.commit()
                    Logger2.tag("FeedVideoController").info("play video onPause status: ${status}")
                }
                if (canAutoPlay) {
                    reportVideoOver("background", currentContent)
                }
                if (VideoService_Proxy.INSTANCE.isFullScreen) {
                    VideoService_Proxy.INSTANCE.tryExitFullScreen()
                }
                VideoService_Proxy.INSTANCE.pauseVideo()
            }
        }
        active = false
    }

    /**
     * Undoes the EventBus and start-activity registrations made in init.
     */
    override fun d() {
        EventBus.getDefault().unregister(this)
        context.getActivity()?.let {
            if (it is BaseActivity) {
                it.removeStartActivityCallback(startActivityCallback)
            }
        }
    }

    override fun c() {
    }

    /**
     * Stores visibility first. The rest runs only if the fragment has a video holder. Becoming
     * visible while active rebinds the player from scratch with currentContent and attaches the
     * layout listener. Any other case reports "other", detaches the listener and unbinds.
     */
    override fun setFlag(flag: Boolean) {
        userVisible = flag
        context?.takeIf { it.getVideoHolder() != null }?.let {
            if (flag && active) {
                canAutoPlay = true
                VideoService_Proxy.INSTANCE.unbindVideo(context.getActivity())
                VideoService_Proxy.INSTANCE.setActiveRegion(context.provideRootView())
                VideoService_Proxy.INSTANCE.initVideo(context.getActivity(), context.getVideoHolder(), currentContent, context.isCommunityTag())
                VideoService_Proxy.INSTANCE.syncPosition()
                val view = (context as IRecycleProvider).getRecyclerView()
                if (null != view) {
                    view.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
                }
            } else {
                reportVideoOver("other", currentContent)
                val view = (context as IRecycleProvider).getRecyclerView()
                if (null != view) {
                    view.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
                }
                VideoService_Proxy.INSTANCE.unbindVideo(context.getActivity())
            }
        }
    }

    /**
     * Unbinds only when the refresh targets this controller's fragment, a video has started here,
     * and the fragment is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFragmenReferesh(event: FragmentRefreshEvent) {
        if (currentContent != null && event.curFragment === this.context && userVisible) {
            VideoService_Proxy.INSTANCE.unbindVideo(context.getActivity())
        }

    }

    /**
     * Reacts to every fragment switch, whichever fragment it names.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFragmentSwitch(event: FragmentSwitchedEvent) {
        reportVideoOver("other", currentContent)
        VideoService_Proxy.INSTANCE.unbindVideo(context.getActivity())
    }

    /**
     * Does nothing in full screen. Otherwise it unbinds only if the player is bound to this exact
     * video, reporting "impression_pass" first.
     */
    private fun releaseVideoIfBound(lifeVideo: LifeVideo?) {
        if (!VideoService_Proxy.INSTANCE.isFullScreen) {
            lifeVideo?.run {
                val bind = VideoService_Proxy.INSTANCE.hasBind(lifeVideo)
                if (bind) {
                    reportVideoOver("impression_pass", currentContent)
                    VideoService_Proxy.INSTANCE.unbindVideo(context.getActivity())
                }
            }
        }
    }

    /**
     * Scans attached child views, not adapter positions, and considers view types 1 and 12 only.
     * It returns the first FeedItemBinder whose video the player is bound to, or null. Every child
     * holder must be an AbsFeedViewHolder, because the plain as throws otherwise.
     */
    private fun findPlayingViewHolder(): FeedItemBinder? {
        val recyclerView = (context as IRecycleProvider).getRecyclerView()
        recyclerView?.run {
            for (i in 0 until childCount) {
                val viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i)) as AbsFeedViewHolder
                if (viewHolder.getItemViewType() == 1 || viewHolder.getItemViewType() == 12) {
                    val target = viewHolder as? FeedItemBinder
                    target?.run {
                        val holder = getItemHolder()
                        holder?.run {
                            val video = holder.lifeVideo
                            video?.run {
                                val bind = VideoService_Proxy.INSTANCE.hasBind(video)
                                if (bind) {
                                    return target
                                }
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Uses as?, so a fragment that is not a provider is skipped here rather than throwing.
     */
    override fun onEnterFullScreen() {
        super.onEnterFullScreen()
        (context as? IRecycleProvider)?.enterFullScreen()
    }

    override fun onExitFullScreen() {
        super.onExitFullScreen()
        (context as? IRecycleProvider)?.exitFullScreen()
    }

    /**
     * Keeps the maximum progress per URL. With 40 stored, an update of 30 leaves 40 and an update
     * of 55 stores 55. The first update for a URL is stored as is.
     */
    override fun onProgressUpdate(percent: Int) {
        currentContent?.playUrl?.let {
            playProgress.get(it)?.run {
                if (percent > this) {
                    playProgress[it] = percent
                }
            } ?: run {
                playProgress[it] = percent
            }
        }
    }

    /**
     * Promotes the pending holder. If none is pending, the current one is kept, as when a paused
     * video resumes.
     */
    override fun onPlayStart() {
        super.onPlayStart()
        if (pendingContent != null) {
            currentContent = pendingContent
        }
        pendingContent = null
        currentContent?.onVideoStart()
    }

    /**
     * Reports video_play only for URLs with no entry in positions, so a video resumed from a
     * recorded state is not reported again. Its type is "auto" for CommunityVideoHolder and
     * "click_play" otherwise.
     */
    override fun onPlayPrepare() {
        super.onPlayPrepare()
        if (pendingContent != null && !positions.containsKey(pendingContent!!.playUrl)) {
            val type = if (pendingContent is CommunityVideoHolder) "auto" else "click_play"
            reportVideoPlay(pendingContent, type)
        }
    }

    override fun onPlayResume() {
        super.onPlayResume()
        // Opens the span that reportVideoOver measures as duration.
        playStartTime = System.currentTimeMillis()
        currentContent?.onVideoStart()
    }

    override fun onPlayError() {
        super.onPlayError()
        currentContent?.onVideoRelease()
    }

    /**
     * A restart is treated as a resume, so it reopens the measured span.
     */
    override fun onPlayRestart() {
        super.onPlayRestart()
        onPlayResume()
    }

    /**
     * Marks progress as 100 and reports "finished". For community holders it records state 5 and
     * refreshes the duration text. It then leaves full screen.
     */
    override fun onPlayComplete() {
        Logger2.tag("forTest").debug("FeedVideoController onoVideoCompete")
        super.onPlayComplete()
        var videoId: String? = null
        currentContent?.run {
            videoId = playUrl
            videoId?.let {
                playProgress[it] = 100
            }
            reportVideoOver("finished", currentContent)

            if (this is CommunityVideoHolder) {
                playUrl?.let { id ->
                    Logger2.tag("forTest").debug("put complete video id: ${id}")

                    // The position at completion is recorded as the total duration.
                    val totalDuration = VideoService_Proxy.INSTANCE.getCurrentPosition().toInt()
                    recordPlayState(id, 5, totalDuration)
                }

                updateDurationText()
            }
        }
        currentContent?.onVideoPause()
        if (VideoService_Proxy.INSTANCE.isFullScreen) {
            VideoService_Proxy.INSTANCE.tryExitFullScreen()
        }
    }

    /**
     * Community holders record state 4 at the current position, which becomes the resume point for
     * the next auto-play.
     */
    override fun onPlayPause() {
        Logger2.tag("forTest").debug("FeedVideoController onoVideoPause")
        super.onPlayPause()
        currentContent?.run {
            onVideoStop()
            if (this is CommunityVideoHolder) {

                playUrl?.let { id ->
                    Logger2.tag("forTest").debug("put paused video id: ${id}")
                    val totalDuration = VideoService_Proxy.INSTANCE.getCurrentPosition().toInt()
                    recordPlayState(id, 4, totalDuration)
                }

                updateDurationText()
            }
        }
    }

    /**
     * A URL that already has a record keeps its last state and gets the current position.
     * Otherwise the state is 5 if the controller state is 5, and 6 if not. currentContent is
     * cleared afterwards in every case.
     */
    override fun onPlayRelease() {
        super.onPlayRelease()
        currentContent?.run {
            onVideoRelease()
            if (this is CommunityVideoHolder) {
                playUrl?.let { id ->
                    Logger2.tag("forTest").debug("put release video id: ${id}")

                    if (positions.containsKey(id)) {
                        positions[id]?.let {
                            val lastState = it.first
                            val playTime = VideoService_Proxy.INSTANCE.getCurrentPosition().toInt()
                            recordPlayState(id, lastState, playTime)
                        }
                    } else {
                        val lastState = if (VideoService_Proxy.INSTANCE.getControllerState()?.toInt() == 5) 5
                        else 6

                        val playTime = VideoService_Proxy.INSTANCE.getCurrentPosition().toInt()
                        recordPlayState(id, lastState, playTime)
                    }
                }
                updateDurationText()
            }
        }
        currentContent = null
    }

    override fun onWifiOff() {
        super.onWifiOff()
        reportVideoOver("wifi_off", currentContent)
    }

    override fun onClickPause() {
        super.onClickPause()
        reportVideoOver("click_pause", currentContent)
    }

    /**
     * Re-enables over reports even when no log object can be built.
     */
    fun reportVideoPlay(e: BaseVideoViewHolder?, playType: String) {
        canAutoPlay = true
        buildLogObject(e)?.run {
            put("video_play_type", playType)
            EventTracker.getInstance().sendEvent("video_play", this)
        }
    }

    /**
     * The listed types clear canAutoPlay before anything else. An event is then sent only for
     * "click_pause", "finished" or "wifi_off", or when the holder's position is 2, and only with
     * an open span. Duration is now minus playStartTime: a resume at 10000 ms and an over at 25500
     * ms give 15500. A video duration of 12 is sent as 12000.
     */
    fun reportVideoOver(overType: String, e: BaseVideoViewHolder?) {
        try {
            when (overType) {
                "background",
                "other",
                "enter_detail",
                "back" -> {
                    canAutoPlay = false
                }
            }

            e?.run {
                val video = e.lifeVideo
                video?.run {
                    Logger2.tag("forTest").debug("mobVideoOver, content state: ${e.position}; vid: ${e.playUrl}")
                    if (overType == "click_pause"
                            || overType == "finished"
                            || e.position == 2
                            || overType == "wifi_off") {
                        if (playStartTime > 0) {
                            buildLogObject(e)?.run {
                                put("duration", System.currentTimeMillis() - playStartTime)
                                put("is_fullscreen", if (VideoService_Proxy.INSTANCE.isFullScreen) "1" else "0")
                                put("video_over_type", overType)

                                if (playProgress.containsKey(e.playUrl)) {
                                    put("video_percent", playProgress[e.playUrl])
                                }

                                video.duration?.takeIf { it.toInt() > 0 }?.let {
                                    put("video_total_duration", (it*1000).toInt())
                                }
                                put("video_play_type", if(e is CommunityVideoHolder) "auto" else "click_play")
                                EventTracker.getInstance().sendEvent("video_over", this)
                                playStartTime = 0
                            }
                        }
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null when the context has no log data, the holder is null, or anything throws,
     * because logObject is assigned only after all puts. A holder without feedData yields an empty
     * object.
     */
    private fun buildLogObject(e: BaseVideoViewHolder?): JSONObject? {
        var logObject: JSONObject? = null
        try {
            val wrapper = LogDataCache.getLogData(context)
            if (wrapper != null && e != null) {
                val json = JSONObject()
                e.currentItem?.feedData?.let { data ->
                    json.put("scene_name", LogDataCache.getSource())
                    // The run block's value is non-null only if the item exists and has a
                    // non-empty topic list whose first topic has a title. Otherwise the community
                    // item's values are put over the same keys.
                    val topicNamePut = data.item?.run {
                        log_pb?.let {
                            json.put("log_pb", it)
                        }

                        wrapper.page?.let {
                            json.put("page", it)
                        }

                        wrapper.page_type?.let {
                            json.put("page_type", it)
                        }

                        wrapper.from_page?.let {
                            json.put("from_page", it)
                        }

                        wrapper.from_page_type?.let {
                            json.put("from_page_type", it)
                        }

                        json.put("item_id", item_id.toString())
                        json.put("item_level", level)
                        author?.let {
                            json.put("author_id", it.id.toString())
                        }

                        topic_list?.takeIf { it.isNotEmpty() }?.get(0)?.let { topic ->
                            json.put("topic_id", topic.id.toString())
                            topic.title?.let {
                                json.put("topic_name", it)
                            }
                        }
                    }
                    // Community data is filled in unless the item already put a topic name
                    if (topicNamePut == null) {
                        data.community_cell?.community_item?.run {
                            log_pb?.let {
                                json.put("log_pb", it)
                            }

                            wrapper.page?.let {
                                json.put("page", it)
                            }

                            wrapper.page_type?.let {
                                json.put("page_type", it)
                            }

                            wrapper.from_page?.let {
                                json.put("from_page", it)
                            }

                            wrapper.from_page_type?.let {
                                json.put("from_page_type", it)
                            }

                            json.put("item_id", item_id.toString())
                            json.put("item_level", level)

                            author?.let {
                                json.put("author_id", it.id.toString())
                            }

                            topic_list?.takeIf { it.isNotEmpty() }?.get(0)?.let { topic ->
                                json.put("topic_id", topic.id.toString())
                                topic.title?.let {
                                    json.put("topic_name", it)
                                }
                            }
                        }
                    }
                }
                logObject = json
            }
        }catch (e: Exception) {
        }
        return logObject
    }

    /**
     * Sends the click event only when a log object could be built.
     */
    fun reportBlackClick(video: BaseVideoViewHolder?) {
        buildLogObject(video)?.run {
            EventTracker.getInstance().sendEvent("video_black_click", this)
        }
    }
}
