package com.wellavio.android.module.web

import android.content.Context

/**
 * Keeps the page's app-info method in step with the JS SDK config: when a config arrives for the
 * page's domain, the method answers with it.
 */
class JsMsgHandler(context: Context, private val domain: String?) : JsConfigManager.ConfigListener {
    var mAppInfoMethod: AppInfoMethod? = null

    init {
        JsConfigManager.getOrCreate(context).addListener(this)
    }

    override fun onConfigUpdated(key: String?, config: JsConfigInfo?, domain: String) {
        if (domain == this.domain) {
            mAppInfoMethod?.config = config
        }
    }
}
