/*
 * Forwards performance events from the page, selected by the "name" in msg.d. For
 * "life_image_latency" each tag's url, status and duration are passed to
 * com.bytedance.article.common.a.a_2.b().a; for "ssr_time_span" each tag is tracked with
 * EventTracker as "life_ssr_time_span". Other names are ignored.
 */
package com.wellavio.android.module.web.jsmethod

import android.app.Activity
import b.a.a_2
import com.bytedance.ies.web.jsbridge.c
import com.bytedance.ies.web.jsbridge.g
import com.wellavio.android.common.monitor.EventTracker
import com.wellavio.android.common.utils.AppUtils
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference

class SlardarEventMethod(
        private val mActivityRef: WeakReference<Activity>
) : c {
    private val name = "SlardarEventMethod"

    override fun a(msg: g?, res: JSONObject?) {
        a_2.a(name).b("call() called msg = $msg")
        if (msg == null) return
        try {
            val eventName: String = msg.d.optString("name")
            if ("life_image_latency" == eventName) {
                val tags: JSONArray = msg.d.optJSONArray("tags")
                val len = tags.length()
                (0 until len).forEach {
                    val url = (tags.get(it) as JSONObject).optString("url")
                    val duration = (tags.get(it) as JSONObject).optLong("duration")
                    val status = (tags.get(it) as JSONObject).optInt("status")
                    com.bytedance.article.common.a.a_2.b().a(url, status, null, duration, JSONObject())
                }
            } else if ("ssr_time_span" == eventName) {
                val activity = mActivityRef.get()
                // Nothing is tracked when the activity is gone or the channel from AppUtils is
                // "local_test".
                if (activity != null && AppUtils.getUmengChannel(activity) != "local_test") {
                    val tags: JSONArray = msg.d.optJSONArray("tags")
                    tags.run {
                        for (i in 0 until length()) {
                            val item = get(i)
                            EventTracker.trackEvent("life_ssr_time_span", item as JSONObject, null)
                        }
                    }
                }

            }
        } catch (e: Exception) {
            // A missing tags array or a tag that is not a JSON object throws; the exception is
            // swallowed here, so later tags are dropped while earlier ones stay sent.
            return
        }
    }

}
