package com.wellavio.android.module.web.jsmethod

import android.text.TextUtils
import b.a.a_2
import com.bytedance.ies.web.jsbridge.c
import com.bytedance.ies.web.jsbridge.g
import com.wellavio.android.module.web.HtmlCache
import com.wellavio.android.module.web.WebViewPreloader
import org.json.JSONObject

/**
 * Evicts the cached server-rendered HTML for one item so the next load fetches it again.
 */
class InvalidItemCacheMethod : c {
    private val name = "InvalidItemCacheMethod"
    override fun a(msg: g?, res: JSONObject?) {
        a_2.a(name).b("call() called with: msg = [$msg], res = [$res]")
        if (msg == null) return
        // getString and get throw when the key is absent, so a call without itemId or itemType
        // ends here.
        val itemId = msg.d.getString("itemId")
        val itemType = msg.d.get("itemType")
        // Maps the page's item type to the type name getSsrUrl expects. For example, "long"
        // becomes "DETAIL"; any other value gives null and nothing is removed.
        val type = when (itemType) {
            "long" -> "DETAIL"
            "sku" -> "SKU"
            "poi" -> "POI"
            else -> null
        }


        if (!TextUtils.isEmpty(itemId) && !TextUtils.isEmpty(type)) {
            val url = WebViewPreloader.getSsrUrl(type!!, itemId)
            if (url != null) {
                HtmlCache.getInstance().removeCachedHtml(url)
            }
        }
    }
}
