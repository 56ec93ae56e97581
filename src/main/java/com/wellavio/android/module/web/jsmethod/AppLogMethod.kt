/*
 * Hands msg.d unchanged to the hosting activity's logDataFromJsCallBack when that activity
 * implements AppLogListener; if the activity is gone or does not implement it, the call does
 * nothing.
 */
package com.wellavio.android.module.web.jsmethod

import android.app.Activity
import b.a.a_2
import com.bytedance.ies.web.jsbridge.c
import com.bytedance.ies.web.jsbridge.g
import org.json.JSONObject
import java.lang.ref.WeakReference

class AppLogMethod(
        private val mActivityRef: WeakReference<Activity>
) : c {
    private val name = "AppLogMethod"
    override fun a(msg: g, res: JSONObject) {
        a_2.a(name).b("call() called with: msg = [$msg], res = [$res]")
        val appLogListener = mActivityRef.get() as? AppLogListener
        if (appLogListener != null) {
            appLogListener.logDataFromJsCallBack(msg.d)
        }
    }

    interface AppLogListener {
        fun logDataFromJsCallBack(data: JSONObject)
    }
}
