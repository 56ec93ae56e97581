/*
 * Holds an optional JsConfigInfo and passes each a(msg, rawResult) call, unchanged, to the private
 * handle method.
 */
package com.wellavio.android.module.web

import com.bytedance.ies.web.jsbridge.c
import com.bytedance.ies.web.jsbridge.g
import org.json.JSONObject

class AppInfoMethod : c {
    var config: JsConfigInfo? = null
    override fun a(msg: g, rawResult: JSONObject) {
        handle(msg, rawResult)
    }

    companion object

    private fun handle(msg: g, rawResult: JSONObject) {
    }
}
