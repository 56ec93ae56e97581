/*
 * Keeps a small pool of JavaScript-bridged WebViews, one per page type, already loading their page
 * so an activity can take one instead of building and loading it on demand. Settings are read once
 * in init to pick the page and SSR data URLs, with built-in URLs used when a setting is missing or
 * empty. preloadWebview must run first: it stores the application context and starts the preload
 * on the main thread. attach hands the waiting bridge for a page type to an activity, records it
 * in an LRU cache keyed by the activity's WeakReference and empties the slot, and detach and cache
 * eviction destroy it. renderItem then feeds cached SSR JSON, or an empty object on a miss, to the
 * page's RenderItem function.
 */
package com.wellavio.android.module.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import android.graphics.Rect
import android.util.LruCache
import android.view.ViewTreeObserver
import com.bytedance.frameworks.baselib.network.http.util.g
import com.wellavio.android.auto.SettingService_Proxy
import com.wellavio.android.auto.bridge.BridgeHandler
import com.wellavio.android.common.JsBridge
import com.wellavio.android.common.LifeWebview
import com.wellavio.android.common.monitor.EventTracker
import com.wellavio.android.common.settings.SettingsKeys
import com.wellavio.android.common.utils.AppUtils
import com.wellavio.android.common.utils.ShopAppHelper
import com.wellavio.android.common.x5.WebViewUtils
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.Locale
import logging.core.Logger2 as Logger
import org.json.JSONObject

/**
 * preload webview
 */
@SuppressLint("StaticFieldLeak")
object WebViewPreloader {

    val TAG = "WebViewUtils"
    /**
     * Page types preloaded at startup by PreloadRunnable, in this order.
     */
    val pageTypes = listOf("DETAIL", "SKU", "POI", "POI_PICKER")

    /**
     * "${itemid}" is a literal placeholder that getSsrUrl replaces with the item id.
     */
    private var detailJsonUrl = "https://www.shop.example/detail/\${itemid}.html?view=json"
    private var skuJsonUrl = "https://www.shop.example/sku/\${itemid}.html?view=json"
    private var poiJsonUrl = "https://www.shop.example/poi/\${itemid}.html?view=json"

    /**
     * Page URL per type, filled by init from the need_preload_urls settings, or from the matching
     * offline URL when a setting is missing or empty.
     */
    private var detailPreloadUrl = ""
    private var skuPreloadUrl = ""
    private var poiPreloadUrl = ""
    private var poiPickerPreloadUrl = ""
    private var searchPreloadUrl = ""

    /**
     * SSR JSON URLs containing the ${itemid} placeholder that getSsrUrl substitutes; when the
     * ssr_need_preload_urls setting is missing or empty, init uses the matching JSON URL above.
     */
    private var ssrDetailPreloadUrl = ""
    private var ssrSkuPreloadUrl = ""
    private var ssrPoiPreloadUrl = ""

    /**
     * Capacity of bridgeCache. createBridge lowers it by one on each OutOfMemoryError, never below
     * 1, and the lowered value stays for the rest of the process.
     */
    private var maxWebviewCount = 5
    var ssrEnabled = true
        private set
    /**
     * When false, attach always builds a fresh bridge, and neither preloadWebview nor
     * preloadWebViewFor preloads anything.
     */
    private var preloadEnabled = true
    var appContext: Context? = null
        private set
    private var x5Enabled = false
    /**
     * First three characters of the device id, taken once when the object initializes; it becomes
     * a path segment of every offline URL below.
     */
    private val channelPrefix = ShopAppHelper.getDeviceId().subSequence(0, 3)

    /**
     * At most one waiting bridge per page type. A null value or a missing key means the slot is
     * empty, so the next attach builds a new bridge.
     */
    private val bridges: MutableMap<String, JsBridge?> = HashMap()

    /**
     * Bridges currently in use by activities, keyed by the exact WeakReference passed to attach.
     * WeakReference compares by identity, so detach matches on the referent instead of the key.
     */
    private val bridgeCache = BridgeCache(maxWebviewCount)

    private var detailOfflineUrl = "https://static.example/ies/life/offline/${channelPrefix}/index.html#/detail"
    private var skuOfflineUrl = "https://static.example/ies/life/offline/${channelPrefix}/index.html#/sku"
    private var poiOfflineUrl = "https://static.example/ies/life/offline/${channelPrefix}/index.html#/poi"
    private var poiPickerOfflineUrl = "https://static.example/ies/life/offline/${channelPrefix}/index.html#/poi_picker"
    private var searchOfflineUrl = "https://static.example/ies/life/offline/${channelPrefix}/index.html#/search"

    /**
     * getUserAgentSuffix
     */
    val userAgentSuffix: String
        get() {
            // Rebuilt on every read, so it reflects appContext at that moment; configureWebView
            // appends it after "; " to the WebView's existing agent string.
            val version = "life_" + ShopAppHelper.getDeviceId() + " Channel/" + AppUtils.getUmengChannel(appContext)
            return version
        }

    init {
        try {
            val settingsJson = SettingService_Proxy.INSTANCE.getValue(SettingsKeys.lifeCommonSettings, JSONObject())
            Logger.tag(TAG).info("init common setting = $settingsJson")
            ssrEnabled = settingsJson.optBoolean("enable_ssr", true)

            // getJSONObject throws when the key is missing, which skips the rest of this block.
            // ssrEnabled keeps the value already read, and the remaining URL fields stay empty for
            // the fallbacks below. optString returns an empty string for a missing type, which the
            // same fallbacks catch.
            settingsJson.getJSONObject("need_preload_urls").run {
                detailPreloadUrl = optString("DETAIL")
                skuPreloadUrl = optString("SKU")
                poiPreloadUrl = optString("POI")
                poiPickerPreloadUrl = optString("POI_PICKER")
                searchPreloadUrl = optString("SEARCH")
            }

            settingsJson.getJSONObject("ssr_need_preload_urls").run {
                ssrDetailPreloadUrl = optString("DETAIL")
                ssrSkuPreloadUrl = optString("SKU")
                ssrPoiPreloadUrl = optString("POI")
            }
        } catch (ex: Exception) {
            Logger.tag(TAG).warn("init Exception: [$ex]")
        }

        // fall back to the offline pages and json urls when the settings have none
        if (detailPreloadUrl.isEmpty()) {
            detailPreloadUrl = detailOfflineUrl
            Logger.tag(TAG).warn("init Exception")
        }
        if (skuPreloadUrl.isEmpty()) {
            skuPreloadUrl = skuOfflineUrl
        }
        if (poiPreloadUrl.isEmpty()) {
            poiPreloadUrl = poiOfflineUrl
        }
        if (poiPickerPreloadUrl.isEmpty()) {
            poiPickerPreloadUrl = poiPickerOfflineUrl
        }

        if (searchPreloadUrl.isEmpty()) {
            searchPreloadUrl = searchOfflineUrl
        }

        if (ssrDetailPreloadUrl.isEmpty()) {
            ssrDetailPreloadUrl = detailJsonUrl
            Logger.tag(TAG).warn("init Exception 2")
        }
        if (ssrSkuPreloadUrl.isEmpty()) {
            ssrSkuPreloadUrl = skuJsonUrl
        }
        if (ssrPoiPreloadUrl.isEmpty()) {
            ssrPoiPreloadUrl = poiJsonUrl
        }

        // Only the DETAIL, SKU and POI page URLs are passed through g with "hydrate" and 1. This
        // runs after the fallbacks, so offline URLs are handled the same way; POI_PICKER and
        // SEARCH URLs are left unchanged.
        if (ssrEnabled) {
            detailPreloadUrl = g(detailPreloadUrl).run {
                a("hydrate", 1)
                a()
            }
            skuPreloadUrl = g(skuPreloadUrl).run {
                a("hydrate", 1)
                a()
            }
            poiPreloadUrl = g(poiPreloadUrl).run {
                a("hydrate", 1)
                a()
            }
        }

    }

    /**
     * Keeps the application context and, if enabled, preloads a webview for every page type.
     */
    fun preloadWebview(context: Context, isX5Enable: Boolean) {
        Logger.tag(TAG).debug("preloadWebview() called with: context = [$context], isX5Enable = [$isX5Enable]")
        // The application context is kept instead of the caller's, so the singleton holds no
        // activity; createBridge later uses it as the base context of every new WebView.
        appContext = context.applicationContext
        ImagePreloadWebViewClient.setAppContext(appContext)
        x5Enabled = isX5Enable
        WebSettings.getDefaultUserAgent(appContext)
        if (preloadEnabled) {
            // The preload is posted to the main thread, because WebViews are created and driven
            // there.
            MainThreadHelper.runOnMainThread(PreloadRunnable(isX5Enable))
        }
    }

    /**
     * pre load WebView
     */
    internal class PreloadRunnable(private val isX5Enable: Boolean) : Runnable {
        override fun run() {
            // SEARCH is not in pageTypes, so it is preloaded only through attach or
            // preloadWebViewFor.
            for (type in pageTypes) {
                // createBridge stores each new bridge in bridges under its type, where attach
                // later takes it from. A null bridge, meaning creation failed, makes
                // loadUrlWithoutSsr do nothing.
                val bridge = createBridge(appContext, type)
                Logger.tag(TAG).info("isX5Enable is $isX5Enable" + "preload url")
                loadUrlWithoutSsr(bridge, type)
            }
        }
    }

    /**
     * Loads the page URL for a type into the bridge's WebView. The map returned by a_2.a for that
     * URL is sent as headers only when the enableXtttoken setting is on (default true) and the map
     * is non-empty. The WebView is then paused, so the page waits in the background. Does nothing
     * for a null bridge or WebView.
     */
    private fun loadUrlWithoutSsr(bridge: JsBridge?, tabType: String) {
        Logger.debug("preLoadUrl not ssr: name = [$tabType]")
        val webView = bridge?.webView
        webView?.let {
            val headerMap = com.ss.android.account.token.a_2.a(getPreloadUrl(tabType))
            val isEnableXtttoken = SettingService_Proxy.INSTANCE.getValue(SettingsKeys.enableXtttoken, true)
            if (isEnableXtttoken && headerMap != null && headerMap.isNotEmpty()) {
                it.loadUrl(getPreloadUrl(tabType), headerMap)
            } else {
                it.loadUrl(getPreloadUrl(tabType))
            }
            it.onPause()
        }
    }

    /**
     * create the new LifeWebview
     */
    private fun createBridge(ctx: Context?, tabType: String): JsBridge? {
        // Builds a bridge and stores it under tabType. On OutOfMemoryError the cache shrinks by
        // one and creation is retried: starting from 5, repeated failures step down through 4, 3
        // and 2 to 1, after which null is returned. Each resize trims the LRU cache, and every
        // trimmed entry destroys its bridge before the retry. Any other exception yields null and
        // leaves bridges unchanged.
        var contextWrapped = ctx
        try {
            Logger.tag(TAG).info("createBridge %s", tabType)
            val bridge = createBridgeWithWebView(contextWrapped)
            bridges[tabType] = bridge

            Logger.tag(TAG).info("createBridge name " + tabType + " | " + bridge
                    + " | bridge?.webView: " + bridge.webView)
            return bridge
        } catch (e: OutOfMemoryError) {
            Logger.tag(TAG).info("OOM Error webviewSize: $maxWebviewCount")
            if (maxWebviewCount > 1) {
                bridgeCache.resize(--maxWebviewCount)
                return createBridge(contextWrapped, tabType)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.tag(TAG).info("createBridge exceptkon: " + e.message)
        }

        return null
    }

    /**
     * Tears a bridge down. The wrapper's base context is pointed back at appContext first, so the
     * destroyed WebView holds no activity. A null bridge or WebView is accepted, and the matching
     * steps are skipped.
     */
    private fun destroyBridge(bridge: JsBridge?) {
        val webView = bridge?.webView

        var ctx = webView?.context
        if (ctx is MutableContextWrapper) {
            ctx.baseContext = appContext
        }

        webView?.run {
            loadUrl("about:blank")
            freeMemory()
            removeAllViews()
            destroy()
        }
        bridge?.run {
            release()
            this.webView = null
        }
    }

    /**
     * Attaches the preloaded bridge of the given page type to the activity, creating a new one if none is ready.
     */
    fun attach(activityRef: WeakReference<Activity>, name: String, itemId: String?): WeakReference<JsBridge?> {
        // The returned WeakReference does not keep the bridge alive; bridgeCache holds it until
        // detach or eviction.
        Logger.tag(TAG).debug("attach() called with: activity = [$activityRef], name = [$name], itemId = [$itemId]")
        if (appContext == null) {
            appContext = activityRef.get()?.applicationContext
            ImagePreloadWebViewClient.setAppContext(appContext)
        }

        var bridge = bridges[name]
        if (!preloadEnabled) {
            bridge = null
        }
        if (bridge == null) {
            Logger.tag(TAG).info("attach need receate: $name")
            bridge = createBridge(appContext, name)
            loadUrlWithoutSsr(bridge, name)
        } else {
            Logger.tag(TAG).info("attach no need receate: $name")
        }
        // The chrome client is rebuilt for each attaching activity, and it receives null if that
        // activity has already been collected.
        bridge?.webChromeClient = FileChooserChromeClient(activityRef.get())

        Logger.tag(TAG).info("webviews put activityRef: " + activityRef + "| oldBridge: " + bridge + " | webview " + bridge?.webView)

        // put destroys the bridge it displaces: either the least recently used entry when the
        // cache is full, or an earlier bridge stored under this same WeakReference.
        bridge?.let { bridgeCache.put(activityRef, it) }
        // A preloaded bridge is handed out only once. The next attach for this name creates a
        // fresh one unless preloadWebViewFor refills the slot first.
        bridges[name] = null

        return WeakReference(bridge)
    }

    /**
     * Refills the slot of one page type after attach has emptied it. A name with no case in
     * getPreloadUrl is loaded as a URL itself.
     */
    fun preloadWebViewFor(name: String) {
        Logger.tag(TAG).debug("preloadWebView() called with: name = [$name]")

        if (!preloadEnabled) {
            return
        }

        val bridge = bridges[name]
        // A slot left empty by attach is refilled here; an existing bridge is kept as is.
        if (bridge == null) {
            loadUrlWithoutSsr(createBridge(appContext, name), name)
        }
    }

    /**
     * Destroys and forgets every cached bridge whose activity is the same object as activityRef's
     * referent. The loop walks a snapshot copy, so entries can be removed from the cache during
     * it. Entries whose activity was already collected are skipped here and leave the cache only
     * through eviction.
     */
    fun detach(activityRef: WeakReference<Activity>) {
        val webviews = bridgeCache.snapshot()
        Logger.tag(TAG).info("detach activity: $activityRef")

        for (ref in webviews.keys) {
            if (ref == null || ref.get() == null || ref.get() !== activityRef.get()) {
                continue
            }
            Logger.tag(TAG).info("webviews detach activityRef: " + activityRef + " | newRef: "
                    + bridgeCache.get(ref)?.webView)
            destroyBridge(bridgeCache.get(ref))
            bridgeCache.remove(ref)
        }
    }

    /**
     * Unknown types fall through to the type string itself, so a name that is already a URL is
     * loaded as that URL.
     */
    private fun getPreloadUrl(tabType: String): String {
        when (tabType) {
            "SKU" -> {
                return skuPreloadUrl
            }
            "DETAIL" -> {
                return detailPreloadUrl
            }
            "POI" -> {
                return poiPreloadUrl
            }
            "POI_PICKER" -> {
                return poiPickerPreloadUrl
            }
            "SEARCH" -> {
                return searchPreloadUrl
            }
            else -> {
                return tabType
            }
        }
    }

    /**
     * Returns null for a null or empty id and for any type other than DETAIL, SKU and POI.
     * Example: SKU with id 42 returns the SKU JSON URL with its ${itemid} part replaced by 42.
     */
    fun getSsrUrl(name: String, itemId: String?): String? {
        return itemId?.takeIf { it.isNotEmpty() }?.let { id ->

            val url = when (name) {
                "DETAIL" -> ssrDetailPreloadUrl
                "SKU" -> ssrSkuPreloadUrl
                "POI" -> ssrPoiPreloadUrl
                else -> null
            }

            if (url != null) {
                Logger.debug("getSsrUrl() called with: url = [$url], id = [${id}]")
                url.replace("\${itemid}", id)
            } else {
                null
            }
        }
    }

    /**
     * Builds a WebView on a MutableContextWrapper around ctx, sets up its user agent, cookies and
     * bridge, and registers "ready" as the only extra method.
     */
    private fun createBridgeWithWebView(ctx: Context?): JsBridge {
        // use MutableContextWrapper to hold activity context

        val contextWrapped = MutableContextWrapper(ctx)
        val webView = LifeWebview(contextWrapped)
        webView.scrollBarStyle = 0
        webView.viewTreeObserver.addOnGlobalLayoutListener(ViewHeightListener(webView))

        // CookieManager is process-wide, so this setting applies to every WebView, not only the
        // new one.
        CookieManager.getInstance().setAcceptCookie(true)

        val ua = userAgentSuffix
        configureWebView(ctx, false, ua, webView)

        val bridge = bindBridge(webView, ctx)

        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        Logger.tag(TAG).debug("WebView.setWebContentsDebuggingEnabled context = " + AppUtils.getUmengChannel(ctx))
        // setWebContentsDebuggingEnabled is static, so one bridge built on the local_test channel
        // turns on debugging for all WebViews in the process.
        if (AppUtils.getUmengChannel(ctx) != null && AppUtils.getUmengChannel(ctx) == "local_test") {
            Logger.tag(TAG).debug("WebView.setWebContentsDebuggingEnabled true")
            WebView.setWebContentsDebuggingEnabled(true)
        }

        val methods = mutableListOf<String>().apply {
            add("ready")
        }

        bridge.registerHandler("ready", ReadyMethod(bridge))
        bridge.setExtraMethods(methods)

        Logger.tag(TAG).info("create JsBridge end")
        return bridge
    }

    /**
     * Handler and bridge refer to each other. The bridge is built from the handler's methods, and
     * only then does the handler receive the bridge, so setJsBridge has to come after create.
     */
    fun bindBridge(webview: WebView, context: Context?): JsBridge {
        val handler = createBridgeHandler(context)
        val bridge = JsBridge.create(webview).setNamespace("bytedance").setBridgeHandler(handler).setMethods(handler.methods) as JsBridge
        bridge.webViewClient = ImagePreloadWebViewClient(bridge)
        handler.setJsBridge(bridge)
        return bridge
    }

    /**
     * Throws NullPointerException for a null context, and createBridge's catch turns that into a
     * null bridge.
     */
    private fun createBridgeHandler(ctx: Context?): BridgeHandler {
        return WebBridgeHandler(ctx!!)
    }

    /**
     * Turns on JavaScript and appends the suffix to the agent string the WebView already has.
     */
    private fun configureWebView(ctx: Context?, isX5Enabled: Boolean, ua: String, webview: WebView) {
        webview.settings.run {
            javaScriptEnabled = true
            setUserAgentString(webview.settings.userAgentString + "; " + ua)
        }
    }

    /**
     * Renders the item from the cached SSR data when SSR is enabled.
     */
    fun renderItem(webview: LifeWebview, name: String, itemId: String?, extraData: JSONObject) {
        // Nothing is rendered when SSR is off; otherwise the work is handed to the WebView's
        // queueTask.
        if (ssrEnabled) {
            webview.queueTask(SsrRenderRunnable(itemId, name, webview, extraData))
        }
    }

    /**
     * On every global layout, passes the height of the visible window frame to the page's
     * onViewHeightChanged. The try/catch inside the script keeps pages without that function from
     * raising an error. Example: a frame from 72 to 2340 sends 2268.
     */
    internal class ViewHeightListener(private val webview: LifeWebview) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            val r = Rect()
            webview?.run {
                getWindowVisibleDisplayFrame(r)
                val url = String.format(Locale.getDefault(), "javascript:try{onViewHeightChanged(%1d)}catch(ex){}", r.bottom - r.top)
                loadUrl(url)
            }
        }
    }

    /**
     * Renders from cached SSR JSON. A hit calls RenderItem(json, extra) and tracks
     * life_ssr_hit_target with 0. A miss calls RenderItem({}, extra), tracks 1 and asks HtmlCache
     * to pre-cache the data for the id and name. In both cases extraData is changed in place,
     * gaining itemId and an itemType (POI gives poi, SKU gives sku, DETAIL gives long). Example:
     * POI with id 7 and an empty extraData sends {"itemId":"7","itemType":"poi"}.
     */
    internal class SsrRenderRunnable(private val itemId: String?, private val name: String,
                                     private val webview: LifeWebview,
                                     private val extraData: JSONObject
    ) : Runnable {

        override fun run() {
            itemId?.let { id ->
                getSsrUrl(name, id)?.let { url ->

                    if (url.isEmpty()) {
                        // Because let is inline, this return leaves run itself, and nothing is
                        // rendered.
                        return
                    }

                    val json = HtmlCache.getInstance().getCachedHtml(url)
                    val cleanedJson = json?.takeIf { it.isNotEmpty() }

                    if (cleanedJson != null) {
                        Logger.tag(TAG).debug("renderItem ssr hit the target [$url]")
                        WebViewUtils.loadJavascript(webview, StringBuilder("javascript:RenderItem").apply {
                            append('(')
                            append(json)
                            append(", ")
                            append(extraData.apply {
                                put("itemId", itemId)
                                when (name) {
                                    "POI" -> put("itemType", "poi")
                                    "SKU" -> put("itemType", "sku")
                                    "DETAIL" -> put("itemType", "long")
                                    else -> {
                                    }
                                }
                            })
                            append(')')
                        }.toString())
                        EventTracker.track("life_ssr_hit_target", 0, JSONObject().apply {
                            put("item_id", itemId)
                            put("name", name)
                        })
                    } else {
                        Logger.tag(TAG).debug("renderItem ssr not hit: name = [$name], itemId = [$itemId]")
                        WebViewUtils.loadJavascript(webview, StringBuilder("javascript:RenderItem").apply {
                            append('(')
                            append("{}")
                            append(", ")
                            append(extraData.apply {
                                put("itemId", itemId)
                                when (name) {
                                    "POI" -> put("itemType", "poi")
                                    "SKU" -> put("itemType", "sku")
                                    "DETAIL" -> put("itemType", "long")
                                    else -> {
                                    }
                                }
                            })
                            append(')')
                        }.toString())

                        EventTracker.track("life_ssr_hit_target", 1, JSONObject().apply {
                            put("item_id", itemId)
                            put("name", name)
                        })

                        HtmlCache.getInstance().preCacheHtml(id, name, SsrCacheCallback(url, id, this))
                    }
                }
            }
        }

        /**
         * Only logs when non-empty content arrives; the content is not sent to the page from here.
         */
        internal class SsrCacheCallback(private val url: String, private val itemId: String, val owner: SsrRenderRunnable) : HtmlCache.HtmlCallback {

            override fun onHtmlLoaded(s: String?) {
                if (s != null && s.isNotEmpty()) {
                    Logger.tag(TAG).debug("renderItem ssr finally cache the target [$url]")
                }
            }
        }
    }


    /**
     *
     * @param maxWebviewCount 最大预创建webview个数
     */
    internal class BridgeCache(maxWebviewCount: Int) : LruCache<WeakReference<Activity>, JsBridge>(maxWebviewCount) {

        /**
         * LruCache calls this on eviction, on remove, on replacement by put and when resize trims
         * the cache, so a bridge is destroyed however it leaves the cache.
         */
        override fun entryRemoved(evicted: Boolean, key: WeakReference<Activity>?, oldValue: JsBridge?, newValue: JsBridge?) {
            releaseEntry(evicted, key, oldValue, newValue)
        }

        private fun releaseEntry(evicted: Boolean, key: WeakReference<Activity>?, oldValue: JsBridge?, newValue: JsBridge?) {
            Logger.tag(TAG).info("webviews Remove " + key?.get()?.componentName + " | key: " + key)
            destroyBridge(oldValue)
        }
    }
}
