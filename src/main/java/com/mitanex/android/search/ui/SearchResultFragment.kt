/*
 * Shows search results in a web page owned by a JS bridge and keeps that page in step with the
 * fragment's lifecycle. onCreate builds the WebHost, onStart opens a page through it and swaps the
 * layout's webview placeholder for the bridge's LifeWebview, and setSearchParams stores the
 * keyword and id and then pushes them into the page with a RenderPage call once the view is ready.
 * Pause, resume and hidden changes are forwarded to the web view. onDestroy closes the page and
 * preloads a fresh search web view. The bridge is held only weakly, so each use re-reads it and
 * treats null as not attached.
 */
package com.mitanex.android.search.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import b.a.a_2
import com.mitanex.android.search.R
import com.mitanex.android.search.SearchWebModule
import com.wellavio.android.common.JsBridge
import com.wellavio.android.common.LifeWebview
import com.wellavio.android.common.ui.ViewReplacer
import com.wellavio.android.common.x5.WebViewUtils
import com.wellavio.android.module.web.WebViewPreloader
import com.wellavio.android.module.web.jsmethod.PageSyncMethod
import com.wellavio.android.module.web.listener.WebHost
import kotlinx.android.synthetic.main.fragment_search_result.*
import org.json.JSONObject
import java.lang.ref.WeakReference

class SearchResultFragment : Fragment() {

    private val logTag = "SearchResultFragment"
    /**
     * Set in onCreate, so it is null if attach or detach runs earlier, and then both do nothing.
     */
    private var bridgeManager: WebHost? = null

    private var webView : LifeWebview? = null

    private var jsBridgeRef: WeakReference<JsBridge>? = null

    /**
     * Kept in fields so sendRenderData can read them whenever the web view becomes ready.
     */
    private var keyWord: String? = null
    private var searchId: String? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Not attached to the container here, because the fragment manager adds the returned view
        // itself.
        return LayoutInflater.from(context).inflate(R.layout.fragment_search_result, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bridgeManager = SearchWebModule()
    }

    override fun onStart() {
        super.onStart()
        attachJsBridge()
    }

    override fun onPause() {
        super.onPause()
        // Goes through the bridge's view rather than the webView field, so nothing is paused once
        // the bridge has been collected.
        jsBridgeRef?.get()?.getWebView()?.onPause()
    }

    override fun onResume() {
        super.onResume()
        jsBridgeRef?.get()?.getWebView()?.onResume()
    }

    /**
     * 初始化页面与 jsBridge的关联;
     */
    fun attachJsBridge() {
        val logger = a_2.a(logTag)
        logger.c("attach")
        // Repeated onStart calls reuse a live bridge; a new page is opened only when none is
        // attached or the old one was collected.
        if(null != jsBridgeRef?.get()) {
            return
        }
        try {
            val weakReference = WeakReference<android.app.Activity>(activity)
            jsBridgeRef = bridgeManager?.openPage(weakReference, null)
            val codeLogger = a_2.a(logTag)
            codeLogger.c("attach jsbridge httpcode is " + jsBridgeRef?.get()?.httpCode)

            val replacer = ViewReplacer(activity)
            val view = jsBridgeRef?.get()?.getWebView()
            if (view != null) {
                // Only a LifeWebview is kept; any other view type leaves webView null and the
                // placeholder in place.
                webView = view as? LifeWebview

                webView?.let {
                    // The placeholder comes from the inflated layout, which exists because onStart
                    // runs after onCreateView.
                    replacer.replaceView(webview, it)
                    it.onResume()
                    val params = it.layoutParams
                    // Only the height is forced; the other layout params set by the replacer are
                    // kept.
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT
                    it.layoutParams = params
                }
            }
            jsBridgeRef?.get()?.let {
                // Any code other than 200, for example 404, shows the empty view, as does any
                // exception thrown during attach.
                if (it.httpCode != 200) {
                    showEmptyView()
                }
            }
        } catch (e: java.lang.Exception) {
            showEmptyView()
        }
    }

    fun showEmptyView() {
        // With no web view attached, only the empty view is changed.
        webView?.visibility = View.GONE
        empty_view?.visibility = View.VISIBLE
    }


    /**
     *  页面渲染
     */
    fun setSearchParams(keyWord: String, searchId: String) {
        this.keyWord = keyWord
        this.searchId = searchId
        // When webView is null the values are only stored and nothing is sent.
        webView?.runWhenReady { sendRenderData() }
    }

    fun detachJsBridge() {
        a_2.a(logTag).c("detach")
        val weakReference = WeakReference<android.app.Activity>(activity)
        // The page is closed with a reference to the current activity, as it was opened.
        bridgeManager?.closePage(weakReference)
        if(null != jsBridgeRef) {
            jsBridgeRef = null
        }

        // 重新预加载下对应的搜索的webview
        WebViewPreloader.preloadWebViewFor("SEARCH")

    }

    override fun onDestroy() {
        super.onDestroy()
        detachJsBridge()
    }

    protected fun sendRenderData() {
        a_2.a(logTag).c("sendJsDataIfAlready")

        // Nothing is rendered once the bridge has gone.
        if(null == jsBridgeRef?.get()) {
            return
        }

        val jsObj = JSONObject()
        jsObj.put("pageType", "search")
        jsObj.put("searchText", keyWord)
        jsObj.put("searchId", searchId);
        // For keyword "shoes" and id "42" this loads
        // javascript:RenderPage({"pageType":"search","searchText":"shoes","searchId":"42"}).
        WebViewUtils.loadUrl(webView, "javascript:RenderPage(" + jsObj + ")")
    }

    fun goBackInWebView() : Boolean {
        // Returns true when the web view took the back step, and asks the activity to show its
        // search bar if it implements PageSyncListener; false leaves back handling to the caller.
        if(webView?.canGoBack() == true) {
            webView?.goBack()
            (activity as? PageSyncMethod.PageSyncListener)?.showSearchBar()
            return true
        }
        return false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            webView?.onPause()
        } else {
            webView?.onResume()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
