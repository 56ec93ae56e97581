/*
 * Logs both a overrides: the no-argument one at info level, and the exception one as a warning
 * with the exception's message.
 */
package com.wellavio.android.module.web

import android.util.Log

class GeckoListener : com.bytedance.ies.geckoclient.i() {
    private val tag = "GeckoListener"
    override fun a() {
        Log.i(tag, "onCheckServerVersionSuccess")
    }

    override fun a(e: Exception?) {
        Log.w(tag, "onCheckServerVersionFail errMsg = ${e!!.message}")
    }
}
