/*
 * Hosts a detail header rendered by a WebView that comes from a JsBridge. WebDetailService_Proxy
 * provides the bridge, and attachBridge swaps the bridge's WebView into the layout's webview
 * placeholder. Item data, page visibility and follow or favour state are sent to the page's
 * JavaScript as bridge events. Good cards gathered by onGoodCardsLoaded are checked against the
 * scroll position in updateTitleBarVisibility and onStop, to log each card's impression and
 * precache its item once. The bridge is held weakly, attached in onActivityCreated and onStart and
 * released in onDestroy, after which a DETAIL WebView is preloaded.
 */
package com.wellavio.android.module.detail.nativedetail

import android.app.Activity
import android.content.MutableContextWrapper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import b.a.a_2
import com.bytedance.common.utility.Logger
import com.bytedance.common.utility.k
import com.google.gson.Gson
import com.wellavio.android.auto.ItemCacheService_Proxy
import com.wellavio.android.auto.WebDetailService_Proxy
import com.wellavio.android.common.JsBridge
import com.wellavio.android.common.ui.ViewReplacer
import com.wellavio.android.model.ClientItem
import com.wellavio.android.model.Comment
import com.wellavio.android.model.detail.ExtenGoodCard
import com.wellavio.android.module.detail.R
import com.wellavio.android.module.detail.view.DetailActivity
import com.wellavio.android.module.web.WebViewPreloader
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

class WebDetailFragment : BaseDetailFragment() {

    private val TAG: String = "WebDetailFragment"
    private val CDN_SOURCE = "CDN"
    private val INTERFACE_SOURCE = "INTERFACE"
    /**
     * When sendItemEventToJs receives this value as its source, it leaves the "source" key out of
     * the message.
     */
    private val NULL_SOURCE = "NULL"
    private val DETAIL_INFO_SOURCE = "DETAIL_INFO"
    /**
     * sendItemEventToJs compares its type argument, not its source argument, with this value to
     * decide whether to stamp __started_time.
     */
    private val DETAIL_CDN_SOURCE = "DETAIL_CDN"

    private var webViewContainer: View? = null

    /**
     * Entries may be null, and those are skipped. Each card's mobloged and preloaded flags make
     * repeated scroll checks act at most once per card object.
     */
    private var goodCards = mutableListOf<ExtenGoodCard?>()
    /**
     * The bridge is owned by WebDetailService_Proxy and held only weakly here, so get() can return
     * null. It is set to null by detachBridge, and every sender checks both levels before use.
     */
    private var bridgeRef: WeakReference<JsBridge>? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        this.webViewContainer = this.headerView?.findViewById(R.id.webview)
        // Replaces the list so cards start empty before onGoodCardsLoaded appends to it.
        goodCards = ArrayList()
        attachBridge()
        headerView?.visibility = View.VISIBLE
        // onWebSizeChanged multiplies the second argument by density. With heightPixels 1920 and
        // density 3.0, the container starts at 5760 px until the page reports its own size.
        onWebSizeChanged(0.0, resources.displayMetrics.heightPixels.toDouble())
    }

    override fun updateTitleBarVisibility() {
        super.updateTitleBarVisibility()

        try {
            goodCards.forEach {
                it?.run {
                    // Only cards with type, id and offsetTop all set go on to the threshold check,
                    // which makes the !! uses below non-null.
                    if (type != null && id != null && offsetTop != null) {
                        this
                    } else {
                        null
                    }
                }?.run {
                    // The scroll value is divided by density to compare it with the page's
                    // offsetTop, less a margin of 50. Example: k.b(context)=1800,
                    // scrollOffset=600, density 3.0 gives 2400/3-50=750, so a card at offsetTop
                    // 700 qualifies and one at 760 does not.
                    if ((k.b(context) + scrollOffset) / density - 50 > offsetTop!!) {
                        if (!mobloged) {
                            mobLogCardImpression(type!!, id!!)
                            mobloged = true
                        }
                        if (!preloaded) {
                            preloadItem(type!!, id!!)
                            preloaded = true
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // An exception ends this pass for the remaining cards; the next call tries them again.
            a_2.a(TAG).a(e)
        }
    }

    /**
     * Builds a stay_impression event. item_id, card_id and goods_id all carry the card id.
     * card_type is poi for POI_OFFSET and sku for any other type.
     */
    fun mobLogCardImpression(type: String, id: String) {
        a_2.a(TAG)
                .b("mobLogExtenGoodCardWhenScroll() called with: type = [$type], id = [$id]")
        // Calls the base class version, not this class's override, so no card loop is re-entered.
        super.updateTitleBarVisibility()

        try {
            val jsonObject = JSONObject()
            jsonObject.put("impression_type", "card")
            jsonObject.put("item_id", id)
            jsonObject.put("card_id", id)
            if (type == "POI_OFFSET") {
                jsonObject.put("card_type", "poi")
            } else {
                jsonObject.put("card_type", "sku")
            }
            jsonObject.put("goods_id", id)
            jsonObject.put("item_level", lastCommentId)
            jsonObject.put("from_item_id", itemId)

            Logger.d("moblog-stay-impress", id)
            // A host that is not a DetailActivity throws here, and the catch below logs it.
            val activity = activity as DetailActivity

            activity.mobLog("stay_impression", jsonObject)
        } catch (exception: Exception) {
            a_2.a(TAG).a(exception)
        }
    }

    /**
     * Card types other than POI_OFFSET and SKU_OFFSET do nothing, yet the caller still marks the
     * card as preloaded.
     */
    fun preloadItem(type: String, id: String) {
        if (type == "POI_OFFSET") {
            ItemCacheService_Proxy.INSTANCE.preCachePOIItem(id)
        } else if (type == "SKU_OFFSET") {
            ItemCacheService_Proxy.INSTANCE.preCacheSKUItem(id)
        }
    }

    override fun onStart() {
        super.onStart()
        // Attaches again if the bridge was released or collected; otherwise attachBridge returns
        // at its guard.
        attachBridge()
    }

    override fun onResume() {
        super.onResume()
        // The page is told it is visible before the WebView itself resumes; onPause mirrors this
        // order.
        dispatchVisibility(true)

        bridgeRef?.apply {
            get()?.apply {
                webView?.onResume()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        dispatchVisibility(false)

        bridgeRef?.apply {
            get()?.apply {
                webView?.onPause()
            }
        }
    }

    override fun onWebSizeChanged(offset: Double, offset2: Double) {
        super.onWebSizeChanged(offset, offset2)

        // The height is density times offset2, for example 200.0 at density 2.75 gives 550 px.
        // offset is only logged. Assigning the params back makes the container lay out again.
        webViewContainer?.layoutParams.apply {
            this?.height = (density * offset2).toInt()
        }.run {
            webViewContainer?.layoutParams = this
        }

        a_2.a(TAG).c("changeWebSize width " + offset + " height " + offset2)

        tryAnchorToComment()
    }

    fun attachBridge() {
        a_2.a(TAG).c("attach")

        // Keeps attach idempotent while the bridge is still alive.
        if (bridgeRef?.get() != null) {
            return
        }

        try {
            val params = HashMap<String, String>()

            // The service receives these flags as strings, for example "true" or "false".
            params["mHasMoveToComment"] = isToComment.toString()
            params["mHasMoveToGoodComment"] = isToGoodComment.toString()
            params["mItemId"] = itemId.toString()
            val activityRef = WeakReference<Activity>(activity)
            bridgeRef = WebDetailService_Proxy.INSTANCE.attach(activityRef, params)
            a_2.a(TAG).c("attach jsbridge httpcode is " + bridgeRef?.get()?.statusCode.toString())
            // A non-null status other than 200 shows the server_error tip and the empty view. The
            // WebView is still installed below. A null status shows no error.
            if (bridgeRef?.get()?.statusCode?.takeIf {
                        it != 200
                    } != null) {
                (activity as DetailActivity).setTips(resources.getString(R.string.server_error))
                (activity as DetailActivity).showEmptyView()
            }

            val replacer = ViewReplacer(activity)

            bridgeRef?.get()?.apply {
                webView?.apply {
                    // Rebind the WebView's context to the current activity
                    (context as MutableContextWrapper).baseContext = activityRef.get()
                    addJavascriptInterface(ActionModeJsInterface(), "ActionModeJavaScript")
                    // replaceView puts the bridge's WebView into the layout in place of the
                    // webview placeholder.
                    replacer.replaceView(webViewContainer, this)
                    onResume()
                }
            }
        } catch (e: Exception) {
            // Any failure while attaching closes the host activity rather than leaving an empty
            // header.
            activity?.finish()
        }
    }

    override fun createHeaderView(): ViewGroup? {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_detail_web_content, null)
        return view as ViewGroup
    }

    /**
     * Clearing bridgeRef turns later sends into no-ops and lets attachBridge attach again.
     */
    fun detachBridge() {
        a_2.a(TAG).c("detach")
        val activityRef = WeakReference<Activity>(activity)
        WebDetailService_Proxy.INSTANCE.detach(activityRef)
        bridgeRef = null
    }

    /**
     * Sends {type: itemType, payload: {id: itemId, data: {type, source?, payload?}}}. The item is
     * turned into a JSON string by Gson and parsed back, so it nests as an object, not a string.
     */
    fun sendItemEventToJs(item: ClientItem?, type: String, source: String) {
        try {
            a_2.a(TAG).c("send js source$source")
            val data = JSONObject()
            val payload = JSONObject()
            val wrapperData = JSONObject()
            data.put("type", itemType)
            wrapperData.put("type", type)
            if (source != NULL_SOURCE) {
                wrapperData.put("source", source)
            }
            if (item != null) {
                val json = Gson().toJson(item)
                val jsonObject = JSONObject(json)
                wrapperData.put("payload", jsonObject)
            }
            payload.put("id", this.itemId.toString())
            payload.put("data", wrapperData)
            if (type == DETAIL_CDN_SOURCE) {
                payload.put("__started_time", System.currentTimeMillis())
            }
            data.put("payload", payload)
            a_2.a(TAG).c("sendJs fragment: $this")
            sendToJs(data)
        } catch (e: Exception) {
            a_2.a(TAG).a(e)
            e.printStackTrace()
        }

    }

    /**
     * Wraps the flag as {visible: true|false}. The send is skipped without error when no bridge is
     * attached.
     */
    fun dispatchVisibility(visibility: Boolean) {
        val data = JSONObject()
        try {
            data.put("visible", visibility)
            sendPageVisibility(data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    override fun onStop() {
        try {
            goodCards.forEach {
                it?.run {
                    if (type != null && id != null && offsetTop != null) {
                        this
                    } else {
                        null
                    }
                }?.run {
                    // On stop, cards past the scroll line are only logged, not preloaded, and no
                    // 50 margin is applied. Example: 2400/3=800 qualifies a card at 760 that the
                    // scroll check would skip.
                    if ((k.b(context) + scrollOffset) / density > offsetTop!! && !mobloged) {
                        mobLogCardImpression(type!!, id!!)
                        mobloged = true
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Logging runs before super.onStop so the activity and context are still reachable.
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()

        detachBridge()
        // After detaching, a fresh WebView is prepared for the next detail page.
        WebViewPreloader.preloadWebViewFor("DETAIL")
    }

    /**
     * Events are dropped silently when the bridge is missing or collected.
     */
    fun sendToJs(jsonObject: JSONObject) {
        a_2.a(TAG).c("sendJsData bridge is null?" + (bridgeRef == null))
        a_2.a(TAG).c("sendJsData object is null?" + false)
        bridgeRef?.also {
            it.get()?.sendEvent("onDataFromNative", jsonObject)
        }
        a_2.a(TAG).c("sendJsData bridge is null?" + (bridgeRef == null))
    }

    fun sendPageVisibility(jsonObject: JSONObject) {
        bridgeRef?.also {
            it.get()?.sendEvent("pageVisibility", jsonObject)
        }
    }

    /**
     * Types 2 and 3 map to follow, and 10 and 11 to favour. Other types send with no action key.
     * payload.action carries the boolean, and to_user_id carries detailId.
     */
    fun sendActionSync(type: Int, value: Boolean) {
        bridgeRef?.run {
            val data = JSONObject()
            when (type) {

                2, 3 -> {
                    data.put("action", "follow")
                }

                10, 11 -> {
                    data.put("action", "favour")
                }
            }
            val payload = JSONObject()
            payload.put("action", value)
            payload.put("to_user_id", detailId)

            data.put("data", payload)
            get()?.sendEvent("actionSync", data)
            a_2.a(TAG).c("sendActionJsData params $data")
        }
    }

    override fun onItemEvent(item: ClientItem?, type: String, source: String) {
        sendItemEventToJs(item, type, source)
    }

    /**
     * Type 10 always sends favour true and type 11 sends type 10 with false, so for these types
     * the value argument is ignored.
     */
    override fun onItemStateChanged(type: Int, id: String, value: Boolean) {
        if (type == 10) {
            sendActionSync(type, true)
        } else if (type == 11) {
            sendActionSync(10, false)
        } else {
            sendActionSync(type, value)
        }
    }

    override fun onGoodCardsLoaded(list: MutableList<ExtenGoodCard>) {
        // Appends without removing duplicates; each card object keeps its own logging and preload
        // flags.
        goodCards.addAll(list)
        super.onGoodCardsLoaded(list)
    }

    override fun onDetailLoaded(cdnItem: ClientItem, item: ClientItem?) {
        super.onDetailLoaded(cdnItem, item)
        this.headerView?.visibility = View.VISIBLE
    }

    override fun onCommentsLoaded(commentList: List<Comment>, loadFrom: Int, loadMore: Boolean) {
        super.onCommentsLoaded(commentList, loadFrom, loadMore)
        // The list is refreshed after the base class has handled the new comments.
        notifyDataChanged()
    }

    override fun onCommentsFailed(reason: String) {
        super.onCommentsFailed(reason)
    }

    private inner class ActionModeJsInterface {

        @JavascriptInterface
        fun callback(text: String, menuItemTitle: String) {
        }
    }

    /**
     * Created lazily by findViewCached and emptied in onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun findViewCached(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var v: View? = viewCache!![id]
        // A cached null counts as a miss, so ids not found are looked up again on each call.
        if (v == null) {
            // Returns null without caching when the fragment has no view yet, or has none any
            // more.
            val view = view ?: return null
            v = view.findViewById(id)
            viewCache!![id] = v
        }
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so they must not outlive it.
        clearViewCache()
    }

    override fun getPageName(): String? {
        return null
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
