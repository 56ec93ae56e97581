/*
 * Pre-caches server-rendered HTML for an item through the HtmlCache instance, but only while
 * WebViewPreloader reports SSR enabled; otherwise each method only logs.
 */
package com.wellavio.android.module.detail.service;

import logging.core.Logger2;

import com.wellavio.android.module.web.HtmlCache;
import com.wellavio.android.module.web.WebViewPreloader;

public enum ItemCacheService {
    INSTANCE;

    public void preCacheDetailItem(String itemId) {
        Logger2.tag("ItemCacheService").log("preCacheDetailItem id=" + itemId);
        // The flag is read on every call, so a change to it applies to the next pre-cache request
        // without any reset.
        if (WebViewPreloader.INSTANCE.getSsrEnabled()) {
            HtmlCache.Companion.getInstance().preCacheHtml(itemId, "DETAIL", null);
        }

    }

    public void preCacheSKUItem(String itemId) {
        // All three methods log as "preCacheDetailItem". Only the type passed to preCacheHtml
        // ("DETAIL", "SKU", "POI") differs.
        Logger2.tag("ItemCacheService").log("preCacheDetailItem id=" + itemId);
        if (WebViewPreloader.INSTANCE.getSsrEnabled()) {
            HtmlCache.Companion.getInstance().preCacheHtml(itemId, "SKU", null);
        }

    }
    public void preCachePOIItem(String itemId) {
        Logger2.tag("ItemCacheService").log("preCacheDetailItem id=" + itemId);
        if (WebViewPreloader.INSTANCE.getSsrEnabled()) {
            HtmlCache.Companion.getInstance().preCacheHtml(itemId, "POI", null);
        }

    }
}
