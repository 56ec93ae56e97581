/*
 * Opens the login screen for the page and answers it once the login outcome arrives. a stores
 * msg.b as callbackId and calls goToLogin, which registers this object in
 * LoginListenerHolder.listener; LoginListenerHolder.notifyLoginState then calls setLoading, which
 * sends the result to that callback id.
 */
package com.wellavio.android.module.web.jsmethod

import android.app.Activity
import b.a.a_2
import com.bytedance.ies.web.jsbridge.c
import com.bytedance.ies.web.jsbridge.g
import com.wellavio.android.auto.LoginService_Proxy
import com.wellavio.android.common.JsBridge
import com.wellavio.android.module.web.listener.LoginListenerHolder
import com.wellavio.android.module.web.listener.WebLoadingState
import org.json.JSONObject
import java.lang.ref.WeakReference

class LoginMethod(
        private val mIesJsBridge: JsBridge,
        private val mActivityRef: WeakReference<Activity>
) : WebLoadingState(), c {
    private val name = "LoginMethod"
    /**
     * Overwritten on each call, so only the latest request receives the result.
     */
    private var callbackId: String? = null

    override fun a(msg: g, res: JSONObject?) {
        a_2.a(name).b("call() called with: msg = [$msg], res = [$res]")
        // the result is sent later, once the login state changes
        msg.f = false
        callbackId = msg.b
        goToLogin(msg.b)
    }

    override fun setLoading(isLoading: Boolean) {
        a_2.a(name).b("onUserProfileChange() called with: isLoginSucc = [$isLoading]")
        val result = JSONObject()

        // For example, true sends {"code":1,"success":true} and false sends
        // {"code":0,"success":false}.
        if (isLoading) {
            result.put("code", 1)
            result.put("success", isLoading)
        } else {
            result.put("code", 0)
            result.put("success", isLoading)

        }
        a_2.a(name).b("onUserProfileChange() called with: isLoginSucc = [$isLoading],res = " + result.toString())
        sendResult(result)
    }

    private fun sendResult(result: JSONObject) {
        mIesJsBridge.sendResult(callbackId, result)
    }

    private fun goToLogin(callbackId: String) {
        if (mActivityRef.get() == null) {
            return
        }

        LoginService_Proxy.INSTANCE.goToLoginActivity(mActivityRef.get(), "click_collect", "card", "card", 21)
        // Registered only after the login screen is started; it replaces any earlier listener
        // because the holder keeps a single static one.
        LoginListenerHolder.listener = this
    }
}
