/*
 * Shows an item detail page whose body is a web view obtained from WebDetailService_Proxy and
 * swapped into the placeholder of the inflated header layout. The bridge is attached in
 * onActivityCreated and again in onStart if no live bridge is held. In onDestroy it is detached
 * and a fresh DETAIL web view is preloaded. Visibility changes and follow or favour state changes
 * reach the page as JsBridge events. Good cards collected through onGoodCardsLoaded are checked
 * against the scroll position on scroll and on stop, so each card logs one stay_impression and
 * pre-caches its POI or SKU item once. The web container's height follows onWebSizeChanged, scaled
 * by density.
 */
package com.wellavio.android.module.detail.nativedetail

import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import b.a.a_2
import com.bytedance.common.utility.k
import com.wellavio.android.auto.ItemCacheService_Proxy
import com.wellavio.android.auto.WebDetailService_Proxy
import com.wellavio.android.common.JsBridge
import com.wellavio.android.common.LifeWebview
import com.wellavio.android.common.ui.ViewReplacer
import com.wellavio.android.model.ClientItem
import com.wellavio.android.model.Comment
import com.wellavio.android.model.detail.ExtenGoodCard
import com.wellavio.android.module.detail.R
import com.wellavio.android.module.detail.view.DetailActivity
import com.wellavio.android.module.web.WebViewPreloader
import com.tencent.smtt.sdk.WebView
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

/**
 * Detail page whose content is rendered in a preloaded web view.
 */
class SsrDetailFragment : BaseDetailFragment() {
    private val logTag = "SsrDetailFragment"
    private var webContainer: View? = null
    /**
     * Held weakly, so attachJsBridge treats both a null reference and a cleared referent as "not
     * attached" and attaches again.
     */
    private var webViewRef: WeakReference<JsBridge>? = null
    /**
     * Stays -1 until onActivityCreated; the page receives it as nativeTimestamp when rendering
     * starts.
     */
    private var activityCreateTime: Long = -1
    /**
     * Filled by onGoodCardsLoaded; the scroll and stop checks mutate the mobloged and preloaded
     * flags on these same objects.
     */
    private var goodCards: MutableList<ExtenGoodCard> = ArrayList()

    override fun getPageName(): String? {
        return null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Taken before super runs, so the timestamp precedes the base class setup.
        activityCreateTime = System.currentTimeMillis()
        super.onActivityCreated(savedInstanceState)
        webContainer = headerView?.findViewById(R.id.webview)
        goodCards = ArrayList()
        attachJsBridge()
        val displayMetrics = resources.displayMetrics

        // Gives the container a starting height from the screen height before the page reports its
        // own size.
        onWebSizeChanged(0.0, displayMetrics.heightPixels.toDouble())
    }

    override fun updateTitleBarVisibility() {
        super.updateTitleBarVisibility()
        a_2.a(logTag).b("onDetailPageScroll() called")
        try {
            a_2.a(logTag).b("onDetailPageScroll() called listSize = ${goodCards.size}")
            for (extenGoodCard in goodCards) {
                a_2.a(logTag).b("onDetailPageScroll() called ${extenGoodCard.id}")
                // Cards missing a type, id or offsetTop are skipped, so the non-null assertions
                // below do not throw for them.
                if (extenGoodCard.type != null && extenGoodCard.id != null && extenGoodCard.offsetTop != null) {
                    val currentOffset = scrollOffset + k.b(context).toDouble()
                    // The offset is divided by density to compare with offsetTop, with a 50-unit
                    // margin. For example, offset 1500 at density 3 gives 500 - 50 = 450, so a
                    // card at 400 passes and one at 460 does not.
                    if ((currentOffset / this@SsrDetailFragment.density).minus(50) > extenGoodCard.offsetTop!!) {
                        // The flag makes the impression fire only once per card object, even
                        // though this runs on every scroll update.
                        if (!extenGoodCard.mobloged) {
                            //上报
                            mobLogExtenGoodCardWhenScroll(extenGoodCard.type!!,
                                    extenGoodCard.id!!)
                            extenGoodCard.mobloged = true
                        }
                        if (!extenGoodCard.preloaded) {
                            //预加载
                            preloadExtenGood(extenGoodCard.type!!, extenGoodCard.id!!)
                            extenGoodCard.preloaded = true
                        }
                    }
                }
            }
        } catch (e: Exception) {
            a_2.a(logTag).a(e)
        }
    }

    /**
     * Any failure here, including the cast when the host is not a DetailActivity, is caught and
     * logged.
     */
    private fun mobLogExtenGoodCardWhenScroll(type: String, id: String) {
        a_2.a(logTag).b("mobLogExtenGoodCardWhenScroll() called with: type = [$type], id = [$id]")
        super.updateTitleBarVisibility()

        try {
            val jsonObject = JSONObject()
            jsonObject.put("impression_type", "card")
            jsonObject.put("item_id", id)
            jsonObject.put("card_id", id)
            // Every type other than POI_OFFSET, including SKU_OFFSET and unknown types, is
            // reported as sku.
            if (type == "POI_OFFSET") {
                jsonObject.put("card_type", "poi")
            } else {
                jsonObject.put("card_type", "sku")
            }
            jsonObject.put("goods_id", id)
            jsonObject.put("item_level", lastCommentId)
            jsonObject.put("from_item_id", itemId)

            (activity as DetailActivity).mobLog("stay_impression", jsonObject)
        } catch (e: Exception) {
            a_2.a(logTag).a(e)
        }
    }

    private fun preloadExtenGood(type: String, id: String) {
        a_2.a(logTag).b("preloadExtenGood() called with: type = [$type], id = [$id]")
        // Only these two types are pre-cached; any other type is just logged.
        if (type == "POI_OFFSET") {
            ItemCacheService_Proxy.INSTANCE.preCachePOIItem(id)
        } else if (type == "SKU_OFFSET") {
            ItemCacheService_Proxy.INSTANCE.preCacheSKUItem(id)
        }
    }

    override fun onStart() {
        super.onStart()
        // Re-attaches when the bridge was detached or its referent was collected; otherwise
        // attachJsBridge does nothing.
        attachJsBridge()
    }

    override fun onResume() {
        super.onResume()
        // The page is notified before the web view itself resumes.
        sendVisibility(true)
        webViewRef?.get()?.getWebView()?.onResume()
    }

    override fun onPause() {
        super.onPause()
        sendVisibility(false)
        webViewRef?.get()?.getWebView()?.onPause()
    }

    override fun onWebSizeChanged(width: Double, height: Double) {
        super.onWebSizeChanged(width, height)
        // Height is in page units scaled to pixels, e.g. 600 at density 3 gives 1800 px.
        webContainer?.layoutParams?.height = (height * density).toInt()
        // Reassigning layoutParams makes the view request a layout; changing the height field
        // alone would not.
        webContainer?.layoutParams = webContainer?.layoutParams
        a_2.a(logTag).c("changeWebSize width $width height $height")
        // Retries anchoring to the comments now that the header has its new height.
        tryAnchorToComment()
    }

    fun attachJsBridge() {
        a_2.a(logTag).c("attach")
        if (webViewRef == null || webViewRef!!.get() == null) {
            try {
                val mapPara = HashMap<String, String>()
                // The service receives every parameter as a string.
                mapPara.put("mHasMoveToComment", isToComment.toString())
                mapPara.put("mHasMoveToGoodComment", isToGoodComment.toString())
                mapPara.put("mItemId", itemId.toString())
                val weakActivity = WeakReference<Activity>(activity)
                webViewRef = WebDetailService_Proxy.INSTANCE.attach(weakActivity, mapPara)
                a_2.a(logTag).c("attach jsbridge httpcode is ${webViewRef?.get()?.httpCode.toString()}")

                // The bridge failed to load the page: show the error state instead
                webViewRef?.get()?.let { jsBridge ->
                    if (jsBridge.httpCode != 200) {
                        (activity as DetailActivity).setTips(resources.getString(R.string.server_error))
                        (activity as DetailActivity).showEmptyView()
                    }
                }
                val replacer = ViewReplacer(activity)
                val webview = webViewRef?.get()?.getWebView()
                if (webview != null) {
                    (webview.context as MutableContextWrapper).baseContext = weakActivity.get()
                    webview.addJavascriptInterface(ActionModeBridge(), "ActionModeJavaScript")
                    (webview as? LifeWebview)?.run {
                        // Only a LifeWebview is asked to render this item, with the creation
                        // timestamp attached.
                        WebViewPreloader.renderItem(this, "DETAIL", itemId.toString(), createTimestampParams())
                    }
                    // Puts the web view into the layout slot held by the placeholder container.
                    replacer.replaceView(webContainer, webview)
                    webview.onResume()
                    notifyDataChanged()
                }


            } catch (e: Exception) {
                // Any failure while attaching closes the whole activity instead of leaving a
                // half-built page.
                activity!!.finish()
            }
        }
    }

    private fun createTimestampParams(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("nativeTimestamp", activityCreateTime)
        return jsonObject
    }

    override fun createHeaderView(): ViewGroup {
        return LayoutInflater.from(context).inflate(R.layout.layout_detail_ssr_content, null) as ViewGroup
    }

    fun detachJsBridge() {
        a_2.a(logTag).c("detach")
        val weakActivity = WeakReference<Activity>(activity)

        WebDetailService_Proxy.INSTANCE.detach(weakActivity)
        // Cleared so that a later attachJsBridge call builds a new bridge.
        webViewRef = null
    }

    /**
     * Sends {"visible": visible} as a pageVisibility event through sendToJs, which does nothing
     * when no bridge is alive.
     */
    fun sendVisibility(visible: Boolean) {
        val data = JSONObject()
        try {
            data.put("visible", visible)
            sendToJs(data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        try {
            for (extenGoodCard in goodCards) {
                if (extenGoodCard.type != null && extenGoodCard.id != null && extenGoodCard.offsetTop != null) {
                    val currentOffset = scrollOffset + k.b(context).toDouble()
                    // Unlike the scroll check, this has no 50-unit margin and only logs
                    // impressions, with no preloading. It runs before super.onStop.
                    if ((currentOffset / this@SsrDetailFragment.density) > extenGoodCard.offsetTop!!
                            && !extenGoodCard.mobloged) {
                        //上报
                        mobLogExtenGoodCardWhenScroll(extenGoodCard.type!!,
                                extenGoodCard.id!!)
                        extenGoodCard.mobloged = true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        detachJsBridge()
        // Runs after detaching, so the next detail page can take a ready web view.
        WebViewPreloader.preloadWebViewFor("DETAIL")
    }

    fun sendToJs(data: JSONObject) {
        val jsBridge = webViewRef?.get()
        jsBridge?.sendEvent("pageVisibility", data)
    }

    fun sendActionSync(packType: Int, actionisAdd: Boolean) {
        val jsBridge = webViewRef
        if (jsBridge != null) {
            val rootobj = JSONObject()
            when (packType) {
                // Pack types 2 and 3 map to follow and 10 and 11 to favour. Any other type sends
                // the event with no top-level action.
                2, 3,->{
                    rootobj.put("action", "follow")

                }
                10,11->rootobj.put("action", "favour")
            }

            val obj = JSONObject()
            // Here action is the boolean add/remove state, not the action name set above.
            obj.put("action",actionisAdd)
            obj.put("to_user_id",detailId)

            rootobj.put("data", obj)
            // Skipped when the reference exists but its bridge has been collected.
            jsBridge.get()?.sendEvent("actionSync", rootobj)
            a_2.a(logTag).c("sendActionJsData params $rootobj")

        }
    }

    /**
     * For 10 and 11 the pack type itself decides add or remove, and actionisAdd is ignored. For
     * example, 11 sends favour with data.action false.
     */
    override fun onItemStateChanged(packType: Int, id: String, actionisAdd: Boolean) {
        if(packType==10){
            sendActionSync(10,true)
        }  else if(packType==11){
            sendActionSync(10,false)
        }  else{
            sendActionSync(packType,actionisAdd)
        }

    }

    override fun onGoodCardsLoaded(list: MutableList<ExtenGoodCard>) {
        // Each call appends, so cards delivered twice become separate objects with their own
        // flags.
        this.goodCards.addAll(list)
        super.onGoodCardsLoaded(list)
    }

    override fun onDetailLoaded(cdnItem: ClientItem, item: ClientItem?) {
        super.onDetailLoaded(cdnItem, item)
    }

    override fun onItemEvent(item: ClientItem?, type: String, source: String) {
    }

    override fun onCommentsLoaded(commentList: List<Comment>, feedCount: Int, has_more: Boolean) {
        super.onCommentsLoaded(commentList, feedCount, has_more)
        // Refreshes the adapter after the base class has handled the comment page.
        notifyDataChanged()
    }
    override fun onCommentsFailed(reason: String) {
        super.onCommentsFailed(reason)
    }
    /**
     * Lookups are cached lazily per id. A null result is stored but looked up again next time, and
     * the method returns null when the fragment has no view.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cached = viewCache!![id]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById(id)
            viewCache!![id] = cached
        }
        return cached
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so they are dropped together with it.
        clearViewCache()
    }

    private var viewCache: HashMap<Int, View?>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Registered with the page under the name ActionModeJavaScript in attachJsBridge.
     */
    private inner class ActionModeBridge {
        @JavascriptInterface
        fun callback(text: String, menuItemTitle: String) {

        }
    }

}
