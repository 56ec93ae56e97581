/*
 * Shows one feed channel in a list: it restores a saved list and scroll position from
 * ChannelStateStore when it can, and otherwise loads through the presenter. It reports refresh and
 * stay-time events built from LogDataCache page data. Visibility state from setUserVisibleHint,
 * onPause and onResume decides when stay time is measured and when the presenter is paused on
 * community tabs; isActivityCreated handles whichever of the hint and onActivityCreated comes
 * second. Publish status events from EventBus add, update or remove a header view that
 * FeedHeaderHolder places in the list. In debug builds an overlay on the decor view shows the
 * "fps:", "cpu:" and "mem:" lines, with fpsMonitor driven by scroll and draw callbacks and
 * reporting back through FpsTextUpdater.
 */
package com.wellavio.android.feed.view

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.os.Process
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import b.a.a_2
import com.bytedance.article.common.a.b_2
import com.bytedance.common.utility.k
import com.bytedance.ies.utility.SharedPrefHelper
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.auto.PublishService_Proxy
import com.wellavio.android.auto.SettingService_Proxy
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.common.ui.ClipSupportFrameLayout
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.utils.AppUtils
import com.wellavio.android.feed.presenter.FeedPresenter
import com.wellavio.android.feed.service.FeedDelegateService
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedAdapter
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.basefeed.R
import com.wellavio.android.life.basefeed.util.FeedUtils
import com.wellavio.android.life.basefeed.view.BaseFeedViewHolder
import com.wellavio.android.life.basefeed.view.LineDividerDecoration
import com.wellavio.android.life.basefeed.view.SpanSizeProvider
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.FetchFeedRankResponse
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.data.publish.PublishDraft
import com.wellavio.android.model.event.PublishStatusEvent
import com.wellavio.android.model.event.RefreshCommunityFeedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.lang.ref.WeakReference
import kotlin.math.abs

class FeedFragment : BaseFeedFragment() {
    /**
     * Time in milliseconds at which the current visible stretch began, or -1 when none is open;
     * reportStayTime does nothing while it is negative.
     */
    private var visibleStartTime: Long = -1

    /**
     * Last value passed to setUserVisibleHint, used to detect false-to-true and true-to-false
     * transitions and to decide whether onPause and onResume touch stay time.
     */
    private var isUserVisible: Boolean = false

    /**
     * True only right after a false-to-true hint transition; every other hint call clears it, and
     * onActivityCreated reads it to pause the presenter when the hint came first.
     */
    private var isVisibleNow: Boolean = false

    /**
     * Created with the fragment's context at construction; scroll and draw callbacks call c() on
     * it, and initViews and onDestroy set or clear its a(...) callback.
     */
    private val fpsMonitor = b_2(context, "main_feed")

    private var fpsTextView: TextView? = null

    private var fpsDrawListener: FpsDrawListener? = null

    /**
     * Timestamp of the last CPU sample start, so updateCpuInfo samples at most once per second.
     */
    private var lastCpuTime: Long = 0
    /**
     * Last formatted CPU line, written from inside the sampling Runnable and read by
     * updateCpuInfo; null means no valid sample yet or the last sample was rejected.
     */
    var cpuText: String? = null

    /**
     * Timestamp of the last memory sample start; it throttles updateMemInfo to once per second, in
     * the same way as lastCpuTime.
     */
    private var lastMemTime: Long = 0
    private var memText: String = ""

    /**
     * Lets setUserVisibleHint know whether presenter is ready to pause; it is set in
     * onActivityCreated and cleared in onCreate and onDestroyView.
     */
    private var isActivityCreated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        a_2.a(TAG).c("abc FeedFragment onCreate, list name = ${com.wellavio.android.common.callback.LogDataCache.getModels().get(listId)}")
        // isVisibleNow stays: a pager sets the hint of the page it shows before creating it.
        isActivityCreated = false
    }

    /**
     * Each fragment gets its own FeedPresenter for the given type, so pause and loadData calls
     * below affect only this channel.
     */
    override fun createPresenter(type: Int): FeedItemOperations.FeedActionHandler {
        return FeedPresenter(type)
    }

    override fun createAdapter(): FeedAdapter {
        // Anonymous adapter that adds one extra view type (10) for the publish header and leaves
        // every other type to FeedAdapter.
        return object : FeedAdapter(this@FeedFragment, presenter) {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): BaseFeedViewHolder {
                // Both creation entry points go through onCreateFeedViewHolder, so the type-10
                // branch applies no matter which one the adapter calls.
                return onCreateFeedViewHolder(parent, viewType)
            }

            override fun onCreateFeedViewHolder(parent: ViewGroup, viewType: Int): BaseFeedViewHolder {
                return when (viewType) {
                    10 -> {
                        // The holder gets a freshly inflated feed_head_layout; the actual header
                        // content is added into it later, in FeedHeaderHolder.bind.
                        FeedHeaderHolder(
                            this@FeedFragment,
                            presenter,
                            LayoutInflater.from(parent.context)
                                .inflate(R.layout.feed_head_layout, parent, false)
                        )
                    }
                    else -> {
                        super.onCreateFeedViewHolder(parent, viewType)
                    }

                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isActivityCreated = true
        // Covers the case where the visible hint arrived before the activity existed;
        // setUserVisibleHint pauses the presenter itself only once isActivityCreated is true.
        if (isVisibleNow && isCommunityTag()) {
            presenter.pause()
        }
        a_2.a(TAG).c("abc FeedFragment onActivityCreated, list name = ${com.wellavio.android.common.callback.LogDataCache.getModels().get(listId)}")

        //check if publish shows
        var needRefresh = SharedPrefHelper.a(context).a(
            "publish_need_refresh" + listId,
            false
        )

        val state = ChannelStateStore.getState(listId)
        // Restore path: the saved list is prepended, and the scroll position is applied only after
        // the next layout pass, because the LinearLayoutManager cannot position items that are not
        // yet laid out.
        if (state != null && !needRefresh) {
            state.mList?.let {
                a_2.a(TAG)
                    .c("abc FeedFragment load ${it.size} items from ChannelStore ,list name = ${com.wellavio.android.common.callback.LogDataCache.getModels().get(listId).list_name}")
                adapter.prependItems(it)
            }
            val finished = getRecyclerView()?.viewTreeObserver?.let {
                it.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The position is read again from the store at layout time rather than
                        // captured, so a state saved in between is honoured; the listener removes
                        // itself, so it runs once.
                        ChannelStateStore.getState(listId)?.mListPosition?.let { position ->
                            (getRecyclerView()?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                                position.firstVisiblePosition,
                                position.offset
                            )
                        }

                        getRecyclerView()?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    }
                })
            }
            // When a layout listener could be attached, the restored list is used as is and no
            // network load happens; if the RecyclerView or its observer is missing, it falls
            // through and loads normally.
            if (finished != null) {
                return
            }
        }
        setLoadFromNet(true)

        // Passes the current visibility to the video controller before loading, so a hidden
        // channel starts with the flag off.
        getVideoController()?.setFlag(isUserVisible)

        if (needRefresh) {
            setLoadFromNet(true)
            // Clears the stale flag so that the next creation of this channel can restore from
            // ChannelStateStore again.
            SharedPrefHelper.a(AppContext.getContext()).b(
                "publish_need_refresh" + listId,
                false
            )
        }

        presenter.loadData()
    }

    override fun createItemDecoration(context: Context): RecyclerView.ItemDecoration {
        // Community channels get a plain line divider in community_divider colour; every other
        // channel keeps the base decoration. onSaveInstanceState reads decoration 0 as a
        // SpanSizeProvider.
        if (isCommunityTag()) {
            return LineDividerDecoration(context.getResources().getColor(com.wellavio.android.feed.R.color.community_divider))
        }
        return super.createItemDecoration(context)
    }

    override fun onRefreshSuccess(response: List<FeedData>, headerData: Any?, result: ModelResult<*>?) {
        super.onRefreshSuccess(response, headerData, result)
        // An empty response is treated like no response: no tip is shown and no refresh event is
        // reported.
        val responseList = if (response.isEmpty()) null else response
        responseList?.let {
            showTipFromExtras(headerData)
            // The log_pb of the first item stands for the whole page in the "refresh" event; items
            // without it produce no report.
            val logPb = it[0].log_pb
            if (logPb != null) {
                reportRefresh(true, logPb)
            }
        }
    }

    /**
     * 显示刷新数据中附带的提示语
     */
    fun showTipFromExtras(headerData: Any?) {
        // Shows a toast only when the extras hold 1 under key 1 and a non-empty String under key
        // 7. For example, {1: 1, 7: "x"} shows "x", while {1: 0, 7: "x"} or {1: 1, 7: ""} shows
        // nothing.
        if (isFragmentActive()) {
            (headerData as? SparseArray<*>)?.let { extras ->
                val isFreshFeedStr = extras[1]
                if (isFreshFeedStr != null && isFreshFeedStr == 1) {
                    (extras[7] as? String)?.let { tips ->
                        val tip = if (tips.isEmpty()) null else tips
                        tip?.let { showtips ->
                            ToastManager.showCentered(context, showtips)
                        }
                    }
                }
            }
        }
    }

    override fun initViews() {
        super.initViews()
        // Any scroll state other than idle calls fpsMonitor.c(), the same call FpsDrawListener
        // makes on every draw.
        view?.findViewById<RecyclerView>(com.wellavio.android.feed.R.id.recyler_view)?.apply {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        fpsMonitor.c()
                    }
                }
            })
        }
        // Everything below builds and attaches the stats overlay, and it runs only in debug
        // builds.
        if (AppUtils.isDebug(requireContext().applicationContext)) {
            // The TextView is built once per fragment and kept across view recreation; later calls
            // only re-attach it.
            if (fpsTextView == null) {
                fpsTextView = TextView(context)
                fpsTextView?.apply {
                    setId(com.wellavio.android.feed.R.id.tv_fps)
                    setBackgroundResource(com.wellavio.android.feed.R.drawable.bg_dialog_toast)
                    setTextColor(context.resources.getColor(android.R.color.holo_blue_bright))
                    setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, k.a(context, 14.0f).toFloat()
                    )
                    val padding = FeedUtils.dpToPx(6.toFloat())
                    setPadding(
                        padding, padding, padding,
                        padding
                    )
                    setGravity(Gravity.LEFT or Gravity.START)
                    val layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams.marginStart = FeedUtils.dpToPx(10f)
                    layoutParams.bottomMargin = FeedUtils.dpToPx(200F)
                    layoutParams.gravity = Gravity.BOTTOM
                    this.layoutParams = layoutParams
                    // Tapping the overlay opens the settings debug page on the hosting activity.
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            activity?.apply {
                                SettingService_Proxy.INSTANCE.goDebugPage(this)
                            }
                        }
                    })
                    // Fills the overlay right away with 60 as the starting fps value, matching
                    // FpsTextUpdater's starting lastFps.
                    updateFpsText(60f)
                }
            }
            // The overlay lives in the activity's decor view, not in the fragment's layout. Any
            // other view there with the tv_fps id, for example one added by another FeedFragment
            // instance, is removed first so that only one overlay is shown.
            if (fpsTextView?.parent == null) {
                val decorView = activity?.window?.decorView as? FrameLayout
                decorView?.let {
                    var oldView: View? = null
                    for (i in 0 until it.childCount) {
                        if (it.getChildAt(i).id == com.wellavio.android.feed.R.id.tv_fps) {
                            oldView = it.getChildAt(i)
                            break
                        }
                    }
                    oldView?.let { old ->
                        it.removeView(old)
                    }
                    it.addView(fpsTextView)
                }
            }
            // Registers a new updater on each initViews call; it holds the fragment and TextView
            // only weakly, so the monitor does not keep them alive.
            fpsTextView?.let { tvFps ->
                fpsMonitor.a(FpsTextUpdater(this, tvFps))
            }
            // On a later initViews the existing listener is removed before it is added again, so
            // one root view observer never holds it twice.
            if (fpsDrawListener == null) {
                fpsDrawListener = FpsDrawListener(fpsMonitor)
                getRootView()?.viewTreeObserver?.addOnDrawListener(fpsDrawListener)
            } else {
                getRootView()?.viewTreeObserver?.let {
                    it.removeOnDrawListener(fpsDrawListener)
                    it.addOnDrawListener(fpsDrawListener)
                }
            }
        }
    }

    /*
    * get fps，cpu，mem　info
    * */
    fun updateFpsText(fps: Float) {
        // Builds up to three lines, such as "fps: 58", "cpu: 12.50%" and "mem: 100 MB". The cpu
        // line is skipped while updateCpuInfo returns null, and the mem line is empty until a
        // memory sample has been stored.
        val stringBuilder = StringBuilder()
        val text = String.format("fps: %2.0f", fps)
        stringBuilder.append(text)
        val cpuInfo = updateCpuInfo()
        if (cpuInfo != null) {
            stringBuilder.append(cpuInfo)
        }
        stringBuilder.append(updateMemInfo())
        fpsTextView?.text = stringBuilder
    }

    fun updateMemInfo(): String {
        val cur = System.currentTimeMillis()
        // Within one second of the last sample it returns the cached text without starting new
        // work.
        if (cur - lastMemTime < 1000) {
            return memText
        }
        lastMemTime = cur
        // The Runnable handed to b.e writes memText; this method returns memText as it stands
        // after start(), so a value written later only appears on a later call.
        com.bytedance.common.utility.b.e(Runnable {
            try {
                var am = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                val pids = intArrayOf(Process.myPid())
                am?.apply {
                    val myMemoryInfo = getProcessMemoryInfo(pids)
                    myMemoryInfo?.get(0)?.apply {
                        // The PSS fields of Debug.MemoryInfo are in kilobytes, so the sum over
                        // 1024 gives megabytes. For example, 51200 + 20480 + 30720 KB gives 102400
                        // KB, shown as "mem: 100 MB".
                        val totalPrivateDirty = (dalvikPss + nativePss + otherPss) / 1024.0f;
                        memText = "\nmem: ${totalPrivateDirty.toInt()} MB"
                    }
                }
            } catch (e: Exception) {
            }

        }, null, true).start()


        return memText
    }

    fun updateCpuInfo(): String? {
        val cur = System.currentTimeMillis()
        // This uses the same one-second throttle as updateMemInfo. Until a sample finishes it
        // returns null, and updateFpsText then appends nothing.
        if (cur - lastCpuTime < 1000) {
            return cpuText
        }
        lastCpuTime = cur
        com.bytedance.common.utility.b.e(Runnable {
            try {
                // Takes two pairs of readings 360 ms apart, one pair from b_2.a() and one from
                // b_2.a(pid), and uses only their differences.
                val totaltime0 = com.bytedance.framwork.core.monitor.b_2.a()
                val curProcTime0 = com.bytedance.framwork.core.monitor.b_2.a(Process.myPid())

                try {
                    Thread.sleep(360)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                val totaltime1 = com.bytedance.framwork.core.monitor.b_2.a()
                val curProcTime1 = com.bytedance.framwork.core.monitor.b_2.a(Process.myPid())
                // Readings near zero, or a total difference under 0.01, clear cpuText instead of
                // producing a value, so the cpu line disappears from the overlay.
                if (totaltime0 < 0.001 || totaltime1 < 0.001) {
                    cpuText = null
                    return@Runnable
                }
                val detaTotal = totaltime1 - totaltime0
                if (detaTotal < 0.01) {
                    cpuText = null
                    return@Runnable
                }
                // Percentage is the per-pid difference times 100 over the total difference. For
                // example, 36 over 360 gives 10.0, shown as "cpu: 10.00%"; negative results are
                // clamped to 0.
                var cpu = ((curProcTime1 - curProcTime0) * 1.0 * 100 / detaTotal).toFloat()
                if (cpu < 0) {
                    cpu = 0F
                }


                cpuText = String.format("\ncpu: %.2f", cpu)
                cpuText += "%"
            } catch (e: Exception) {
            }
        }, null, true).start()
        // Like updateMemInfo, this returns the text from earlier samples, not the one just
        // started.
        return cpuText
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Leaving visibility closes the stay-time stretch and reports it; entering visibility
        // opens a new one. A repeated hint with an unchanged value, including true, falls to the
        // last branch and clears isVisibleNow.
        if (!isVisibleToUser && isUserVisible) {
            reportStayTime()
            isVisibleNow = false
        } else if (isVisibleToUser && !isUserVisible) {
            visibleStartTime = System.currentTimeMillis()
            isVisibleNow = true
            // When the activity already exists, the pause is done here; otherwise
            // onActivityCreated does it later after reading isVisibleNow.
            if (isActivityCreated && isCommunityTag()) {
                presenter.pause()
            }
        } else {
            isVisibleNow = false
        }
        isUserVisible = isVisibleToUser
        // On each visible hint in debug builds the overlay is re-attached if it was detached,
        // replacing any tv_fps view left by another instance, as in initViews.
        if (isUserVisible) {
            if (AppUtils.isDebug(context?.applicationContext)) {
                if (fpsTextView != null && fpsTextView?.parent == null) {
                    var decorView = activity?.window?.decorView as? FrameLayout
                    decorView?.let {
                        var oldView: View? = null
                        for (i in 0 until it.childCount) {
                            if (it.getChildAt(i).id == com.wellavio.android.feed.R.id.tv_fps) {
                                oldView = it.getChildAt(i)
                                break
                            }
                        }
                        oldView?.let { old ->
                            it.removeView(old)
                        }
                        it.addView(fpsTextView)


                    }
                }

            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Backgrounding while visible ends the stretch; onResume then starts a new one from the
        // resume time, so time spent paused is not counted.
        if (isUserVisible) {
            // For example, if the page became visible at 10000 ms and pauses at 12500 ms, a stay
            // time of 2500 is reported.
            reportStayTime()
        }
    }

    override fun onResume() {
        super.onResume()
        if (isUserVisible) {
            visibleStartTime = System.currentTimeMillis()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        (getRecyclerView()?.layoutManager as? LinearLayoutManager)?.apply {
            // Saves the adapter's full list and the first visible item with its pixel offset, so
            // that onActivityCreated can rebuild the list without reloading.
            val firstVisiblePos = findFirstVisibleItemPosition()
            if (firstVisiblePos >= 0) {
                val listView = getRecyclerView()
                listView?.layoutManager?.findViewByPosition(firstVisiblePos)?.let { view ->
                    //减去分割线的高度，得到条目的实际偏移
                    val top = view.top
                    // The value from the first decoration's getSpanSize is taken off the view's
                    // top when that decoration is a SpanSizeProvider. For example, top -40 and 2
                    // gives offset -42, which scrollToPositionWithOffset later applies.
                    val spanSizeProvider = getRecyclerView()?.getItemDecorationAt(0) as? SpanSizeProvider
                    val dividerHeight = spanSizeProvider?.let { provider ->
                        provider.getSpanSize(listView, firstVisiblePos)
                    }
                    ChannelStateStore.putState(
                        listId,
                        ChannelState(
                            adapter.dataList,
                            ListPosition(
                                firstVisiblePos,
                                if (dividerHeight != null) top - dividerHeight else top
                            )
                        )
                    )
                }
            }
        }

    }

    override fun onLoadMoreSuccess(response: List<FeedData>, headerData: Any?, result: ModelResult<*>?) {
        super.onLoadMoreSuccess(response, headerData, result)
        // An empty load-more result reports nothing; otherwise the first item's log_pb is reported
        // with refresh_method "loadmore".
        if (response.isEmpty()) null else response?.apply {
            val logPb = this[0].log_pb
            if (logPb != null) {
                reportRefresh(false, logPb)
            }
        }
    }

    override fun requestRefresh() {
        super.requestRefresh()
        // Community channels also broadcast RefreshCommunityFeedEvent so that other subscribers
        // can refresh as well.
        if (isCommunityTag()) {
            EventBus.getDefault().post(RefreshCommunityFeedEvent())
        }
    }

    private fun reportRefresh(pull: Boolean, logPb: String) {
        try {
            // Without log data for this fragment no event is sent; failures while building or
            // sending the event are swallowed.
            val wrapper = LogDataCache.getLogData(this)
            wrapper?.run {
                val eventCommon = EventTracker.getAppLog()
                val refreshParams = JSONObject()

                refreshParams.put(
                    "scene_name",
                    com.wellavio.android.common.callback.LogDataCache.getSource()
                )
                refreshParams.put("log_pb", logPb)
                page?.let { refreshParams.put("page", it) }
                page_type?.let { refreshParams.put("page_type", it) }
                refreshParams.put("refresh_method", if (pull) "pull" else "loadmore")
                eventCommon.a("refresh", refreshParams)
            }
        } catch (ex: Exception) {

        }
    }

    private fun reportStayTime() {
        // Skips reporting when no stretch is open (-1) or when it lasted under 100 ms, which drops
        // very short flicks between tabs.
        if (visibleStartTime < 0) return
        val time = System.currentTimeMillis()
        val stayTime = (time - visibleStartTime).toInt()
        if (stayTime < 100) return
        try {
            val params = JSONObject()
            val wrapper = LogDataCache.getLogData(this) ?: return
            params.put("scene_name", com.wellavio.android.common.callback.LogDataCache.getSource())
            val fromPage = wrapper.from_page
            if (fromPage != null) {
                params.put("from_page", fromPage)
            }
            val fromPageType = wrapper.from_page_type
            if (fromPageType != null) {
                params.put("from_page_type", fromPageType)
            }
            val page = wrapper.page
            if (page != null) {
                params.put("page", page)
            }
            val pageType = wrapper.page_type
            if (pageType != null) {
                params.put("page_type", pageType)
            }
            // bottom_tab is always "discovery", and top_tab is the channel's event_name, or an
            // empty string when that is null.
            params.put("bottom_tab", "discovery")
            params.put(
                "top_tab",
                com.wellavio.android.common.callback.LogDataCache.getModels().get(listId).event_name ?: ""
            )
            params.put("stay_time", stayTime)
            EventTracker.getAppLog().a("stay_tab", params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getChannelType(): String {
        // Community channels report "community", channels whose event name is "follow" or "feed"
        // report that name, and all others report "channel".
        return if (isCommunityTag()) {
            "community"
        } else if ("follow".equals(getEventName()) || "feed".equals(getEventName())) {
            getEventName()
        } else {
            "channel"
        }
    }


    override fun getEventName(): String {
        // Looks up the channel model by listId on every call and falls back to an empty string
        // when event_name is null.
        return com.wellavio.android.common.callback.LogDataCache.getModels().get(listId).event_name ?: ""
    }

    override fun getVideoHolder(): ClipSupportFrameLayout? {
        return getRootView()?.findViewById(R.id.feed_video_holder)
    }

    private fun showPublishStatus(draft: PublishDraft, statusCode: Int) {
        val fragment = this
        // The status view comes from PublishService_Proxy and is set as the adapter header with an
        // empty FeedWrapper; FeedHeaderHolder later moves it into the list row.
        val statusView = PublishService_Proxy.INSTANCE.getPublishStatusView(
            fragment.activity as BaseActivity, draft, statusCode
        )
        getFeedAdapter().setHeader(FeedWrapper(), statusView)
    }

    /**
     * Runs on the main thread with priority 1, so it is delivered before subscribers with lower
     * priority.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    fun onMessageEvent(event: PublishStatusEvent) {
        val isPublish: Boolean =
            com.wellavio.android.common.callback.LogDataCache.getModels().get(listId).tag == "community"
        // With LogDataCache.getEnabled() true only the "community" channel reacts, and with it
        // false only the "follow" channel, so one publish event drives one channel's header.
        val isAdd =
            com.wellavio.android.common.callback.LogDataCache.getEnabled() && isPublish || !com.wellavio.android.common.callback.LogDataCache.getEnabled() && com.wellavio.android.common.callback.LogDataCache.getModels().get(
                listId
            ).tag == "follow"
        if (isAdd) {
            handlePublishStatus(event)
        }

    }

    fun handlePublishStatus(event: PublishStatusEvent) {
        // With no header yet, any code other than 0 and 4 creates one and scrolls to the top so it
        // is seen. With a header present, codes 0, 4 and 6 remove it and any other code updates it
        // in place. Events without a draft are ignored.
        if (event.draft != null) {
            val publishView = getFeedAdapter().getHeaderView()
            if (publishView == null) {
                if (event.statusCode != 4 && event.statusCode != 0) {
                    showPublishStatus(event.draft!!, event.statusCode)
                    getRecyclerView()?.scrollToPosition(0)
                }

            } else if (event.statusCode != 4 && event.statusCode != 0 && event.statusCode != 6) {
                PublishService_Proxy.INSTANCE.updatePublishStatusView(publishView, event)
            } else {
                getFeedAdapter().removeHeader()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resets per-view state so a recreated view starts fresh; visibleStartTime of -1 also
        // keeps reportStayTime quiet until the next visible hint or resume.
        isActivityCreated = false
        isUserVisible = false
        visibleStartTime = -1
        a_2.a(TAG).c("abc FeedFragment onDestroyView, list name = ${com.wellavio.android.common.callback.LogDataCache.getModels().get(listId)}")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the callback set in initViews so fpsMonitor no longer pushes values to this
        // fragment.
        fpsMonitor.a(null)
        a_2.a(TAG).c("abc FeedFragment onDestroy, list name = ${com.wellavio.android.common.callback.LogDataCache.getModels().get(listId)}")
    }

    override fun onRankLoaded(response: FetchFeedRankResponse) {
        a_2.a(TAG).c("onGetCommunityRank showRank: ${response.show_rank}, rank: ${response.rank}")
        super.onRankLoaded(response)
        // The rank dialog needs both the current user and a non-empty first avatar URL; after it
        // is shown, "has_shown_rank_" plus the user id is stored, but only when the id is not 0.
        if (response.show_rank) {
            PersonService_Proxy.INSTANCHE.mySelf()?.let { user ->
                user.avatar?.url_list?.get(0)?.url?.let { avatarUrl ->
                    if (avatarUrl.isNotEmpty()) {
                        FeedDelegateService.INSTANCE.showCommunityRank(
                            activity,
                            user.screen_name,
                            avatarUrl,
                            response.rank
                        )
                        val userId = PersonService_Proxy.INSTANCHE.getMyUserId()
                        if (userId != 0L) {
                            SharedPrefHelper.a(context).b("has_shown_rank_$userId", true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Row holder for view type 10; its own headerView is an empty container that receives the
     * adapter's shared header view on each bind.
     */
    class FeedHeaderHolder(
        private val fragment: BaseFeedFragment, presenter: FeedItemOperations.FeedActionHandler,
        private val headerView: View
    ) : FeedAdapter.HeaderViewHolder(fragment, presenter, headerView) {

        override fun recordShowTime(): View? {
            return headerView
        }

        override fun bind(item: FeedWrapper, position: Int, adapterPosition: Int) {
            super.bind(item, position, adapterPosition)
            (recordShowTime() as? LinearLayout)?.apply {
                // An Android view can have only one parent, and addView fails if the child is
                // still attached elsewhere, so the header is detached from any previous row before
                // it is added here; errors are printed and the row stays empty.
                removeAllViews()
                try {
                    fragment.getFeedAdapter().getHeaderView()?.apply {
                        val parent = this.parent
                        if (parent != null) {
                            (parent as? ViewGroup)?.removeView(fragment.getFeedAdapter().getHeaderView())
                        }
                    }
                    addView(fragment.getFeedAdapter().getHeaderView())
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
        }
    }

    /**
     * Receives fps values and refreshes the overlay through the fragment, which it holds weakly so
     * that the fragment can still be collected.
     */
    private class FpsTextUpdater(fragment: FeedFragment, tvFps: TextView) :
        b_2.b_3 {
        private val fragmentRef = WeakReference<FeedFragment?>(fragment)
        private val tvFpsRef = WeakReference<TextView>(tvFps)
        private var lastFps = 60.0
        override fun a(fps: Double) {
            // Changes smaller than 1 are ignored. For example, from 60 to 59.5 nothing changes,
            // while from 60 to 58.7 the overlay is redrawn with 58.7.
            if (abs(lastFps - fps) < 1) return
            lastFps = fps
            fragmentRef.get()?.apply {
                this.updateFpsText(lastFps.toFloat())
            }
        }
    }

    /**
     * Calls c() on every draw of the root view, holding fpsMonitor weakly so that the listener
     * does not keep it alive.
     */
    private class FpsDrawListener(monitorFPS: b_2) : ViewTreeObserver.OnDrawListener {
        private val monitorRef = WeakReference(monitorFPS)
        override fun onDraw() {
            monitorRef.get()?.apply {
                c()
            }
        }
    }

    companion object {
        private const val TAG = "BaseFeedFragment"
    }
}
