/*
 * Updates the hosting activity's header from page state: type "search" calls showSearchBar, type
 * "text" calls showTitle with the title, and any other type changes nothing. Independently, a
 * non-empty page_type is passed to syncPageType. All calls go through PageSyncListener, so an
 * activity that does not implement it ignores the message.
 */
package com.wellavio.android.module.web.jsmethod

import android.app.Activity
import b.a.a_2
import com.bytedance.ies.web.jsbridge.c
import com.bytedance.ies.web.jsbridge.g
import org.json.JSONObject
import java.lang.ref.WeakReference

class PageSyncMethod(
        private val mActivityRef: WeakReference<Activity>
) : c {
    private val name = "PageSyncMethod"
    override fun a(msg: g?, res: JSONObject?) {
        a_2.a(name).b("call() called with: msg = [$msg], res = [$res]")
        if (msg == null) return
        // optString returns an empty string for a missing key, so a missing title reaches
        // showTitle as an empty string and a missing page_type skips syncPageType.
        val title = msg.d.optString("title")
        val type: String? = msg.d.optString("type")
        val pageType: String? = msg.d.optString("page_type")

        val activity = mActivityRef.get()
        if (activity == null) {
            return
        }

        when (type) {
            "search" -> {
                val pageSyncListener = activity as? PageSyncListener
                pageSyncListener?.showSearchBar()
            }
            "text" -> {
                val pageSyncListener = activity as? PageSyncListener
                pageSyncListener?.showTitle(title)
            }
            else -> {
            }
        }

        if (pageType != null && pageType.isNotEmpty()) {
            val pageSyncListener = activity as? PageSyncListener
            pageSyncListener?.syncPageType(pageType)
        }
    }

    interface PageSyncListener {
        fun showTitle(title: String)
        fun showSearchBar()
        fun syncPageType(type: String)
    }
}
