/*
 * Keeps one static WebLoadingState listener; notifyLoginState passes the login outcome to it.
 */
package com.wellavio.android.module.web.listener

class LoginListenerHolder {
    companion object {
        var listener: WebLoadingState? = null
    }

    fun notifyLoginState(isLoginSucc: Boolean) {
        listener?.setLoading(isLoginSucc)
    }
}
