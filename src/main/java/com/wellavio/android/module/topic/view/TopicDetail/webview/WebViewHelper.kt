/*
 * Attaches a JS bridge for an activity and page URL through WebService_Proxy and makes native
 * handlers callable from the page. attachWebView asks the proxy for a bridge. If the bridge is
 * still reachable, it goes to registerJsMethods, which binds five handler names and then exposes
 * the whole name list in one call. The ready handler is the only one that calls back into this
 * class's owner, through iJsContext.onWebViewReady. detachWebView hands the same kind of activity
 * reference back to the proxy.
 */
package com.wellavio.android.module.topic.view.TopicDetail.webview

import android.app.Activity
import com.bytedance.ies.web.jsbridge.c
import com.bytedance.ies.web.jsbridge.g
import com.wellavio.android.auto.WebService_Proxy
import com.wellavio.android.common.JsBridge
import com.wellavio.android.module.web.jsmethod.ModalMethod
import com.wellavio.android.module.web.jsmethod.ToastJsMethod
import com.wellavio.android.module.web.jsmethod.UserInfoJsMethod
import com.wellavio.android.module.web.OpenSchemaMethod
import com.wellavio.android.module.web.listener.WebViewListener
import logging.core.Logger2
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * iJsContext is told when the page calls the ready method; every bridge this helper attaches
 * reports to that same listener.
 */
class WebViewHelper(val iJsContext: WebViewListener) {
    val tag: String = "WebViewHelper"

    /**
     * Returns the bridge only when both the weak reference and its referent are non-null, so
     * callers can treat a null result as a failed attach. Handlers are registered before the
     * bridge is returned, so the caller never receives a bridge without them.
     */
    fun attachWebView(activity: WeakReference<Activity>, params: Map<String, String>, url: String): WeakReference<JsBridge>? {
        val jsBridge: WeakReference<JsBridge>? = WebService_Proxy.INSTANCE.attach(activity, url, "")
        if (jsBridge != null && jsBridge.get() != null) {
            registerJsMethods(jsBridge.get(), activity, params)
            return jsBridge
        }
        return null
    }

    fun detachWebView(activity: WeakReference<Activity>) {
        WebService_Proxy.INSTANCE.detach(activity)
    }

    /**
     * Each handler name is added to feMethodNames right before it is registered, so the exposed
     * list always matches the registered handlers. exposeMethodNames runs last, once all five
     * names are bound. A null bridge does nothing.
     */
    private fun registerJsMethods(jsBridge: JsBridge?, activity: WeakReference<Activity>, params: Map<String, String>?) {
        if (jsBridge != null) {
            val feMethodNames = ArrayList<String>()
            val methodName: String = "ready"
            feMethodNames.add(methodName)
            // This handler logs the call and always notifies iJsContext, even when msg is null;
            // the null check only controls the extra log line.
            jsBridge.registerMethod(methodName, object : c {
                override fun a(msg: g?, res: JSONObject?) {
                    Logger2.forTag(tag).debug("ReadyMethod call() called with: msg = [$msg], res = [$res]")
                    if (msg != null) {
                        Logger2.forTag(tag).info("ready jsBridge: $jsBridge")
                    }
                    iJsContext.onWebViewReady()
                }
            })
            val openSchemaMethodName = "openSchema"
            feMethodNames.add(openSchemaMethodName)
            jsBridge.registerMethod(openSchemaMethodName, OpenSchemaMethod(activity))
            val toastMethodName = "toast"
            feMethodNames.add(toastMethodName)
            jsBridge.registerMethod(toastMethodName, ToastJsMethod(activity))
            val modalMethodName = "modal"
            feMethodNames.add(modalMethodName)
            // ModalMethod is the only handler given the bridge itself, along with the activity.
            jsBridge.registerMethod(modalMethodName, ModalMethod(jsBridge, activity))
            val userInfoMethodName = "userInfo"
            feMethodNames.add(userInfoMethodName)
            jsBridge.registerMethod(userInfoMethodName, UserInfoJsMethod())
            jsBridge.exposeMethodNames(feMethodNames)
        }
    }

}
