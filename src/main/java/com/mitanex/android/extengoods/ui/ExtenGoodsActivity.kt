/*
 * Runs a goods detail page that puts a web view over a native related feed, under a collapsing app
 * bar. The web view is borrowed through a bridge provider and swapped into the layout. onCreate
 * calls the subclass init hooks, reads the intent extras to start loading the item, and attaches
 * the bridge. Two volatile flags, pageReady and dataLoaded, gate the "onDataFromNative" push:
 * whichever of web readiness or load success comes last triggers it, unless server-side rendering
 * is on. Lifecycle callbacks report visibility and stay time, and JS callbacks return favour
 * changes and log events to native code.
 */
package com.mitanex.android.extengoods.ui

import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.Fragment
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bytedance.common.utility.k
import com.mitanex.android.extengoods.DetailLoadListener
import com.mitanex.android.extengoods.R
import com.mitanex.android.extengoods.WebModuleProvider
import com.mitanex.android.extengoods.presenter.ExtenGoodsPresenter
import com.wellavio.android.auto.FeedDelegateService_Proxy
import com.wellavio.android.auto.FixedListServiceDelegate_Proxy
import com.wellavio.android.auto.VideoService_Proxy
import com.wellavio.android.common.JsBridge
import com.wellavio.android.common.LifeWebview
import com.wellavio.android.common.ui.ViewReplacer
import com.wellavio.android.common.ui.slide.SlideActivity
import com.wellavio.android.common.utils.ErrorLogger
import com.wellavio.android.common.utils.ViewUtils
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedHost
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.event.ExtenGoodChangeEvent
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.module.web.WebViewPreloader
import com.wellavio.android.module.web.jsmethod.ActionSyncMethod
import com.wellavio.android.module.web.jsmethod.AppLogMethod
import com.wellavio.android.module.web.jsmethod.ViewPortJsMethod
import com.wellavio.android.module.web.listener.LoginListenerHolder
import com.wellavio.android.module.web.listener.WebViewListener

import logging.core.Logger2
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.util.HashMap

abstract class ExtenGoodsActivity : SlideActivity(), DetailLoadListener, FeedHost,
        WebViewListener, ActionSyncMethod.JsSocialCallbacks, AppLogMethod.AppLogListener,
        ViewPortJsMethod.ViewPortCallback {


    /**
     * Weak handle on the bridge returned by attach. Null or cleared means not attached:
     * attachJsBridge then attaches again, and the JS event senders do nothing.
     */
    private var webViewRef: WeakReference<JsBridge>? = null
    /**
     * Set only when the bridge's web view is a LifeWebview; only then does it get lifecycle calls
     * and size updates.
     */
    private var webView: LifeWebview? = null
    private var goodPresenter: ExtenGoodsPresenter? = null
    internal var feedFragment: RelativeFeedFragment? = null
    private var jsBridge: WebModuleProvider? = null
    /**
     * Volatile so a write on one thread is seen by a read on another; sendDataIfReady reads both
     * flags.
     */
    @Volatile
    private var pageReady = false
    @Volatile
    private var dataLoaded = false
    var mGoodId: String? = null
    var logDataWrapper: LogDataWrapper? = null
    var mFromItemId: String? = null
    var mFromAuthorId: String? = null
    var mFromTopicId: String? = null
    var mFromTopicName: String? = null
    val TAG = "ExtenGoodsActivity"
    /**
     * Stays -1 until onCreate; sent as nativeTimestamp.
     */
    var mCreatePageTime = -1L
    /**
     * Stays -1 until the first onResume, and reportStayTime skips while it is negative.
     */
    var mLastVisibleTime = -1L

    /**
     * Returns the web view kept by attachJsBridge, which is null before a successful attach.
     */
    protected fun getPreviousPair (): LifeWebview? {
        return webView
    }

    protected fun setGoodPresenter(m: ExtenGoodsPresenter?) {
        goodPresenter = m
    }

    /**
     * Returns whatever presenter a subclass passed to setGoodPresenter.
     */
    protected fun findPreviousActivity (): ExtenGoodsPresenter? {
        return goodPresenter
    }

    protected fun setJsBridge(o: WebModuleProvider?) {
        jsBridge = o
    }

    /**
     * Builds the source context from the creation time and the from-page extras; org.json drops a
     * key whose value is null, so absent extras are left out.
     */
    @Throws(JSONException::class)
    protected fun releasePreviousActivity(): JSONObject {
        val json = JSONObject()
        json.put("nativeTimestamp", mCreatePageTime)
        json.put("item_id", mFromItemId)
        json.put("author_id", mFromAuthorId)
        json.put("topic_id", mFromTopicId)
        json.put("topic_name", mFromTopicName)
        return json
    }


    /**
     * Intent extra key names, shared with callers that build the launch intent.
     */
    companion object {
        private val GOOD_ID_EXTRA = "good_id"
        private val GOOD_JSON_EXTRA = "good_json"
        private val GOOD_TITLE_EXTRA = "good_title"

        private val VALUE_ONE = 1
        private val VALUE_TWO = 2

        fun getGoodIdKey(): String {
            return GOOD_ID_EXTRA
        }

        fun getGoodJsonKey(): String {
            return GOOD_JSON_EXTRA
        }

        fun getGoodTitleKey(): String {
            return GOOD_TITLE_EXTRA
        }

        fun getValueOne(): Int {
            return VALUE_ONE
        }

        fun getValueTwo(): Int {
            return VALUE_TWO
        }
    }

    /**
     * Removing the scrolling behavior stops the feed container from sitting below the app bar, and
     * requestLayout applies the change; onExitFullScreen undoes it with a new
     * ScrollingViewBehavior.
     */
    override fun onEnterFullScreen() {
        ViewUtils.setViewTopMargin(this, true,
                findViewById(R.id.activity_root_view))
        val params =
                findViewById<FrameLayout>(R.id.fl_feed)!!.layoutParams as CoordinatorLayout.LayoutParams
        params.behavior = null
        findViewById<FrameLayout>(R.id.fl_feed)!!.requestLayout()
        findViewById<AppBarLayout>(R.id.app_bar)!!.visibility = View.GONE
    }

    override fun onExitFullScreen() {
        ViewUtils.setViewTopMargin(this, false,
                findViewById(R.id.activity_root_view))
        val params =
                findViewById<FrameLayout>(R.id.fl_feed)!!.layoutParams as CoordinatorLayout.LayoutParams
        params.behavior = AppBarLayout.ScrollingViewBehavior()
        findViewById<FrameLayout>(R.id.fl_feed)!!.requestLayout()
        findViewById<AppBarLayout>(R.id.app_bar)!!.visibility = View.VISIBLE
    }

    override fun provideRootView(): Rect {
        return Rect(0, 0, 0, 0)
    }

    /**
     * Order matters: initPresenter must run before parseIntentExtras, or loadItem/loadFromJson hit
     * a null presenter and nothing loads. attachJsBridge only attaches if an earlier hook called
     * setJsBridge.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        mCreatePageTime = System.currentTimeMillis()
        super.onCreate(savedInstanceState)
        initConstructHelper()
        setupListeners()
        initPresenter()
        parseIntentExtras()
        attachJsBridge()
        initRelativeFeedFragment()
    }


    /**
     * A non-empty JSON extra is used over the id. With neither extra, nothing loads and dataLoaded
     * stays false, so no data is ever pushed to the page.
     */
    protected fun parseIntentExtras() {
        val sGoodJson = intent.getStringExtra(getGoodJsonKey())
        mGoodId = intent.getStringExtra(getGoodIdKey())
        val sGoodTitle = intent.getStringExtra(getGoodTitleKey())
        mFromItemId = intent.getStringExtra("item_id")
        mFromAuthorId = intent.getStringExtra("author_id")
        mFromTopicId = intent.getStringExtra("topic_id")
        mFromTopicName = intent.getStringExtra("topic_name")

        findViewById<TextView>(R.id.tv_title)!!.text = sGoodTitle

        if (sGoodJson.isNullOrEmpty()) {
            mGoodId?.let { goodPresenter?.loadItem(it) }
        } else {
            goodPresenter?.loadFromJson(sGoodJson)
        }

        // Without a LogDataWrapper under "intent_mob_constant" (a schema link from outside the
        // app) the from-page fields stay null.
        val bundle = intent.getParcelableExtra<Parcelable>("intent_mob_constant") as? LogDataWrapper
        // With no wrapper extra, both page fields are null but a wrapper is still built.
        logDataWrapper = LogDataWrapper("card", bundle?.page,
                "card", bundle?.page_type)

    }

    protected fun setupListeners() {
        findViewById<ImageView>(R.id.iv_back)!!.setOnClickListener { onBackPressed() }

        // Title alpha grows with collapse. With a range of 200, an offset of -50 gives 1 - (200 -
        // 100) / 200 = 0.5; -100 gives 1, and 0 gives 0. Any offset change while active also
        // releases the feed's video.
        findViewById<AppBarLayout>(R.id.app_bar)!!.addOnOffsetChangedListener(
                AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                    val totalScrollRange = appBarLayout.totalScrollRange.toFloat()
                    val total = Math.abs(verticalOffset)
                    findViewById<TextView>(R.id.tv_title)!!.alpha =
                            1 - (totalScrollRange - total * 2f) / totalScrollRange
                    if (isActive) feedFragment?.releaseVideo()

                })
    }

    /**
     * Attaches again if the bridge was detached or its weak reference cleared; otherwise
     * attachJsBridge returns at once.
     */
    override fun onStart() {
        super.onStart()
        attachJsBridge()
    }

    abstract fun initConstructHelper()

    abstract fun initPresenter()

    abstract fun initRelativeFeedFragment()

    /**
     * Steps: attach with this activity as a weak reference; a non-200 HTTP code shows the empty
     * view; the web view's context is rebased onto this activity; the web view replaces the layout
     * placeholder, is resumed and marks the page ready. Any exception, including a context that is
     * not a MutableContextWrapper, finishes the activity.
     */
    protected fun attachJsBridge() {
        if (webViewRef != null && webViewRef!!.get() != null) {
            return
        }

        try {
            val map = HashMap<String, String>()
            val ref = WeakReference<android.app.Activity>(this)
            webViewRef = jsBridge?.attach(ref, map)
            Logger2.tag(TAG).info("attach jsbridge httpcode is " + webViewRef?.get()?.httpCode.toString())
            webViewRef?.get()?.let { bridge ->
                bridge.httpCode.takeIf { it != HttpURLConnection.HTTP_OK }?.let { showEmptyView() }
            }

            val viewReplacer = ViewReplacer(this)
            val mHitTestResult = webViewRef?.get()?.getWebView()
            if (mHitTestResult != null) {
                (mHitTestResult.context as MutableContextWrapper).setBaseContext(ref.get() as Context?)
                mHitTestResult.addJavascriptInterface(ActionModeJsInterface(), "ActionModeJavaScript")
                webView = mHitTestResult as? LifeWebview
                // Under server-side rendering the item is rendered here, and sendDataIfReady later
                // returns early.
                if (WebViewPreloader.ssrEnabled) {
                    renderItemData()
                }
                if (webView != null) {
                    viewReplacer.replaceView(findViewById(R.id.webview), webView!!)
                    webView!!.onResume()
                    setIsWebReady()
                }

            }
        } catch (e: Exception) {
            finish()
        }

    }

    /**
     * Clears webViewRef after detaching, so the ready checks fail afterwards; then asks the
     * subclass to preload a web view for the next page.
     */
    fun detach() {
        Logger2.tag(TAG).info("detach")
        val ref = WeakReference<android.app.Activity>(this)
        jsBridge?.detach(ref)
        webViewRef = null
        preloadNextWebView()
    }

    override fun onDestroy() {
        super.onDestroy()
        detach()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A result for request code 21 is passed on as a login state, true only for RESULT_OK.
        if (requestCode == 21) {
            when (resultCode) {
                RESULT_OK -> LoginListenerHolder().notifyLoginState(true)
                else -> LoginListenerHolder().notifyLoginState(false)
            }
        }
    }

    private inner class ActionModeJsInterface {
        @JavascriptInterface
        fun callback(text: String, menuItemTitle: String) {
        }
    }

    /**
     * Called from attachJsBridge and onWebViewReady, so it can run more than once.
     */
    fun setIsWebReady() {
        pageReady = true
        sendDataIfReady()
    }

    abstract fun preloadNextWebView()

    @Throws(JSONException::class)
    abstract fun renderItemData()

    override fun onWebViewReady() {
        setIsWebReady()
    }

    /**
     * Example: if the detail loads first, dataLoaded is true but pageReady is false, so nothing is
     * sent; the later setIsWebReady sends it. Each call that finds all conditions true sends the
     * event again.
     */
    protected fun sendDataIfReady() {
        if (WebViewPreloader.ssrEnabled) {
            Logger2.tag(TAG).debug("sendJsDataIfAlready() called ssr enable return")
            return
        }
        Logger2.tag(TAG).debug("sendJsDataIfAlready() called " + (webView != null) + webView?.isReady() + dataLoaded + (webViewRef != null) + (webViewRef?.get() != null))
        if (pageReady && dataLoaded && webViewRef != null && webViewRef!!.get() != null) {
            Logger2.tag(TAG).debug("onDataFromNative " + goodPresenter?.getDetail())
            webViewRef!!.get()?.sendJsEvent("onDataFromNative", goodPresenter?.getDetail())
        }
    }

    /**
     * Scales the page-reported size to screenWidth and keeps its aspect ratio: screenWidth 1080
     * with 375×200 gives 1080 * 200 / 375 = 576. Layout changes only when the height differs, and
     * the app bar is set to wrap content so it follows the new height.
     */
    override fun viewSizeChangeFromJsCallBack(width: Double, height: Double) {
        Logger2.tag(TAG).debug("updateWebUI() called with: width = [$width], height = [$height]")
        if (webView != null) {
            val screenWidth = k.a(this)
            //对webX应的高度适配到屏宽
            val adaptHeight = (screenWidth.toFloat() * height.toFloat() * 1f / width).toInt()

            val lp = webView!!.layoutParams

            if (adaptHeight != lp.height) {
                lp.height = adaptHeight
                lp.width = screenWidth
                webView!!.layoutParams = lp

                val lpAppBar_layout = findViewById<AppBarLayout>(R.id.app_bar)!!.layoutParams
                lpAppBar_layout.height = FrameLayout.LayoutParams.WRAP_CONTENT
                findViewById<AppBarLayout>(R.id.app_bar)!!.layoutParams = lpAppBar_layout
            }

        }
    }

    /**
     * The id gets code 10 when collected and 11 otherwise, and the same code goes to the event bus
     * and both proxies. The toast shows only on collect.
     */
    override fun favourFromJsCallBack(data: JSONObject) {
        val type = data.optInt("biz_type")
        val id = data.optString("biz_id")
        val isFavourite = data.optBoolean("collect")
        val iconUrl = data.optString("icon_url")

        if (isFavourite) {
            showFavourToast(iconUrl)
        }

        EventBus.getDefault().post(ExtenGoodChangeEvent(type, id
                , if (isFavourite) 10 else 11))

        FeedDelegateService_Proxy.INSTANCE.notifyFavourChanged(id,
                if (isFavourite) 10 else 11)

        FixedListServiceDelegate_Proxy.INSTANCE.notifyItemFavourChanged(id,
                if (isFavourite) 10 else 11)
    }

    /**
     * Only these three event names are logged; any other name is ignored, and params may be null.
     */
    override fun logDataFromJsCallBack(res: JSONObject) {
        val event_name = res.optString("eventName")
        val params = res.optJSONObject("params")

        when (event_name) {
            "item_collect" -> mobCollectLog("item_collect", params)
            "item_collect_cancel" -> mobCollectLog("item_collect_cancel", params)
            "enter_goods" -> mobEnterGoodLog(params)
            else -> {
            }
        }
    }

    abstract fun showFavourToast(iconUr: String)

    abstract fun mobEnterGoodLog(params: JSONObject?)

    abstract fun mobCollectLog(eventName: String, params: JSONObject?)

    /**
     * Starts the stay-time window that reportStayTime closes in onPause.
     */
    override fun onResume() {
        super.onResume()
        mLastVisibleTime = System.currentTimeMillis()
        notifyPageVisibility(true)
        if (webView != null) {
            webView!!.onResume()
        }
    }

    /**
     * Visibility is sent before the stay time is measured from the last onResume.
     */
    override fun onPause() {
        super.onPause()
        notifyPageVisibility(false)
        reportStayTime()
        if (webView != null) {
            webView!!.onPause()
        }
    }

    /**
     * Sends nothing until the page is ready and a bridge is attached, so visibility changes before
     * that are lost.
     */
    protected fun notifyPageVisibility(isVisible: Boolean) {
        if (pageReady && webViewRef != null && webViewRef!!.get() != null) {
            val data = JSONObject()
            try {
                data.put("visible", isVisible)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            webViewRef!!.get()?.sendJsEvent("pageVisibility", data)

        }
    }

    /**
     * Example: resumed at 1000 and paused at 1050 gives 50, which is not logged; only spans over
     * 100 ms reach mobStayLog.
     */
    private fun reportStayTime() {
        if (mLastVisibleTime < 0) {
            return
        }
        val duration = System.currentTimeMillis() - mLastVisibleTime
        if (duration > 100) {
            mobStayLog(duration)
        }
    }

    abstract fun mobStayLog(duration: Long)

    /**
     * A full-screen video takes the first back press, which exits full screen instead of leaving
     * the page.
     */
    override fun onBackPressed() {
        val isFullScreen = VideoService_Proxy.INSTANCE.isFullScreen()
        if (isFullScreen!!) {
            VideoService_Proxy.INSTANCE.tryExitFullScreen()
            return
        }
        super.onBackPressed()
        (feedFragment as BaseFeedFragment?)?.dispatchReason("other", null)
    }

    /**
     * Marks the data loaded before sendDataIfReady, so the push can happen now if the page is
     * already ready.
     */
    override fun onLoadDetailSuccess(jsonObject: JSONObject, result: ModelResult<*>?) {
        dataLoaded = true
        updateTitleIfNeed()
        sendDataIfReady()
        mobEnterLog()
    }

    abstract fun updateTitleIfNeed()


    /**
     * Hides the web view placeholder and the feed, shrinks the collapsing toolbar to a fixed
     * height, collapses the app bar and shows the empty-detail text.
     */
    fun showEmptyView() {
        val webView = findViewById<View>(R.id.webview)!!
        webView?.visibility = View.GONE

        val lp1 = findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)!!.layoutParams
        lp1.height = k.b(this, 44f).toInt()
        findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)!!.layoutParams = lp1

        val lp = findViewById<AppBarLayout>(R.id.app_bar)!!.layoutParams
        lp.height = FrameLayout.LayoutParams.WRAP_CONTENT
        findViewById<AppBarLayout>(R.id.app_bar)!!.layoutParams = lp

        findViewById<AppBarLayout>(R.id.app_bar)!!.setExpanded(false)

        findViewById<FrameLayout>(R.id.fl_feed)!!.visibility = View.GONE

        findViewById<TextView>(R.id.empty_detail_view)!!.visibility = View.VISIBLE


    }

    abstract fun mobEnterLog()


    /**
     * Only shows the result message; dataLoaded stays false, so no data is pushed.
     */
    override fun onLoadDetailFail(reason: String, result: ModelResult<*>?) {
        ErrorLogger.INSTANCE.showResultMessage(result)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_exten_goods
    }

    override fun getFragment(): Fragment? {
        return feedFragment
    }

    /**
     * Tells the feed fragment the exit reason after the activity is finished.
     */
    override fun finish() {
        super.finish()
        (feedFragment as BaseFeedFragment?)?.dispatchReason("other", null)
    }

}
