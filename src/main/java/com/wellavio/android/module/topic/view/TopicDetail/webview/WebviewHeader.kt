/*
 * Builds a topic-detail header whose content is a web page. It inflates its layout into a
 * ViewStub, sizes the header from the screen width and ratio, and shows loading or error overlays.
 * bindDetail triggers loadUrl, which attaches a bridge through WebViewHelper and places the
 * bridge's web view where containerView sat. The ready callback then hides the loading overlay.
 * getOffsetListener fades the title bar in and the header out as the app bar collapses. init must
 * run first, because it finds the views and creates helper. webViewHandle prevents a second attach
 * while a bridge is still alive, and detachWebView clears it.
 */
package com.wellavio.android.module.topic.view.TopicDetail.webview

import android.app.Activity
import android.content.Context
import android.support.design.widget.AppBarLayout
import android.view.View
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.common.utility.k
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.common.JsBridge
import com.wellavio.android.common.LifeWebview
import com.wellavio.android.common.x5.X5ErrorListener
import com.wellavio.android.common.ui.binding.ImageLoader
import com.wellavio.android.common.ui.ViewReplacer
import com.wellavio.android.common.utils.ImageUrlUtils
import com.wellavio.android.common.widget.PullZoomSmartRefreshLayout
import com.wellavio.android.life.basefeed.util.FeedUtils
import com.wellavio.android.model.TopicDetail
import com.wellavio.android.module.topic.view.TopicDetail.TopicDetailActivity
import com.wellavio.android.module.topic.view.TopicDetail.TopicDetailHeader
import com.wellavio.android.module.web.ImagePreloadWebViewClient
import com.wellavio.android.module.web.listener.WebViewListener
import com.wellavio.android.module_topic.R
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import logging.core.Logger2
import java.lang.ref.WeakReference

/**
 * url is the page that loadUrl attaches. ratio is header height over screen width; a value of 0 or
 * less leaves the layout's own height in place.
 */
class WebviewHeader(private val url: String, private val ratio: Float) : TopicDetailHeader, WebViewListener {
    var activity: TopicDetailActivity? = null
        private set

    private var backButton: ImageView? = null
    private var errorImage: ImageView? = null
    private var helper: WebViewHelper? = null
    var headView: RelativeLayout? = null
        private set
    var containerView: View? = null
        private set
    /**
     * headHeight stays 0 unless ratio > 0 in init. It is the top of the header fade range in the
     * offset listener.
     */
    var headHeight: Int = 0
        private set
    private var loadingAnimation: Animation? = null
    private var loadingLayout: View? = null
    private var loadingView: View? = null
    private var msgText: TextView? = null
    private val tag: String = "TopicDetailWebView"
    private var statusBarHeight: Int = 0
    var titleText: TextView? = null
        private set
    private var webView: LifeWebview? = null
    private var webViewHandle: WeakReference<JsBridge>? = null
    /**
     * The title bar stays fully transparent until the app bar has collapsed by this many pixels.
     */
    var scrollThreshold = FeedUtils.dpToPx(230f)
        private set

    /**
     * Only a click on the loading overlay's back button finishes the activity.
     */
    private val backClickListener = View.OnClickListener { view ->
        if (view.id == R.id.loading_btn_back) {
            if (activity != null) {
                activity?.finish()
            }
        }
    }

    var titleBarBg: SimpleDraweeView? = null
        private set
    var refreshLayout: PullZoomSmartRefreshLayout? = null
        private set

    /**
     * Sets dark mode while loading; onWebViewReady switches to light mode later. The back button
     * must be set up before showLoading, because setupBackButton loads the animation that
     * showLoading starts.
     */
    override fun init(activity: TopicDetailActivity, viewStub: ViewStub) {
        this.activity = activity
        this.statusBarHeight = k.e(activity)
        viewStub.layoutResource = R.layout.topic_detail_webview_head
        headView = viewStub.inflate() as RelativeLayout

        if (headView != null) {
            val headerView = headView!!
            titleText = activity.findViewById(R.id.tv_title)
            titleBarBg = activity.findViewById(R.id.title_bar_bg)
            containerView = headerView.findViewById(R.id.webview)
            webViewLayout = headerView.findViewById(R.id.webview_ll)
            refreshLayout = activity.findViewById(R.id.smart_refresh_layout)
            if (ratio > 0) {
                val windowManager = activity.windowManager
                // Example: a screen width of 1080 and ratio 0.5 give a header 540 pixels high.
                this.headHeight = (windowManager.defaultDisplay.width * ratio).toInt()
                val layoutParams = headerView.layoutParams
                layoutParams.height = headHeight
                headerView.layoutParams = layoutParams

            }
            loadingView = activity.findViewById(R.id.loading)
            loadingLayout = activity.findViewById(R.id.loading_rl)
            backButton = activity.findViewById(R.id.loading_btn_back)
            msgText = activity.findViewById(R.id.load_msg)
            errorImage = activity.findViewById(R.id.load_error)
            activity.setDarkMode()
            setupBackButton()
            // When NetworkUtils.b returns false, the network error overlay is shown instead of the
            // spinner.
            if (!NetworkUtils.b(activity)) {
                showNetworkError()
            } else {
                showLoading()
            }
        }
        // helper is created only here, so a loadUrl before init leaves webViewHandle null, because
        // the helper?. call is skipped.
        helper = WebViewHelper(this)
    }

    /**
     * The title is made visible even for a null detail. The top bar image is requested at
     * titleBarBg's current width and height.
     */
    override fun bindDetail(detail: TopicDetail?, isInitial: Boolean) {
        this.loadUrl(detail?.topic_schema)
        titleText?.text = detail?.title
        titleText?.visibility = View.VISIBLE
        detail?.top_bar_image?.let {
            val imgList = it
            titleBarBg?.let { bg ->
                ImageLoader.load(bg, ImageUrlUtils.resizeImageUrls(imgList, bg.width, bg.height))
            }
        }
    }

    override fun getOffsetListener(): AppBarLayout.OnOffsetChangedListener? {
        return object : AppBarLayout.OnOffsetChangedListener {

            /**
             * The total scroll range is read once, at the first callback, and reused for the
             * lifetime of this listener object.
             */
            private var ABS_TOTAL_SCROLL_RANGE = -1

            override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
                if (ABS_TOTAL_SCROLL_RANGE == (-1)) {
                    ABS_TOTAL_SCROLL_RANGE = appBarLayout.totalScrollRange
                }

                // Pull-to-refresh stays enabled only while the offset is zero or more, which means
                // the app bar is fully expanded.
                refreshLayout?.isEnabled = i >= 0

                if (containerView == null) {
                    return
                }

                val offset = Math.abs(i)
                // Header alpha runs from 1 down to 0 over headHeight minus the title bar height.
                // Example: 540 − 140 = 400, so an offset of 200 gives 0.5 and an offset of 400 or
                // more gives 0.
                val percent = Math.max(0f, 1f - offset / (headHeight - titleBarBg!!.height).toFloat())
                if (offset >= scrollThreshold) {

                    // Example: a threshold of 690, with a total range of 900 and an offset of 795,
                    // gives 105 / 210 = 0.5 alpha for the title and its background.
                    val currentRange = (offset - scrollThreshold) / (ABS_TOTAL_SCROLL_RANGE - scrollThreshold).toFloat()
                    titleText?.setAlpha(currentRange)
                    titleBarBg?.setAlpha(currentRange)
                } else {
                    titleText?.setAlpha(0f)
                    titleBarBg?.setAlpha(0f)
                }
                headView?.setAlpha(percent)
            }
        }
    }

    private var webViewLayout: RelativeLayout? = null
    override fun onDetailLoaded(detail: TopicDetail?) {
    }

    override fun onDetailChanged(detail: TopicDetail?) {

    }

    /**
     * Releases the bridge through the helper. onPause and onResume below only reach the page once
     * loadUrl has stored a LifeWebview.
     */
    override fun onDetach() {
        this.detachWebView()
    }

    override fun onPause() {
        this.webView?.onPause()
    }

    override fun onResume() {
        this.webView?.onResume()
    }

    override fun onDestroy() {

    }

    override fun getEmptyView(): View? {
        return null
    }

    /**
     * Called from the page's ready bridge method through WebViewHelper. It ends the loading state
     * that init started.
     */
    override fun onWebViewReady() {
        this.hideLoading()
        if (this.activity != null) {
            this.activity?.setLightMode()
        }
    }

    /**
     * Steps in order: check the network, skip if a live bridge already exists, attach, install the
     * error client, check the HTTP code, then put the web view on screen. Any exception along the
     * way finishes the activity.
     */
    protected fun loadUrl(schema: String?) {
        if (this.url == null) {
            return
        } else {
            val context = this.activity as Context?
            if (!NetworkUtils.b(context)) {
                this.showNetworkError()
            } else if (this.webViewHandle != null && webViewHandle?.get() != null) {
                return
            } else {
                try {
                    val jsMap = HashMap<String, String>()
                    val weekActivity = WeakReference<Activity>(this.activity)
                    this.webViewHandle = this.helper?.attachWebView(weekActivity, jsMap, this.url)

                    // The error client is set on the web view, so load errors show the error page
                    this.webViewHandle?.get()?.let { it.webViewClient = ErrorWebViewClient(this, it) }
                    Logger2.forTag(this.tag).info("attach jsbridge httpcode is " + this.webViewHandle?.get()?.httpCode)

                    this.webViewHandle?.get()?.let {
                        // Any code other than 200 switches to the load error overlay. Otherwise
                        // the loading overlay stays until ready is called.
                        if (it.httpCode != 200) {
                            this.showLoadError()
                        }
                    }
                    val breplacer: ViewReplacer? = ViewReplacer(context)
                    this.webViewHandle?.get()?.getWebView()?.let {
                        // Only a LifeWebview is put on screen. Any other type leaves webView null,
                        // so pause and resume are not forwarded.
                        webView = it as? LifeWebview
                        webView?.let { lifeWebview ->
                            breplacer?.replaceView(this.containerView, lifeWebview)
                            // The web view is resumed right after it is placed.
                            lifeWebview.onResume()
                        }
                    }
                } catch (e: Exception) {
                    // An attach failure closes the whole screen rather than showing an error
                    // overlay.
                    if (this.activity != null) {
                        (this.activity as Activity).finish()
                    }
                }

            }
        }
    }

    /**
     * Keeps the bridge's own client behaviour and adds the error page. Both overloads are
     * overridden, because the old one reports main-frame errors and the newer one reports errors
     * per request; only the page's own request shows the error page.
     */
    @Suppress("DEPRECATION")
    class ErrorWebViewClient(private val webviewHeader: WebviewHeader, listener: X5ErrorListener) : ImagePreloadWebViewClient(listener) {
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // The superclass runs first, so the ImagePreloadWebViewClient behaviour still applies
            // before the overlay changes.
            webviewHeader.showLoadError()
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            if (request?.isForMainFrame == true) {
                webviewHeader.showLoadError()
            }
        }

    }

    /**
     * hideLoading stops the spinner first. The overlay is then shown again with only the message
     * and the image. It differs from showLoadError only in its text and drawable.
     */
    fun showNetworkError() {
        Logger2.forTag(this.tag).info("show network error page")
        this.hideLoading()
        loadingLayout?.visibility = View.VISIBLE
        msgText?.visibility = View.VISIBLE
        msgText?.text = "网络中断…"
        errorImage?.visibility = View.VISIBLE
        errorImage?.setImageResource(R.drawable.module_topic_detail_webview_load_network_lost)
    }

    fun showLoadError() {
        Logger2.forTag(this.tag).info("show error page")
        this.hideLoading()
        loadingLayout?.visibility = View.VISIBLE
        msgText?.visibility = View.VISIBLE
        msgText?.text = "加载失败…"
        errorImage?.visibility = View.VISIBLE
        errorImage?.setImageResource(R.drawable.module_topic_detail_webview_load_error)
    }

    /**
     * Clearing webViewHandle lets a later loadUrl attach a new bridge. The helper receives a new
     * weak reference to the current activity.
     */
    fun detachWebView() {
        Logger2.forTag(this.tag).info("detach")
        val weekActivity = WeakReference<Activity>(this.activity)
        if (this.helper != null) {
            this.helper!!.detachWebView(weekActivity)
        }
        if (this.webViewHandle != null) {
            this.webViewHandle = null
        }
    }

    /**
     * Loads the spinner animation and gives the back button a top margin taken from the same k.e
     * value that init stores in statusBarHeight. It does nothing more when the button is missing.
     */
    fun setupBackButton() {

        loadingAnimation = AnimationUtils.loadAnimation(this.activity as Context?, R.anim.common_loading)
        if (backButton != null) {
            backButton?.setOnClickListener(backClickListener)
            val margin = k.e(activity as Context?)
            val layoutParams = backButton?.layoutParams as RelativeLayout.LayoutParams
            layoutParams.setMargins(FeedUtils.dpToPx(12f), margin, FeedUtils.dpToPx(8f), FeedUtils.dpToPx(12f))
            (backButton as ImageView).layoutParams = layoutParams
        }
    }

    /**
     * Shows the overlay with only the spinner; the message and error image are hidden. It does
     * nothing when the loading view was not found.
     */
    fun showLoading() {
        if (loadingView != null) {
            loadingView!!.startAnimation(loadingAnimation)
            loadingLayout?.visibility = View.VISIBLE
            loadingView?.visibility = View.VISIBLE
            msgText?.visibility = View.GONE
            errorImage?.visibility = View.GONE
        }
    }

    /**
     * Hides the whole overlay and stops the spinner animation. The error methods call this first,
     * then turn parts of the overlay back on.
     */
    fun hideLoading() {
        if (loadingView != null) {
            loadingView!!.clearAnimation()
            loadingLayout?.visibility = View.GONE
            loadingView?.visibility = View.GONE
            msgText?.visibility = View.GONE
            errorImage?.visibility = View.GONE
        }
    }
}
