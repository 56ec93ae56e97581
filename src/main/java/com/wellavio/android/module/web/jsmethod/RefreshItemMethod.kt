/*
 * Lets the page warm or drop cached item pages. For action "preload" each listed item is handed to
 * ItemCacheService_Proxy's pre-cache method for its type; for "remove" the item's SSR URL from
 * WebViewPreloader.getSsrUrl is removed from HtmlCache. Any other action is only logged as an
 * error.
 */
package com.wellavio.android.module.web.jsmethod

import b.a.a_2
import com.bytedance.ies.web.jsbridge.c
import com.bytedance.ies.web.jsbridge.g
import com.wellavio.android.auto.ItemCacheService_Proxy
import com.wellavio.android.module.web.HtmlCache
import com.wellavio.android.module.web.WebViewPreloader
import org.json.JSONArray
import org.json.JSONObject

class RefreshItemMethod : c {
    private val name = "RefreshItemMethod"
    override fun a(msg: g?, res: JSONObject?) {
        a_2.a(name).b("call() called with: msg = [$msg], res = [$res]")
        if (msg == null) return
        val action: String? = msg.d.optString("action")
        if (action == null) {
            a_2.a(name).d("call: error action")
            return
        }

        when (action) {
            "preload" -> {
                val items: JSONArray? = msg.d.optJSONArray("items")
                items?.run {
                    if (length() > 0) {
                        for (index in 0 until length()) {
                            // Each element must be a JSON object: getJSONObject throws otherwise,
                            // and nothing here catches it, so the remaining items are skipped.
                            val itemJson = getJSONObject(index)
                            val itemId = itemJson.optString("itemId", "")
                            val itemType = itemJson.optString("itemType")
                            a_2.a(name).b("call: itemType = $itemType  itemId = $itemId")
                            // Items with an empty itemId are skipped, and an itemType other than
                            // "long", "poi" or "sku" matches no branch, so it is dropped without a
                            // log.
                            if (itemId.isNotEmpty() && itemType != null) {
                                when (itemType) {
                                    "long" -> {
                                        ItemCacheService_Proxy.INSTANCE.preCacheDetailItem(itemId)
                                    }
                                    "poi" -> {
                                        ItemCacheService_Proxy.INSTANCE.preCachePOIItem(itemId)
                                    }
                                    "sku" -> {
                                        ItemCacheService_Proxy.INSTANCE.preCacheSKUItem(itemId)
                                    }
                                }
                            }
                        }
                    }

                }
            }
            "remove" -> {
                val items: JSONArray? = msg.d.optJSONArray("items")
                items?.run {
                    if (length() > 0) {
                        for (index in 0 until length()) {
                            val itemJson = getJSONObject(index)
                            val itemId = itemJson.optString("itemId", "")
                            val itemType = itemJson.optString("itemType")
                            // Converts the page's item type to the type name passed to getSsrUrl;
                            // an unknown type gives null and falls to the error log below.
                            val type = when (itemType) {
                                "long" -> "DETAIL"
                                "sku" -> "SKU"
                                "poi" -> "POI"
                                else -> null
                            }
                            // For example, {"itemId":"42","itemType":"sku"} gives type "SKU", so
                            // getSsrUrl("SKU","42") is looked up and, when it returns a URL, that
                            // HTML is removed; a null URL removes nothing.
                            if (itemId.isNotEmpty() && !type.isNullOrEmpty()) {
                                val url = WebViewPreloader.getSsrUrl(type!!, itemId)
                                if (url != null) {
                                    HtmlCache.getInstance().removeCachedHtml(url)
                                }
                            } else {
                                a_2.a(name).d("call: itemType = $itemType  itemId = $itemId")
                            }

                        }
                    }
                }
            }
            else -> {
                a_2.a(name).d("call: error action")
            }
        }
    }

}
