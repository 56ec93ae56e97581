package com.wellavio.android.module.web

import android.os.Handler
import android.os.Looper
import android.util.LruCache
import com.ss.android.socialbase.basenetwork.c_2
import com.wellavio.android.common.utils.task.TaskManager
import logging.core.Logger2
import java.util.concurrent.Callable

/**
 * In-memory cache of server-rendered item data (the SSR JSON of detail, SKU and POI pages), keyed
 * by its url. preCacheHtml fetches it in the background; pages then render from the cache.
 */
class HtmlCache private constructor() {

    interface HtmlCallback {
        fun onHtmlLoaded(s: String?)
    }

    private val cache = LruCache<String, String>(MAX_ENTRIES)
    private val mainHandler = Handler(Looper.getMainLooper())

    fun getCachedHtml(url: String?): String? {
        return url?.let { cache.get(it) }
    }

    fun removeCachedHtml(url: String?) {
        url?.let { cache.remove(it) }
    }

    /**
     * Fetches the SSR data of the item (name DETAIL, SKU or POI) unless it is cached; the callback
     * gets the text, or null when there is no such url or the request failed.
     */
    fun preCacheHtml(itemId: String?, name: String, callback: HtmlCallback?) {
        val url = WebViewPreloader.getSsrUrl(name, itemId)
        if (url == null) {
            callback?.onHtmlLoaded(null)
            return
        }
        val cached = cache.get(url)
        if (cached != null) {
            callback?.onHtmlLoaded(cached)
            return
        }
        TaskManager.getInstance().submit(Callable<Unit> {
            val text = try {
                c_2.a(url).b(MAX_LENGTH).p()
            } catch (e: Exception) {
                Logger2.tag(TAG).warn("preCacheHtml2 failed: $url $e")
                null
            }
            if (!text.isNullOrEmpty()) {
                cache.put(url, text)
            }
            mainHandler.post { callback?.onHtmlLoaded(text) }
        })
    }

    companion object {
        private const val TAG = "HtmlCache"
        private const val MAX_ENTRIES = 20
        private const val MAX_LENGTH = 512 * 1024
        private val sInstance by lazy { HtmlCache() }

        fun getInstance(): HtmlCache = sInstance
    }
}
