/*
 * Routes social actions from the page to the hosting activity: a reads an "action" string and a
 * "data" object from msg.d and, for "follow", "favour" or "subscribe", calls the matching
 * JsSocialCallbacks method when the activity implements that interface. A message without a data
 * object, an unknown action or a collected activity is ignored.
 */
package com.wellavio.android.module.web.jsmethod

import android.app.Activity
import b.a.a_2
import com.bytedance.ies.web.jsbridge.c
import com.bytedance.ies.web.jsbridge.g
import org.json.JSONObject
import java.lang.ref.WeakReference

class ActionSyncMethod(
        private val mActivityRef: WeakReference<Activity>
) : c {
    private val name = "ActionSyncMethod"
    override fun a(msg: g?, res: JSONObject?) {
        a_2.a(name).b("call() called with: msg = [$msg], res = [$res]")
        if (msg == null) return
        val action: String? = msg.d.optString("action")
        val data = msg.d.optJSONObject("data") ?: return

        if (mActivityRef.get() == null || action == null) {
            return
        }

        when (action) {
            "follow" -> {
                val jsSocialCallback = mActivityRef.get() as? JsSocialCallbacks
                jsSocialCallback?.followFromJsCallBack(data)
            }
            "favour" -> {
                val jsSocialCallback = mActivityRef.get() as? JsSocialCallbacks
                jsSocialCallback?.favourFromJsCallBack(data)
            }
            "subscribe" -> {
                val jsSocialCallback = mActivityRef.get() as? JsSocialCallbacks
                jsSocialCallback?.subscribeFromJsCallBack(data)
            }
        }
    }

    /**
     * Every method has an empty default body, so an activity overrides only the actions it
     * handles.
     */
    interface JsSocialCallbacks {
        fun followFromJsCallBack(data: JSONObject) {}

        fun favourFromJsCallBack(data: JSONObject) {}

        fun subscribeFromJsCallBack(data: JSONObject) {}
    }

}
