/*
 * Shows one topic's detail screen: a collapsing header, a row of feed tabs in a pager, and follow,
 * share and publish actions. The static start builds the launching intent. onCreate pads the
 * toolbar area, reads the extras in getPreviousPair, creates the presenter and asks it to load the
 * topic, then findPreviousActivity picks a web or image header and wires clicks and
 * pull-to-refresh. The presenter answers through the ViewContract callbacks; the first successful
 * load builds the tab fragments, once only, and logs the entry event. mFragments and
 * mCurrentPosition are shared by getFragment, the pager listener, the click handlers and the event
 * trackers.
 */
package com.wellavio.android.module.topic.view.TopicDetail

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.graphics.Rect
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.common.utility.k
import com.bytedance.frameworks.baselib.network.http.util.g
import com.bytedance.ies.utility.SharedPrefHelper
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.auto.LoginService_Proxy
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.auto.PublishService_Proxy
import com.wellavio.android.auto.ShareServiceDelegate_Proxy
import com.wellavio.android.auto.VideoService_Proxy
import com.wellavio.android.auto.route.TopicRouteBuilder
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.dialog.AlertDialogBuilder
import com.wellavio.android.common.ui.slide.SlideActivity
import com.wellavio.android.common.utils.ErrorLogger
import com.wellavio.android.common.utils.task.TaskManager
import com.wellavio.android.common.widget.PullZoomSmartRefreshLayout
import com.wellavio.android.common.widget.SlidingTabLayout
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.IProvideFragment
import com.wellavio.android.life.basefeed.widget.FeedLoadingHeader
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.wellavio.android.module.topic.view.TopicDetail.adapter.TopicFeedFragment
import com.wellavio.android.module.topic.view.TopicDetail.webview.WebviewHeader
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.TabFeedInfo
import com.wellavio.android.model.Topic
import com.wellavio.android.model.TopicDetail
import com.wellavio.android.module_topic.R
import com.scwang.smartrefresh.layout.a.j
import com.scwang.smartrefresh.layout.c.d
import com.flyco.tablayout.a.b_2
import org.json.JSONObject

class TopicDetailActivity : SlideActivity(), IProvideFragment, TopicDetailContract.ViewContract {

    /**
     * Null until findPreviousActivity runs. It then holds a WebviewHeader when an activity URL
     * arrived, or a TopicDetailHeaderImpl otherwise. Lifecycle, follow and bind calls reach it
     * through safe calls.
     */
    var header: TopicDetailHeader? = null
    /**
     * Read from KEY_TOPIC_ID with a default of 0; a value of 0 makes onCreate finish the activity
     * before any view wiring.
     */
    var mTopicId: Long = 0L
    /**
     * Assigned in getPreviousPair before the topic id is checked, so it exists even on the
     * early-finish path.
     */
    lateinit var mPresenter: TopicDetailContract.Presenter
    /**
     * Set only by a non-null successful load. The follow callbacks change is_following and
     * follower_num on this same object instead of reloading it.
     */
    var mTopic: TopicDetail? = null
    /**
     * When non-null, the web header is chosen, the toolbar background views are hidden, the first
     * tab is forced, and refreshes push new topic info into the existing fragments.
     */
    private var mActivityUrl: String? = null
    private var mWebRatio: Float = 0f
    private var mLogPb: String? = null
    private var mIsFromSplash = false
    /**
     * Index into mFragments of the page on screen. It is set by the initial tab choice and by
     * onPageSelected, and read by getFragment.
     */
    private var mCurrentPosition: Int = 0

    /**
     * Guards initFragments so it runs only on the first successful load; later refreshes reload
     * topic info but keep the tabs already built.
     */
    @Volatile
    var isLoadReadyed: Boolean = false

    /**
     * Login is started with this code, and onActivityResult reloads the topic when it returns with
     * RESULT_OK.
     */
    val REQUEST_CODE_LOGIN = 2

    /**
     * A KEY_ACTION_SOURCE extra equal to this makes initFragments click the publish button after a
     * delay.
     */
    val ACTION_SOURCE_PUBLISH = 101

    /**
     * These four ids use -1 to mean absent. trackEnterTopicEvent logs each one only when it is 0
     * or more; a click position of -2 has its own meaning there.
     */
    private var mTopicMark: Long = -1
    private var mClickPosition: Int = -1
    private var mFromItemId: Long = -1
    private var mTopItemId: Long = -1
    private var mChannelTopicId: Long = -1

    /**
     * Bounds-checked so that callers get null before initFragments has filled mFragments, and so a
     * stale index never throws. Every caller uses a safe call on the result.
     */
    override fun getFragment(): TopicFeedFragment? {
        return if (mCurrentPosition >= 0 && mCurrentPosition < mFragments.size) {
            mFragments[mCurrentPosition]
        } else {
            null
        }
    }

    /**
     * Returns a new, zero-size Rect on each call.
     */
    override fun provideRootView(): Rect {
        return Rect()
    }

    /**
     * Clearing the pager's behavior stops the CoordinatorLayout from tying its position to the app
     * bar. requestLayout applies the changed params, and the publish button and app bar are
     * hidden.
     */
    override fun onEnterFullScreen() {
        (findViewById<FrameLayout>(R.id.fl_pager)!!.layoutParams as CoordinatorLayout.LayoutParams).behavior =
            null
        findViewById<FrameLayout>(R.id.fl_pager)!!.requestLayout()
        findViewById<TextView>(R.id.tv_topic_publish)!!.visibility = View.GONE
        findViewById<AppBarLayout>(R.id.module_topic_appbarlayout)!!.visibility = View.GONE
    }

    /**
     * Restores the scrolling behavior cleared on entering full screen and shows the views hidden
     * there again.
     */
    override fun onExitFullScreen() {
        (findViewById<FrameLayout>(R.id.fl_pager)!!.layoutParams as CoordinatorLayout.LayoutParams).behavior =
            AppBarLayout.ScrollingViewBehavior()
        findViewById<FrameLayout>(R.id.fl_pager)!!.requestLayout()
        findViewById<TextView>(R.id.tv_topic_publish)!!.visibility = View.VISIBLE
        findViewById<AppBarLayout>(R.id.module_topic_appbarlayout)!!.visibility = View.VISIBLE
    }

    override fun getLayoutId(): Int = R.layout.activity_topic_detail

    /**
     * Layout adjustments run before the extras are read, so they also happen when the activity
     * finishes at once for a missing topic id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This value is added to the toolbar and title bar heights and to the top padding of each
        // view in the top bar, so their content sits below the area it covers.
        val statusBarHeight = k.e(this)
        findViewById<Toolbar>(R.id.module_topic_toolbar)!!.apply {
            val params = layoutParams as CollapsingToolbarLayout.LayoutParams
            params.height += statusBarHeight
            layoutParams = params
        }
        findViewById<ImageView>(R.id.btn_back)!!.apply {
            setPadding(paddingLeft, paddingTop + statusBarHeight, paddingRight, paddingBottom)
        }
        findViewById<TextView>(R.id.tv_title)!!.apply {
            setPadding(paddingLeft, paddingTop + statusBarHeight, paddingRight, paddingBottom)
        }
        findViewById<ImageView>(R.id.btn_share)!!.apply {
            setPadding(paddingLeft, paddingTop + statusBarHeight, paddingRight, paddingBottom)
        }
        findViewById<FrameLayout>(R.id.fl_top_follow)!!.apply {
            setPadding(paddingLeft, paddingTop + statusBarHeight, paddingRight, paddingBottom)
        }
        findViewById<FrameLayout>(R.id.title_bar_root)!!.apply {
            val params = layoutParams as CollapsingToolbarLayout.LayoutParams
            params.height += statusBarHeight
            layoutParams = params
        }

        // The argument grows by statusBarHeight only when the window is translucent. For example,
        // a value of 60 gives 160F, while an opaque window gives 100F.
        if (isWindowTranslucent()) {
            findViewById<PullZoomSmartRefreshLayout>(R.id.smart_refresh_layout)!!.e(
                100F + statusBarHeight
            )
        } else {
            findViewById<PullZoomSmartRefreshLayout>(R.id.smart_refresh_layout)!!.e(
                100F
            )
        }
        // A missing topic id ends the activity here, so findPreviousActivity never runs and header
        // stays null.
        if (!getPreviousPair()) {
            finish()
            return
        }
        findPreviousActivity()
    }

    override fun setupImmersion() {
        super.setupImmersion()
        setLightMode()
        statusBarUtils?.setStatusBarMode(8)
    }

    /**
     * Copies every launch extra into fields; the -1 defaults match the absent markers that
     * trackEnterTopicEvent tests. It returns false only for a topic id of 0, and it starts the
     * first topic load only when it returns true.
     */
    private fun getPreviousPair(): Boolean {
        mTopicId = intent.getLongExtra(KEY_TOPIC_ID, 0)
        mTopicMark = intent.getLongExtra(KEY_TOPIC_MARK, -1)
        mClickPosition = intent.getIntExtra(KEY_CLICK_POSITION, -1)
        mFromItemId = intent.getLongExtra(KEY_FROM_ITEM_ID, -1)
        mActivityUrl = intent.getStringExtra(KEY_ACTIVITY_URL)
        mTopItemId = intent.getLongExtra(KEY_TOP_ITEM_ID, -1)
        mChannelTopicId = intent.getLongExtra(KEY_CHANNEL_TOPIC_ID, -1)
        mWebRatio = intent.getFloatExtra(KEY_WEB_RATIO, 0f)
        mLogPb = intent.getStringExtra(KEY_LOG_PB)
        mIsFromSplash = intent.getBooleanExtra(KEY_IS_FROM_SPLASH, false)
        // The presenter is created and attached before the id check so that onDestroy can detach
        // it on every path through here.
        mPresenter = TopicDetailPresenter(mTopicId)
        mPresenter.attachView(this)
        if (mTopicId == 0L) return false
        mPresenter.loadTopicInfo()
        return true
    }

    /**
     * Picks the header, wires the click listener to the four buttons, and sets up the
     * pull-to-refresh layout, which stays disabled until the first successful load enables it.
     */
    private fun findPreviousActivity() {
        header = mActivityUrl?.let {
            WebviewHeader(
                it, mWebRatio
            )
        }
        // With a web header the toolbar background image and its cover are hidden. Without a URL
        // the let above yields null, and the image header is used instead.
        if (mActivityUrl != null) {
            findViewById<SimpleDraweeView>(R.id.sdv_toolbar_bg)!!.visibility = View.GONE
            findViewById<View>(R.id.cover_toolbar_bg)!!.visibility = View.GONE
        } else {
            header = TopicDetailHeaderImpl()
        }
        // The header inflates its content into the module_topic_head ViewStub.
        header?.init(this, findViewById<View>(R.id.module_topic_head) as ViewStub)
        findViewById<TextView>(R.id.btn_top_follow)!!.setOnClickListener(mClickListener)
        findViewById<ImageView>(R.id.btn_back)!!.setOnClickListener(mClickListener)
        findViewById<ImageView>(R.id.btn_share)!!.setOnClickListener(mClickListener)
        findViewById<TextView>(R.id.tv_topic_publish)!!.setOnClickListener(mClickListener)
        findViewById<FrameLayout>(R.id.activity_root_view)!!.isEnabled = true
        // Zoom on pull is attached only when the header supplies a view for it.
        val zoomView = header?.getZoomView()
        if (zoomView != null) {
            findViewById<PullZoomSmartRefreshLayout>(R.id.smart_refresh_layout)!!.setZoomView(
                zoomView
            )
        }
        findViewById<PullZoomSmartRefreshLayout>(R.id.smart_refresh_layout)!!.setHeaderContainer(
            findViewById(
                R.id.module_topic_appbarlayout
            )
        )
        // The header may return null here, in which case the app bar offset is not forwarded to
        // it.
        val listener = header?.getOffsetListener()
        listener?.let {
            findViewById<AppBarLayout>(R.id.module_topic_appbarlayout)!!
                .addOnOffsetChangedListener(it)
        }

        // The move listener is a stateless object, so it holds no reference to this activity.
        findViewById<FeedLoadingHeader>(R.id.refresh_header_material)?.setOnMoveListener(
            SyncPositionListener
        )

        findViewById<PullZoomSmartRefreshLayout>(R.id.smart_refresh_layout)!!.d(false)
        findViewById<PullZoomSmartRefreshLayout>(R.id.smart_refresh_layout)!!.h(true)
        findViewById<PullZoomSmartRefreshLayout>(R.id.smart_refresh_layout)!!.b(false)
        // A pull-to-refresh reloads the topic through the presenter and scrolls the current tab to
        // its top.
        findViewById<PullZoomSmartRefreshLayout>(R.id.smart_refresh_layout)!!.a(
            object : d {
                override fun a(it: j) {
                    mPresenter.loadTopicInfo()
                    getFragment()?.scrollToTop()
                }
            })
        // Enabled again in releasePreviousActivity once the first load succeeds.
        findViewById<PullZoomSmartRefreshLayout>(R.id.smart_refresh_layout)!!.isEnabled = false
    }

    /**
     * Runs on every successful load but builds the fragments only the first time; the flag is set
     * after initFragments and the enable call have finished.
     */
    private fun releasePreviousActivity() {
        if (!isLoadReadyed) {
            initFragments()
            findViewById<PullZoomSmartRefreshLayout>(R.id.smart_refresh_layout)!!.isEnabled = true
            isLoadReadyed = true
        }
    }

    /**
     * Each tab fragment gets the topic id, its own TabFeedInfo and every launch id in its
     * arguments; key_log_pb is added only when present.
     */
    private fun createTabFragment(id: Long, info: TabFeedInfo): TopicFeedFragment {
        return (BaseFeedFragment.FACTORY.create(TopicFeedFragment::class.java, 0)!! as TopicFeedFragment).also {
            it.arguments = Bundle().apply {
                putLong("key_topic_id", id)
                putParcelable("key_topic_feed_info", info)
                putLong("topic_mark", mTopicMark)
                putInt("click_position", mClickPosition)
                putLong("from_item_id", mFromItemId)
                putLong("key_top_item_id", mTopItemId)
                putLong("key_channel_topic_id", mChannelTopicId)
                mLogPb?.let { logpb ->
                    putString("key_log_pb", logpb)
                }
            }
        }
    }

    /**
     * A null list gives an empty result, so the pager gets no pages.
     */
    private fun createTabFragments(
        id: Long,
        list: List<TabFeedInfo>?
    ): MutableList<TopicFeedFragment> {
        val result = arrayListOf<TopicFeedFragment>()
        list?.forEach {
            result.add(createTabFragment(id, it))
        }
        return result
    }

    /**
     * Produces names in the same order as createTabFragments, so tab i is labelled with the name
     * of fragment i.
     */
    private fun generateTabNames(list: List<TabFeedInfo>?): List<String> {
        val result = arrayListOf<String>()
        list?.forEach {
            result.add(it.name)
        }
        return result
    }

    private var mFragments: MutableList<TopicFeedFragment> = mutableListOf()
    /**
     * Reads mTopic, so it must run after onTopicInfoLoadedSuccess has set it. It sets the pager's
     * starting page, then wires the page-change listener last.
     */
    fun initFragments() {
        val tabFeedInfoList = mTopic?.tab_feed_info_list
        // Each tab's path is rewritten in place on mTopic's own list before the fragments are
        // created, so the parcelled TabFeedInfo carries the rewritten path.
        tabFeedInfoList?.forEachIndexed { index, info ->
            val urlBuilder = g(info.path)
            urlBuilder.a("topic_id", mTopicId)
            tabFeedInfoList[index].path = urlBuilder.toString()
        }
        val list = generateTabNames(tabFeedInfoList)
        mFragments = createTabFragments(mTopicId, tabFeedInfoList)
        findViewById<SlidingTabLayout>(R.id.sliding_tab_view)!!.setViewPager(
            findViewById<ViewPager>(R.id.module_topic_viewpager)!!,
            list, supportFragmentManager,
            mFragments
        )
        // When the callback that receives a position gets the page already shown, the current
        // fragment scrolls to its top.
        findViewById<SlidingTabLayout>(R.id.sliding_tab_view)!!.setOnTabSelectListener(object :
            b_2 {
            override fun a(position: Int) {
                if (position == mCurrentPosition) {
                    getFragment()?.scrollToTop()
                }
            }

            override fun b(position: Int) {
            }

        })
        // A web header always opens on the first tab.
        if (mActivityUrl != null) {
            if (mFragments.size > 0) {
                findViewById<ViewPager>(R.id.module_topic_viewpager)!!.currentItem = 0
                mCurrentPosition = 0
            }
        } else {
            // The key is per topic; topic 42 gives "first_enter_topic_detail42". When the stored
            // check under this key gives true, or there is at most one tab, the default first page
            // stays and false is written. Otherwise the second tab is opened.
            val key = KEY_SP_FIRST_ENTER_TOPIC_DETAIL + mTopicId
            if (SharedPrefHelper.a(this).a(key, true) || mFragments.size <= 1) {
                SharedPrefHelper.a(this).b(key, false)
            } else {
                findViewById<ViewPager>(R.id.module_topic_viewpager)!!.currentItem = 1
                mCurrentPosition = 1
            }
        }

        //如果有外部schema指定的tab
        val tabSPecial = intent.getIntExtra(KEY_SCHEMA_TAB, -1)
        // The schema tab is 1-based and overrides the choice above. For example, 2 with three
        // fragments selects index 1, while the default of -1, 0, or a value above the tab count
        // changes nothing.
        if (tabSPecial in 1..mFragments.size) {
            mCurrentPosition = tabSPecial - 1
            findViewById<ViewPager>(R.id.module_topic_viewpager)!!.currentItem = mCurrentPosition
        }

        // Only a publish action source opens the publish dialog automatically.
        val directlyOpen = intent.getIntExtra(KEY_ACTION_SOURCE, -1)
        if (directlyOpen >= 0 && directlyOpen == ACTION_SOURCE_PUBLISH) {
            // Waits 3000 ms, then performs the click on the main thread, because it touches a
            // view.
            TaskManager.getInstance().executeDelayed(object : Runnable {
                override fun run() {
                    MainThreadHelper.runOnMainThread(Runnable {
                        findViewById<TextView>(R.id.tv_topic_publish)!!.performClick()
                    })
                }
            }, 3000)
        }
        // Added only after the starting page is set, so the initial selection does not run through
        // this listener.
        findViewById<ViewPager>(R.id.module_topic_viewpager)!!.addOnPageChangeListener(
            mScrollListener
        )
    }

    var mScrollListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        // Releases video on the fragment at mCurrentPosition; during a swipe this is still the
        // page being left, because onPageSelected has not yet updated the index.
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            (getFragment() as? BaseFeedFragment)?.releaseVideo()
        }

        // Keeps getFragment in step with swipes and tab clicks.
        override fun onPageSelected(tab: Int) {
            mCurrentPosition = tab
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    /**
     * On each move of the refresh header, the video service's syncPosition is called.
     */
    private object SyncPositionListener :
        FeedLoadingHeader.OnMoveListener {
        override fun onMove() {
            VideoService_Proxy.INSTANCE.syncPosition()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        header?.onDetach()
        // The check avoids reading the lateinit presenter before it has been assigned.
        if (this::mPresenter.isInitialized) {
            mPresenter.detachView()
        }
    }

    /**
     * A null detail is ignored. mTopic is set first because releasePreviousActivity reads its tab
     * list, and tracking follows fragment creation so getFragment can supply the page type.
     */
    override fun onTopicInfoLoadedSuccess(topicDetail: TopicDetail?) {
        topicDetail ?: return
        mTopic = topicDetail
        releasePreviousActivity()
        trackEnterTopicEvent()
        updateFollowState(
            mTopic!!.is_following!!
        )
        // The title text and top follow button are filled in here but left invisible.
        findViewById<TextView>(R.id.tv_title)!!.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.btn_top_follow)!!.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_title)!!.text = mTopic?.title
        header?.bindDetail(topicDetail, intent.getBooleanExtra(
            KEY_AUTO_FOLLOW, false
        ))
        val tabFeedList = mTopic!!.tab_feed_info_list
        // Only a web-header topic pushes refreshed info into the existing fragments. The size
        // check keeps tabFeedList[index] in range: two fragments with three new tabs pass, but
        // three fragments with two tabs skip the update.
        if (tabFeedList != null && tabFeedList.isNotEmpty() && tabFeedList.size >= mFragments.size && mActivityUrl != null) {
            mFragments.forEachIndexed { index, fragment ->
                fragment.setTopicInfo(
                    Topic(
                        mTopicId,
                        mTopic!!.title, mTopic!!.topic_schema
                    ), tabFeedList[index]
                )
            }
        }
        findViewById<PullZoomSmartRefreshLayout>(R.id.smart_refresh_layout)!!.i()

        // A non-empty share platform extra also logs a share-entry event, and this happens on each
        // successful load, including refreshes.
        val fromShare = intent.getStringExtra(KEY_FROM_SHARE)
        if (!fromShare.isNullOrEmpty()) {
            trackShareEvent()
        }
    }


    /**
     * Shows the error from the result, and the refresh layout gets the same call as on success.
     */
    override fun onTopicInfoLoadedFail(s: String?, modelResult: ModelResult<*>?) {
        ErrorLogger.INSTANCE.showResultMessage(modelResult)
        findViewById<PullZoomSmartRefreshLayout>(R.id.smart_refresh_layout)!!.i()
    }

    /**
     * Updates the button, the cached topic and the header locally; the follower count is adjusted
     * by one instead of being reloaded.
     */
    override fun onTopicSubscribeSuccess() {
        updateFollowState(true)
        mTopic?.is_following = true
        mTopic?.apply {
            // The non-null assertion throws if mTopic or its follower count is null at this point.
            follower_num = (mTopic?.follower_num?.plus(1)!!)
        }
        header?.showFollowed(mTopic)
        trackFollowEvent(true)

    }

    /**
     * Subscribe and unsubscribe failures pass the code and message to ErrorLogger unchanged.
     */
    override fun onTopicSubscribeFail(s: String?, integer: Int?) {
        ErrorLogger.INSTANCE.showMessage(integer, s)
    }

    /**
     * Mirrors onTopicSubscribeSuccess, lowering the follower count by one.
     */
    override fun onTopicUnSubscribeSuccess() {
        updateFollowState(false)
        mTopic?.is_following = false
        mTopic?.apply {
            follower_num = (mTopic?.follower_num?.minus(1)!!)
        }
        header?.showUnfollowed(mTopic)
        trackFollowEvent(false)
    }

    override fun onTopicUnSubscribeFail(s: String?, integer: Int?) {
        ErrorLogger.INSTANCE.showMessage(integer, s)
    }

    /**
     * Sets both the label and the selected state, so the button's look follows the follow state.
     */
    private fun updateFollowState(isFollow: Boolean) {
        findViewById<TextView>(R.id.btn_top_follow)!!.apply {
            if (isFollow) {
                text = getString(R.string.topic_top_followed)
            } else {
                text = getString(R.string.topic_top_unfollow)
            }
            isSelected = isFollow
        }
    }

    /**
     * Results for any request code other than the login one are handed to the share delegate.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                mPresenter.loadTopicInfo()
            }
        } else {
            ShareServiceDelegate_Proxy.INSTANCE.sendQQShareResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // 全屏模式下back键返回退出全屏
        if (VideoService_Proxy.INSTANCE.isFullScreen) {
            VideoService_Proxy.INSTANCE.tryExitFullScreen()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * onPause, onResume and onStart forward to the header after the base class call; they do
     * nothing while header is null.
     */
    override fun onPause() {
        super.onPause()
        header?.onPause()
    }

    override fun onResume() {
        super.onResume()
        header?.onResume()
    }

    override fun onStart() {
        super.onStart()
        header?.onStart()
    }

    /**
     * Returns without logging when the launch intent carries no log data. Any exception is printed
     * and swallowed, so tracking never affects the follow flow.
     */
    private fun trackFollowEvent(isFollow: Boolean) {
        val logDataWrapper = intent.getParcelableExtra<LogDataWrapper>(
            "intent_mob_constant"
        )
        try {
            val json = JSONObject()
            logDataWrapper ?: return
            json.put("scene_name", LogDataCache.getSource())
            mLogPb?.let { json.put("log_pb", it) }
            logDataWrapper.from_page?.let { json.put("from_page", it) }
            logDataWrapper.from_page_type?.let { json.put("from_page_type", it) }
            logDataWrapper.page?.let { json.put("page", it) }
            // Before the fragments exist, getFragment gives null and page_type is put as null.
            json.put("page_type", getFragment()?.getPageType())
            json.put("topic_id", mTopicId)
            json.put("topic_name", mTopic!!.title)
            EventTracker.getInstance().trackEvent((if (isFollow) "topic_follow" else "topic_follow_cancel"), json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called only when the share platform extra is non-empty; the platform is read again from the
     * intent.
     */
    private fun trackShareEvent() {
        try {
            val json = JSONObject()
            json.put("topic_id", mTopicId)
            json.put("topic_name", mTopic!!.title)
            json.put("share_platform", intent.getStringExtra(KEY_FROM_SHARE))
            EventTracker.getInstance().trackEvent("enter_topic_share", json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Logs entry only when log data was passed. The optional ids are added only when they are 0 or
     * more, and a click position of 0 or more also adds the discovery position.
     */
    private fun trackEnterTopicEvent() {
        try {
            val json = JSONObject()
            val logDataWrapper = intent.getParcelableExtra<LogDataWrapper>(
                "intent_mob_constant"
            )
            logDataWrapper ?: return
            json.put("scene_name", LogDataCache.getSource())
            logDataWrapper.from_page?.let { json.put("from_page", it) }
            logDataWrapper.from_page_type?.let { json.put("from_page_type", it) }
            logDataWrapper.page?.let { json.put("page", it) }
            json.put("page_type", getFragment()?.getPageType())
            mLogPb?.let { json.put("log_pb", it) }
            json.put("topic_id", mTopicId)
            json.put("topic_name", mTopic?.title)
            if (mTopicMark >= 0) {
                json.put("topic_mark", mTopicMark)
            }
            if (mClickPosition >= 0) {
                json.put("click_pos", mClickPosition)
                json.put("position", "topic_discovery")
            }
            if (mClickPosition == -2) {
                // this means click from topic banner
                json.put("position", "topic_banner")
            }
            if (mFromItemId >= 0) {
                json.put("from_item_id", mFromItemId)
            }
            if (mChannelTopicId >= 0) {
                json.put("channel_topic_id", mChannelTopicId)
            }
            EventTracker.getInstance().trackEvent("enter_topic", json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A single listener for the four buttons, dispatched on the id of the view clicked.
     */
    private val mClickListener = View.OnClickListener { view ->
        when {
            view.id == R.id.tv_topic_publish -> {
                // The publish dialog gets the topic's id and title, the current tab's page type,
                // and whether a web header is in use.
                val logData = LogDataWrapper("topic", null, getFragment()?.getPageType(), null)
                PublishService_Proxy.INSTANCE.openPublishDialog(
                    this,
                    mTopicId,
                    mTopic?.title,
                    logData,
                    mActivityUrl != null,
                    mIsFromSplash
                )
            }

            view.id == R.id.btn_back -> {
                finish()
            }

            view.id == R.id.btn_top_follow -> {
                // Follow clicks do nothing for a topic id of 0 or less.
                if (mTopicId > 0) {
                    if (PersonService_Proxy.INSTANCHE.isLogin()) {
                        // Does nothing until a topic has loaded. Unfollowing asks for confirmation
                        // first; following subscribes at once.
                        mTopic?.let { topic ->
                            when (topic.is_following!!) {
                                true -> {
                                    AlertDialogBuilder(this, R.style.CustomAlertDialog)
                                        .setMessage(getString(R.string.ensure_unfollow_user_tip))
                                        .setPositiveButton(R.string.ensure_not_follow,
                                            object : DialogInterface.OnClickListener {
                                                override fun onClick(di: DialogInterface, i: Int) {
                                                    mPresenter.unsubscribeTopic()
                                                }
                                            })
                                        .setNegativeButton(R.string.cancel_not_follow, null).show()
                                }
                                false -> {
                                    mPresenter.subscribeTopic()
                                }
                            }
                        }
                    } else {
                        // Logging in uses REQUEST_CODE_LOGIN, so on success onActivityResult
                        // reloads the topic, including its follow state.
                        LoginService_Proxy.INSTANCE.goToLoginActivity(
                            this,
                            "click_topic_follow",
                            "topic",
                            getFragment()?.getPageType(),
                            REQUEST_CODE_LOGIN
                        )
                    }
                }
            }

            // Relies on the intent_mob_constant extra that start always puts, and copies it with
            // the current tab's page type.
            view.id == R.id.btn_share -> {
                val logDataWrapper = intent.getParcelableExtra<LogDataWrapper>(
                    "intent_mob_constant"
                )!!.copy(
                    page_type = getFragment()?.getPageType()
                )
                ShareServiceDelegate_Proxy.INSTANCE.shareTopic(
                    this,
                    Topic(
                        mTopicId, mTopic?.title, mTopic?.topic_schema
                    ),
                    mTopic?.share,
                    logDataWrapper, mLogPb
                )
            }
        }
    }

    /**
     * Intent extra keys shared by start, getPreviousPair and initFragments.
     */
    companion object {
        const val KEY_TOPIC_ID = "topic_id"

        const val KEY_TOPIC_MARK = "topic_mark"

        const val KEY_CLICK_POSITION = "click_position"

        const val KEY_FROM_ITEM_ID = "from_item_id"

        const val KEY_SCHEMA_TAB = "schema_tab"

        const val KEY_ACTION_SOURCE = "action_source"

        const val KEY_LIST_ID = "list_id"

        const val KEY_PAGE_TYPE = "page_type"

        const val KEY_FROM_SHARE = "key_from_share"

        const val KEY_ACTIVITY_URL = "key_activity_url"

        const val KEY_WEB_RATIO = "key_web_ratio"

        const val KEY_TOP_ITEM_ID = "key_top_item_id"

        const val KEY_LOG_PB = "key_log_pb"

        const val KEY_CHANNEL_TOPIC_ID = "key_channel_topic_id"

        const val KEY_IS_FROM_SPLASH = "is_from_splash"

        /**
         * Prefix of the per-topic key tested in initFragments; the topic id is appended.
         */
        const val KEY_SP_FIRST_ENTER_TOPIC_DETAIL = "first_enter_topic_detail"

        const val KEY_AUTO_FOLLOW = "key_auto_follow"

        /**
         * Builds the launch intent from the route request. Optional values outside their valid
         * range are skipped or passed as null, so the activity falls back to its defaults.
         */
        fun start(request: TopicRouteBuilder) {
            val activity = request.activity
            val intent = Intent(activity, TopicDetailActivity::class.java)

            intent.putExtra(KEY_TOPIC_ID, request.topicId)

            val previousPage = request.fromPage
            val previousPageType = request.fromPageType
            // When neither source page nor source page type was passed, both are taken from the
            // cached log data, if any.
            val logData = LogDataWrapper("topic", previousPage, "topic", previousPageType)

            //如果链路上没有传递logData，用第三方logData
            if (previousPage == null && previousPageType == null) {
                val logDataCache = LogDataCache.getLogData(activity)
                logData.from_page = logDataCache?.page
                logData.from_page_type = logDataCache?.page_type
            }


            // topic mark
            intent.putExtra(KEY_TOPIC_MARK, request.topicMark.takeIf { it > 0 })

            // schemaTab, actionSource and fromItemId are put only when 0 or more; otherwise the
            // activity reads its -1 default.
            request.schemaTab.takeIf { it >= 0 }?.apply {
                intent.putExtra(KEY_SCHEMA_TAB, this)
            }

            request.actionSource.takeIf { it >= 0 }?.apply {
                intent.putExtra(KEY_ACTION_SOURCE, this)
            }

            // click position
            intent.putExtra(KEY_CLICK_POSITION, request.clickPosition)
            // The click position is put unconditionally so that negative markers such as -2 reach
            // trackEnterTopicEvent.
            request.fromItemId.takeIf { it >= 0 }?.apply {
                intent.putExtra(KEY_FROM_ITEM_ID, this)
            }

            // Always put, which the share button handler depends on.
            intent.putExtra("intent_mob_constant", logData)

            intent.putExtra(KEY_AUTO_FOLLOW, request.autoFollow)

            if (!request.fromShare.isNullOrEmpty()) {
                intent.putExtra(KEY_FROM_SHARE, request.fromShare)
            }

            // An empty URL is stored as null so the activity treats it exactly like no URL:
            // default header, toolbar background shown. A topic link (its topic_schema) carries it as activity_url.
            val activityUrl = request.activityUrl ?: request.schema?.let { Uri.parse(it).getQueryParameter("activity_url") }
            intent.putExtra(
                KEY_ACTIVITY_URL,
                if (activityUrl.isNullOrEmpty()) null else activityUrl
            )
            // Non-positive ratios and ids are passed as null instead of being stored as values.
            intent.putExtra(KEY_WEB_RATIO, request.webRatio.takeIf { it > 0f })
            intent.putExtra(KEY_TOP_ITEM_ID, request.topItemId.takeIf { it > 0L })
            intent.putExtra(KEY_CHANNEL_TOPIC_ID, request.channelTopicId.takeIf { it > 0L })
            request.logPb?.apply {
                intent.putExtra(KEY_LOG_PB, this)
            }
            intent.putExtra(KEY_IS_FROM_SPLASH, request.isFromSplash)

            // Started from the request's activity without flags or a request code.
            activity.startActivity(intent)
        }
    }

    /**
     * After finishing, the current fragment, if it is a BaseFeedFragment, is told the reason
     * "other".
     */
    override fun finish() {
        super.finish()
        (getFragment() as? BaseFeedFragment)?.dispatchReason("other", null)
    }
}
