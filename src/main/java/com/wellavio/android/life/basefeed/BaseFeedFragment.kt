/*
 * Runs a feed list on top of a presenter and an adapter that each subclass supplies, both built in
 * onActivityCreated from the list id that create stores in the fragment arguments. Pull-to-refresh
 * and a scroll listener start loads through the presenter, and its FeedLoadCallback methods wrap
 * each FeedData in a FeedWrapper, push the wrappers into the adapter and update the empty view.
 * The refreshing and loadingMore flags are set when a request goes out and cleared in the
 * callbacks, so refresh and load-more never overlap. EventBus handlers, filtered by the
 * presenter's page tag, keep the list in step with changes made elsewhere. Visibility and
 * lifecycle changes are passed on to the visible view holders and a lazily built video controller.
 */
package com.wellavio.android.life.basefeed

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.RelativeLayout
import android.widget.TextView

import com.bytedance.ies.uikit.base.AbsActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.auto.VideoService_Proxy
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.BaseCallbackFragment
import com.wellavio.android.common.ui.ClipSupportFrameLayout
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.utils.ErrorLogger
import com.wellavio.android.common.utils.PreferenceCache
import com.wellavio.android.life.basefeed.data.FeedListManager
import com.wellavio.android.life.basefeed.report.FeedVideoController
import com.wellavio.android.life.basefeed.view.AbsFeedViewHolder
import com.wellavio.android.life.basefeed.view.LineDividerDecoration
import com.wellavio.android.life.basefeed.widget.FeedLoadingHeader
import com.wellavio.android.model.BubbleTipResponse
import com.wellavio.android.model.ClientItem
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.FetchFeedRankResponse
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.event.AccountModifyEvent
import com.wellavio.android.model.event.FeedItemChangedEvent
import com.wellavio.android.model.event.FeedListClearedEvent
import com.wellavio.android.model.event.FeedListReloadEvent
import com.wellavio.android.model.event.FragmentRefreshEvent
import com.wellavio.android.model.event.VideoDetailBackEvent
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import java.util.LinkedList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import b.a.a_2

/**
 * Feed List
 *
 */
abstract class BaseFeedFragment : BaseCallbackFragment(), FeedItemOperations.FeedLoadCallback, IRecycleProvider, IMobLogFragment {
    /**
     * create builds the fragment by reflection, so the class needs a public no-argument
     * constructor. Any exception is printed and turned into a null result. The "list_id" put in
     * the bundle is what onCreate reads back.
     */
    companion object FACTORY {
        fun <T : BaseFeedFragment> create(clazz: Class<T>, listId: Int): T? {
            try {
                val newFragment = clazz.newInstance()
                if (newFragment != null) {
                    val bundle = Bundle()
                    bundle.putInt("list_id", listId)
                    newFragment.arguments = bundle
                }
                return newFragment
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * Same as create, under the name callers may expect.
         */
        fun <T : BaseFeedFragment> newInstance(clazz: Class<T>, listId: Int): T? = create(clazz, listId)
    }

    /**
     * Assigned only in onActivityCreated. Any method that reads it earlier, such as getListKey or
     * onDestroyView, throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: FeedItemOperations.FeedActionHandler
    lateinit var adapter: FeedAdapter
    /**
     * Stays 0 until onCreate runs. It is then stored as extra 0 on every FeedWrapper and used as
     * the LogDataCache key in isCommunityTag.
     */
    var listId = 0
    /**
     * Holds the RecyclerView scroll state that FeedScrollListener passes in, and is reset to idle
     * in onCreate.
     */
    private var scrollState: Int = 0
    /**
     * While this or loadingMore is true, requestRefresh and doLoadMore refuse to start a new
     * request and scrollToTop does nothing.
     */
    private var refreshing: Boolean = false
    private var loadingMore: Boolean = false
    /**
     * The last value passed to setUserVisibleHint. It decides whether onPause and onResume notify
     * the holders, and whether a hide transition is due.
     */
    private var userVisible: Boolean = false
    private var videoController: BaseFeedDelegate? = null
    private var rootView: View? = null
    /**
     * Set when a refresh comes back empty with extras key 1 equal to 0. While it is set, the
     * refresh layout is left unfinished and one more autoRefresh is started.
     */
    private var loadFromNet = false
    /**
     * Time in milliseconds of the last load-more that actually went out, used for the 200 ms
     * throttle in doLoadMore.
     */
    private var lastLoadTime: Long = 0
    private var refreshNeeded = true
    /**
     * These three are only defaults. Subclasses change behaviour by overriding isSwipeEnabled,
     * isLoadMoreEnabled and getPreloadDistance, not by changing the fields.
     */
    private val swipeEnabled = true
    private val loadMoreEnabled = true
    private val preloadDistance = 100
    private val TAG = "BaseFeedFragment"

    /**
     * Called once in each onActivityCreated, before initViews, and given the list id read from the
     * arguments.
     */
    abstract fun createPresenter(listId: Int): FeedItemOperations.FeedActionHandler
    abstract fun createAdapter(): FeedAdapter

    protected fun setScrollState(scrollState: Int) {
        this.scrollState = scrollState
    }

    protected fun setRefreshing(refreshing: Boolean) {
        this.refreshing = refreshing
    }

    protected fun setLoadingMore(loadingMore: Boolean) {
        this.loadingMore = loadingMore
    }

    protected fun isLoadingMore(): Boolean {
        return loadingMore
    }

    /** A refresh or a load-more is under way. */
    fun isLoading(): Boolean = refreshing || loadingMore

    protected fun setRootView(rootView: View?) {
        this.rootView = rootView
    }

    protected fun getRootView(): View? {
        return rootView
    }

    protected fun setLoadFromNet(loadFromNet: Boolean) {
        this.loadFromNet = loadFromNet
    }

    protected fun isLoadFromNet(): Boolean {
        return loadFromNet
    }

    /**
     * arguments!! throws when the fragment was not built through create or given a bundle. Each
     * flag is reset here so a recreated fragment starts idle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listId = arguments!!.getInt("list_id")
        scrollState = RecyclerView.SCROLL_STATE_IDLE
        refreshing = false
        loadingMore = false
        videoController = null
        refreshNeeded = true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Presenter and adapter must exist before initViews, which installs adapter on the list,
        // and before attachView lets the presenter call back into this view.
        presenter = createPresenter(listId)
        adapter = createAdapter()
        initViews()
        // From here on the load results reach this fragment's onRefreshSuccess, onLoadMoreSuccess
        // and the two tag callbacks.
        presenter.setFeedLoadCallback(this)
        // Paired with unregister in onDestroyView, so the @Subscribe handlers run only while the
        // view exists.
        EventBus.getDefault().register(this)
        // creates the video controller once the list view exists
        getVideoController()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is also kept in rootView so autoRefresh can find the refresh layout.
        rootView = inflater?.inflate(R.layout.feed_fragment_layout, container, false)
        return rootView
    }

    /**
     * Clearing userVisible stops a later hide hint from calling onHide on holders that are gone.
     * Unregistering means list events sent after this point are not applied.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        userVisible = false
        presenter.reset()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The empty-view text shown when the error is not a network error. The base class supplies no
     * text, and subclasses override this to provide one.
     */
    open fun getEmptyHint(): String {
        return ""
    }

    /**
     * The visibility argument works as a success flag. Only when it is false, extras is a
     * SparseArray with key 1 equal to 1 and the fragment is active, the result message is shown.
     * Example: a failed refresh with extras {1:1} and no key 6 on an empty adapter shows the
     * message, then shows the empty view.
     */
    open fun updateEmptyState(
        extra: Any?,
        visibility: Boolean,
        error: ModelResult<*>?
    ) {
        if ((extra is SparseArray<*>) && !visibility) {
            val retry = extra[1]
            if (retry != null) {
                if (retry == 1) {
                    if (isFragmentActive()) {
                        ErrorLogger.INSTANCE.showResultMessage(error)
                    }
                }
            }
        }
        if (extra is SparseArray<*>) {
            // key 6 of the extras, when set, decides the empty view's visibility
            val flag = extra[6] as? Boolean
            if (flag != null) {
                view!!.findViewById<TextView>(R.id.empty_view)!!.visibility =
                        if (flag) View.VISIBLE else View.GONE
            } else {
                // With no key 6, the empty view shows only when the adapter has no items at all.
                view!!.findViewById<TextView>(R.id.empty_view)!!.visibility =
                        if (adapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        } else {
            view!!.findViewById<TextView>(R.id.empty_view)!!.visibility =
                    if (adapter.itemCount == 0) View.VISIBLE else View.GONE
        }
        // A network error swaps both the icon and the text. Any other case, including a null
        // error, gets the empty-feed icon and getEmptyHint.
        if (ErrorLogger.INSTANCE.isNetworkError(error)) {
            view!!.findViewById<TextView>(R.id.empty_view)!!
                .setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    resources.getDrawable(R.drawable.network_error),
                    null,
                    null
                )
            view!!.findViewById<TextView>(R.id.empty_view)!!
                .setText(R.string.network_available_error)
        } else {
            view!!.findViewById<TextView>(R.id.empty_view)!!
                .setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    resources.getDrawable(R.drawable.icon_empty_feed),
                    null,
                    null
                )
            view!!.findViewById<TextView>(R.id.empty_view)!!
                .setText(getEmptyHint())
        }
    }

    /**
     * Does nothing to the layout when the view is gone. refreshNeeded stays false after the call.
     */
    fun disableRefreshing() {
        refreshNeeded = false;
        view?.findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)
            ?.c(false)
    }

    /**
     * Needs rootView, so this is a no-op before onCreateView. With swipe enabled, the layout plays
     * its refresh animation (no delay, 250 ms, drag rate 1), and the listener set in initViews
     * then calls requestRefresh. Without swipe, the refresh is requested directly.
     */
    open fun autoRefresh() {
        rootView?.let {
            val refreshLayout = it.findViewById<View>(R.id.swipe_refresh_layout) as SmartRefreshLayout
            if (isSwipeEnabled()) {
                refreshLayout.e(getPreloadDistance())
                refreshLayout.autoRefresh(0, 250, 1f)
            } else {
                requestRefresh()
            }
        }
    }

    /**
     * Each FeedData is wrapped with extra 0 = listId and extra 1 = page tag, the same shape
     * onLoadMoreSuccess and onListReload produce. New items are prepended, so a refresh adds to
     * the top rather than replacing the list.
     */
    override fun onRefreshSuccess(list: List<FeedData>, extra: Any?, error: ModelResult<*>?) {
        a_2.a(TAG).c("onRefreshSuccess got ${list.size} items")
        if (!list.isEmpty()) {
            val wrappers = ArrayList<FeedWrapper>(list.size)
            list.forEach { feedData ->
                FeedWrapper().apply {
                    this.feedData = feedData
                    putExtra(0, listId)
                    putExtra(1, presenter.getPageTag())
                    wrappers.add(this)
                }
            }
            // Posted only when items arrived, and before they reach the adapter.
            EventBus.getDefault().post(FragmentRefreshEvent(this))
            adapter.prependItems(wrappers)
        } else {
            // Example: an empty result with extras {1:0} sets loadFromNet. The layout then stays
            // unfinished and a second refresh starts below.
            val retry = (extra as? SparseArray<*>)?.get(1) as? Int
            if (retry != null && retry == 0) {
                loadFromNet = true
                a_2.a(TAG).c("try load from net")
            }
        }
        if (!loadFromNet) {
            view?.findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)
                    ?.finishRefresh()
        }
        // Must be cleared before autoRefresh runs. Otherwise the follow-up refresh would be
        // refused by requestRefresh's guard.
        refreshing = false
        updateEmptyState(extra, true, error)
        if (loadFromNet) {
            autoRefresh()
            loadFromNet = false
        }
        // Runs after every refresh result, whether or not items arrived.
        getVideoController()?.reset()
    }

    /**
     * Appends at the end. An empty page adds nothing but still ends the load-more and re-checks
     * the empty view.
     */
    override fun onLoadMoreSuccess(list: List<FeedData>, extra: Any?, error: ModelResult<*>?) {
        a_2.a(TAG).c("onLoadMoreSuccess got ${list.size} items")
        if (!list.isEmpty()) {
            val wrappers = ArrayList<FeedWrapper>(list.size)
            list.forEach { feedData ->
                FeedWrapper().apply {
                    this.feedData = feedData
                    putExtra(0, listId)
                    putExtra(1, presenter.getPageTag())
                    wrappers.add(this)
                }
            }
            adapter.appendItems(wrappers)
        }
        loadingMore = false
        updateEmptyState(extra, true, error)
        // Nested scrolling was turned off in doLoadMore and is restored on every load-more
        // outcome.
        view!!.findViewById<RecyclerView>(R.id.recyler_view)!!.isNestedScrollingEnabled = true
    }

    /**
     * Ends a refresh that brought no items. The finish and loadFromNet steps match
     * onRefreshSuccess, but passing false lets updateEmptyState show the result message.
     */
    override fun onRefreshTagSuccess(tag: String, extra: Any?, error: ModelResult<*>?) {
        a_2.a(TAG).c("onRefreshFailed $tag")
        if (!loadFromNet) {
            view?.findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)
                    ?.finishRefresh()
        }
        refreshing = false
        updateEmptyState(extra, false, error)
        if (loadFromNet) {
            autoRefresh()
            loadFromNet = false
        }
        view!!.findViewById<RecyclerView>(R.id.recyler_view)!!.isNestedScrollingEnabled = true
    }

    /**
     * Ends a load-more that brought no items, clearing loadingMore so scrolling can trigger the
     * next attempt.
     */
    override fun onLoadMoreTagSuccess(tag: String, extra: Any?, error: ModelResult<*>?) {
        a_2.a(TAG).c("onLoadMoreFailed $tag")
        loadingMore = false
        updateEmptyState(extra, false, error)
        view!!.findViewById<RecyclerView>(R.id.recyler_view)!!.isNestedScrollingEnabled = true
    }

    open fun getPreloadDistance(): Int {
        return preloadDistance
    }

    open fun isSwipeEnabled(): Boolean {
        return swipeEnabled
    }

    open fun isLoadMoreEnabled(): Boolean {
        return loadMoreEnabled
    }

    /** The page this list is logged under: its channel's event name and channel type. */
    open fun getPageName(): String? = getEventName()

    /**
     * Feeds page_type in logItemEvent and both enterType and enterMethod.
     */
    open fun getPageType(): String? = getChannelType()

    /** Logs a "more" menu action on an item of this list. */
    override fun logItemEvent(item: ClientItem) {
        val params = org.json.JSONObject()
        params.put("item_id", item.item_id)
        // author_id is added only when the item has an author.
        item.author?.let { params.put("author_id", it.id) }
        params.put("page", getEventName())
        params.put("page_type", getChannelType())
        com.wellavio.android.common.callback.EventTracker.getInstance().onEvent("click_item_menu", params)
    }

    /** A view of this fragment's layout by id; subclasses may keep them cached. */
    open fun getCachedView(viewId: Int): View? = view?.findViewById(viewId)

    /**
     * Does nothing here. It pairs with getCachedView for subclasses that cache views.
     */
    open fun clearViewCache() {
    }

    /** Where cell actions say they come from (like source, login source). */
    val enterFrom: String? get() = getPageName()
    /**
     * enterType and enterMethod return the same value.
     */
    val enterType: String? get() = getPageType()
    val enterMethod: String? get() = getPageType()

    /** The list key the detail page is opened with, so its changes come back to this list. */
    open fun getDetailExtra(): String = getListKey()

    /**
     * The same tag every EventBus handler compares with event.listKey, so it is only usable after
     * onActivityCreated.
     */
    fun getListKey(): String {
        return presenter.getPageTag()
    }

    /**
     * Runs after onCreateView, so view is normally set. Each lookup still uses ?. and is skipped
     * when the view is missing.
     */
    open fun initViews() {

        view?.findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)?.let { refreshLayout ->
            refreshLayout.isEnabled = isSwipeEnabled()
        }

        view?.findViewById<FeedLoadingHeader>(R.id.refresh_header_material)?.setOnMoveListener(HeaderMoveListener)

        // The load-more switch comes from isLoadMoreEnabled. Loads themselves are started by
        // FeedScrollListener.
        view?.findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)?.d(isLoadMoreEnabled())
        view?.findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)?.e(false)
        view?.findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)?.h(true)
        view?.findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)?.b(false)

        view?.findViewById<RecyclerView>(R.id.recyler_view)?.overScrollMode = View.OVER_SCROLL_NEVER
        view?.findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)
            ?.setOnRefreshListener(OnRefreshListener {
                requestRefresh()
            })
        view?.findViewById<RecyclerView>(R.id.recyler_view)?.let { listView ->
            listView.layoutManager = LinearLayoutManager(listView.context)
            listView.adapter = adapter
            // The listener is added on every initViews call, so it is attached once per created
            // view.
            listView.addOnScrollListener(FeedScrollListener(listView, this))
            listView.addItemDecoration(createItemDecoration(listView.context))
        }
    }

    /**
     * Draws lines in the community_divider colour. Subclasses override this for a different
     * separator.
     */
    open fun createItemDecoration(context: Context): RecyclerView.ItemDecoration {
        return LineDividerDecoration(context.resources.getColor(R.color.community_divider))
    }

    /**
     * presenter.onVisible starts the refresh, and refreshing stays set until a refresh callback
     * clears it. When a load is already running, the layout's spinner is finished at once so the
     * pull gesture does not hang.
     */
    open fun requestRefresh() {
        if (!refreshing && !loadingMore) {
            presenter.onVisible()
            refreshing = true
        } else {
            view?.findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)?.finishRefresh()
        }
    }

    /**
     * Does nothing while loading or without a list. Otherwise it jumps to position 0 when there
     * are items, then refreshes even if the list is empty.
     */
    open fun scrollToTop() {
        if (view?.findViewById<RecyclerView>(R.id.recyler_view) != null && !refreshing && !loadingMore) {
            val recycler = view!!.findViewById<RecyclerView>(R.id.recyler_view)
            val adapter = recycler!!.adapter
            if (adapter!!.itemCount > 0) {
                view!!.findViewById<RecyclerView>(R.id.recyler_view)!!.scrollToPosition(0)
            }

            autoRefresh()
        }
    }

    /**
     * Triggers load-more when either the last or the second-to-last attached child sits within the
     * last three adapter positions and the list can still scroll down. Example: with 20 items, a
     * last child at position 18 falls in 17..19, so doLoadMore is called.
     */
    class FeedScrollListener(private val recyclerView: RecyclerView, private val fragment: BaseFeedFragment) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView!!, dx, dy)
            // The second-to-last child is only checked when at least two children are attached.
            val topView = recyclerView?.takeIf { this.recyclerView.childCount > 1 }
                ?.getChildAt(this.recyclerView.childCount - 2)
            if (topView != null && (recyclerView?.getChildAdapterPosition(topView) == fragment.adapter.itemCount - 3
                        || recyclerView?.getChildAdapterPosition(topView) == fragment.adapter.itemCount - 2
                        || recyclerView?.getChildAdapterPosition(topView) == fragment.adapter.itemCount - 1)) {
                if (ViewCompat.canScrollVertically(fragment.view?.findViewById<RecyclerView>(R.id.recyler_view), 1)) {
                    // Both checks can fire in one onScrolled call; doLoadMore's guards and 200 ms
                    // throttle keep that to a single request.
                    fragment.doLoadMore()
                }
            }

            val bottomView = recyclerView?.takeIf { this.recyclerView.childCount > 0 }
                ?.getChildAt(this.recyclerView.childCount - 1)
            if (bottomView != null && (recyclerView?.getChildAdapterPosition(bottomView) == fragment.adapter.itemCount - 3
                        || recyclerView?.getChildAdapterPosition(bottomView) == fragment.adapter.itemCount - 2
                        || recyclerView?.getChildAdapterPosition(bottomView) == fragment.adapter.itemCount - 1)) {
                if (ViewCompat.canScrollVertically(fragment.view?.findViewById<RecyclerView>(R.id.recyler_view), 1)) {
                    fragment.doLoadMore()
                }
            }
        }

        /**
         * Only records the new state in the fragment. Loads are started from onScrolled alone.
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView!!, newState)
            fragment.setScrollState(newState)

        }
    }

    /**
     * Sends a request only when no load is running and more than 200 ms have passed since the last
     * request. Example: requests at 1000 and 1150 ms send one call; a request at 1250 ms goes out
     * if the first has finished. Refused calls leave lastLoadTime unchanged.
     */
    private fun doLoadMore() {
        val curTime = System.currentTimeMillis()
        a_2.a(TAG).b("doLoadMore() called curTime=$curTime lastTime=$lastLoadTime")
        if (!refreshing && !loadingMore && curTime - lastLoadTime > 200) {
            lastLoadTime = curTime
            presenter.loadMore()
            loadingMore = true
            view!!.findViewById<RecyclerView>(R.id.recyler_view)!!.isNestedScrollingEnabled = false
        }
    }


    /**
     * Returns null until the RecyclerView exists, then builds a FeedVideoController once and
     * reuses it. An exception is logged and the current value is returned, which is why callers
     * use ?.
     */
    open fun getVideoController(): BaseFeedDelegate? {
        try {
            if (getRecyclerView() == null) {
                return videoController
            } else if (videoController != null) {
                return videoController
            } else {
                videoController = FeedVideoController(this)
            }
        } catch (e: Exception) {
            a_2.a(TAG).a(e)
        }
        return videoController
    }

    /**
     * True only when LogDataCache has a model for listId whose tag is exactly "community". A
     * missing model or a null tag gives false.
     */
    fun isCommunityTag(): Boolean {
        return LogDataCache.getModels().get(listId) != null && LogDataCache.getModels()
            .get(listId).tag != null && "community".equals(LogDataCache.getModels().get(listId).tag)
    }

    /**
     * Looked up in the activity, not in this fragment's view. It is null when the fragment is
     * detached or the layout has no such view.
     */
    open fun getVideoHolder(): ClipSupportFrameLayout? {
        return activity?.findViewById<ClipSupportFrameLayout>(R.id.feed_video_holder)
    }

    /** The list's host: the parent fragment (the Home tab's HomeFragment) or the activity. */
    private fun host(): IProvideFragment? = (parentFragment as? IProvideFragment) ?: (activity as? IProvideFragment)

    /**
     * Does nothing when neither the parent fragment nor the activity implements IProvideFragment.
     */
    override fun enterFullScreen() {
        host()?.onEnterFullScreen()
    }

    /**
     * Dropped when there is no video controller yet.
     */
    open fun dispatchReason(reason: String, extra: Any?) {
        getVideoController()?.onEvent(reason, extra)
    }

    /**
     * Falls back to an empty Rect when there is no host.
     */
    override fun provideRootView(): Rect {
        return host()?.provideRootView() ?: Rect()
    }

    override fun exitFullScreen() {
        host()?.onExitFullScreen()
    }

    /**
     * Going from visible to hidden pauses the controller and hides the holders. Every visible
     * hint, even a repeated one, re-enables it and shows them. Hidden to hidden does nothing.
     * Before the view exists there are no holders and no controller, so only the flag is stored.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser && userVisible) {
            getVideoController()?.setFlag(false)
            for (holder in getVisibleViewHolders()) {
                holder.onHide()
            }
        } else if (isVisibleToUser) {
            getVideoController()?.setFlag(true)
            for (holder in getVisibleViewHolders()) {
                holder.onShow()
            }
        }
        userVisible = isVisibleToUser
        if (isVisibleToUser) {
            // The layout is requested again 200 ms later. The runnable reads view when it runs, so
            // it does nothing if the view is gone by then.
            view?.postDelayed(object : Runnable {
                override fun run() {
                    view?.requestLayout()
                }

            }, 200)
        }

    }

    /**
     * Holders are hidden only if the user could see the list, so each onHide follows an earlier
     * onShow.
     */
    override fun onPause() {
        super.onPause()
        if (userVisible) {
            for (holder in getVisibleViewHolders()) {
                holder.onHide()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        if (userVisible) {
            for (holder in getVisibleViewHolders()) {
                holder.onShow()
            }
        }
    }

    /**
     * Null before onCreateView and after the view is destroyed, and getVideoController relies on
     * that.
     */
    override fun getRecyclerView(): RecyclerView? {
        return view?.findViewById<RecyclerView>(R.id.recyler_view)
    }

    /**
     * Only the first wrapper whose cell_type and cell_id match is handled. Wrappers without
     * feedData are skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onItemDetailChanged(event: FeedItemChangedEvent) {
        if (presenter.getPageTag() == event.listKey) {
            val feedList = adapter.getItemList()
            feedList.forEachIndexed { _index, feedWrapper ->
                val data = feedWrapper.feedData ?: return@forEachIndexed
                if (data.cell_type == event.data.cell_type && data.cell_id == event.data.cell_id) {
                    a_2.a(TAG)
                        .c("onItemDetailChanged actionType: ${event.actionType}, cellType: ${data.cell_type}, cellId: ${data.cell_id}")
                    var index = _index
                    // Adapter positions count the header view, so the list index is shifted by
                    // one. Example: match at index 4 with a header notifies position 5.
                    if (adapter.getHeaderView() != null) {
                        index += 1
                    }
                    // action types 7 and 13 remove the item from the list
                    when (event.actionType) {
                        7 -> {
                            // Returning right after the removal keeps forEachIndexed from going on
                            // over the changed list.
                            feedList.remove(feedWrapper)
                            adapter.notifyItemRemoved(index);
                        }
                        13 -> {
                            feedList.remove(feedWrapper)
                            adapter.notifyItemRemoved(index);
                        }
                        else -> {
                            feedWrapper.feedData = event.data
                            // Cell types 3 and 13 get a payload of the action type together with
                            // event.extra. Other types get the action type alone.
                            if (event.data.cell_type.toInt() == 3 || event.data
                                    .cell_type.toInt() == 13
                            ) {
                                adapter.notifyItemChanged(
                                    index, Pair(event.actionType, event.extra)
                                )
                            } else {
                                adapter.notifyItemChanged(index, event.actionType)
                            }
                        }
                    }
                    return
                }
            }
        }
    }

    /**
     * Only the list whose tag matches resumes the video at the reported key and position. Nothing
     * happens until a controller exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoDetailBackEvent(event: VideoDetailBackEvent) {
        if (presenter.getPageTag() == event.listKey) {
            val controller = getVideoController()
            if (controller != null) {
                controller.playVideoById(
                    event.videoKey,
                    event.vPosition,
                    event.hasComplete
                )
            }
        }
    }

    /**
     * Clears the adapter's own list in place, so the adapter and the view stay in step after the
     * full rebind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onListCleared(event: FeedListClearedEvent) {
        if (presenter.getPageTag() == event.listKey) {
            a_2.a(TAG).c("onListCleared ${presenter.getPageTag()}")
            adapter.getItemList().clear()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The list is always cleared. It is refilled from FeedListManager's cache only when the event
     * came from a different presenter instance, compared by hash code; with the same presenter it
     * stays empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onListReload(event: FeedListReloadEvent) {
        if (presenter.getPageTag() == event.listKey) {
            a_2.a(TAG)
                .c("onListReload ${presenter.getPageTag()}, actionType = ${event.actionType}, event.presenterHashCode = ${event.presenterHashCode}, hashCode = ${presenter.hashCode()}")
            adapter.getItemList().clear()
            if (presenter.hashCode() != event.presenterHashCode) {
                // Cached items get the same extras as loaded ones, so their cells behave the same.
                FeedListManager.loadFromCache(presenter.getPageTag()).forEach { feedData ->
                    val item = FeedWrapper()
                    item.feedData = feedData
                    item.putExtra(0, listId)
                    item.putExtra(1, presenter.getPageTag())
                    adapter.getItemList().addLast(item)
                }
            }
            adapter.notifyDataSetChanged()
        }

    }

    /**
     * This handler is not filtered by list key, so every feed list reacts to an account change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountModified(event: AccountModifyEvent) {
        a_2.a(TAG)
            .c("onAccountModified user ${PersonService_Proxy.INSTANCHE.mySelf()}")

        a_2.a("BaseFeedFragment").b("onAvatarChanged() called with: event = [" + event + "]")
        val feedList = view?.findViewById<RecyclerView>(R.id.recyler_view)
        val layoutManager =
            feedList?.layoutManager as? LinearLayoutManager ?: return
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()

        // Example: visible positions 2 to 6 give 5 items rebound with payload Pair(17, null),
        // leaving items off screen untouched.
        adapter.notifyItemRangeChanged(first, last - first + 1, Pair(17, null))

    }

    /**
     * Collects holders from the first to the last visible adapter position and skips positions
     * with no holder. An exception, such as a holder of another type failing the cast, is logged
     * and the holders gathered so far are returned.
     */
    open fun getVisibleViewHolders(): List<AbsFeedViewHolder> {
        val list = LinkedList<AbsFeedViewHolder>()
        try {
            val feedList = view?.findViewById<RecyclerView>(R.id.recyler_view)
            val layoutManager = feedList?.layoutManager as? LinearLayoutManager
            if (layoutManager != null) {
                val first = layoutManager.findFirstVisibleItemPosition()
                val last = layoutManager.findLastVisibleItemPosition()
                for (index in first..last) {
                    val holder = view!!.findViewById<RecyclerView>(R.id.recyler_view)!!.findViewHolderForAdapterPosition(index)
                    if (holder != null) {
                        list.add(holder as AbsFeedViewHolder)
                    }
                }
            }
        } catch (e: Exception) {
            a_2.a(TAG).a(e)
        }

        return list
    }

    /**
     * True only when the context is an AbsActivity that also implements IProvideFragment, returns
     * this exact fragment from getFragment, and reports isActive. It gates the result message in
     * updateEmptyState.
     */
    fun isFragmentActive(): Boolean {
        val host = context
        if (host is IProvideFragment && (host is AbsActivity)) {
            if (host.getFragment() == this && host.isActive) {
                return true
            }
        }

        return false

    }

    /**
     * Calls the controller's onStart. Nothing happens before a controller exists.
     */
    fun releaseVideo() {
        getVideoController()?.onStart()
    }

    fun getFeedAdapter(): FeedAdapter {
        return adapter
    }

    /**
     * The scale animation from showPublishGuide is cleared first so the hidden state is not held
     * by fillAfter.
     */
    fun hidePublishGuide() {
        view?.findViewById<RelativeLayout>(R.id.publish_guide)?.clearAnimation()
        view?.findViewById<RelativeLayout>(R.id.publish_guide)?.visibility = View.GONE
    }

    /**
     * Scales the guide in from 0 to full size around its horizontal centre and bottom edge over
     * 200 ms. The text comes from response, and the image loads only when one is given.
     */
    fun showPublishGuide(response: BubbleTipResponse?) {
        view?.findViewById<SimpleDraweeView>(R.id.iv_publish_guide)?.hierarchy?.setPlaceholderImage(R.drawable.main_publish_guide)
        val animation = ScaleAnimation(
            0.0f,
            1.0f,
            0.0f,
            1.0f,
            Animation.RELATIVE_TO_SELF,
            .5f,
            Animation.RELATIVE_TO_SELF,
            1.0f
        )
        animation.duration = 200
        animation.fillAfter = true
        view?.findViewById<RelativeLayout>(R.id.publish_guide)?.animation = animation
        view?.findViewById<TextView>(R.id.tv_guide_text)?.text = response?.text
        response?.image?.let {
            view?.findViewById<SimpleDraweeView>(R.id.iv_publish_guide)?.let { view ->
                ImageLoader.loadImage(view, it)
            }
        }
        view?.findViewById<RelativeLayout>(R.id.publish_guide)?.visibility = View.VISIBLE
        // Stores the time the guide was shown under "previous_time" in the "publish_guide_info"
        // preferences.
        val store = PreferenceCache.getInstance().getPrefs("publish_guide_info").edit()
        store.putLong("previous_time", System.currentTimeMillis())
        store.apply()
        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one. The guide is hidden after 2000 ms, and the lambda does nothing if the view is gone
        // by then.
        Handler().postDelayed({
            view?.findViewById<RelativeLayout>(R.id.publish_guide)?.clearAnimation()
            view?.findViewById<RelativeLayout>(R.id.publish_guide)?.visibility = View.GONE
        }, 2000)
    }

    /**
     * On rank load
     * @param response: [FetchFeedRankResponse]
     */
    override fun onRankLoaded(response: FetchFeedRankResponse) {

    }

    /**
     * A single stateless object shared by every feed fragment: each header move makes the video
     * service sync its position.
     */
    private object HeaderMoveListener : FeedLoadingHeader.OnMoveListener {
        override fun onMove() {
            VideoService_Proxy.INSTANCE.syncPosition()
        }
    }
}
