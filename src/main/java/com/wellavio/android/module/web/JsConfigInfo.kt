/*
 * Holds call, info and event lists plus a timestamp that JsConfigManager sets when caching; a null
 * constructor string is stored as an empty string.
 */
package com.wellavio.android.module.web

import com.bytedance.common.utility.StringUtils
import java.util.ArrayList

class JsConfigInfo(key: String?, domain: String?, appId: String?) {
    val calls: ArrayList<String> = arrayListOf()
    val infos: ArrayList<String> = arrayListOf()
    val events: ArrayList<String> = arrayListOf()
    private var key = ""

    private val domain: String = domain ?: ""
    private val appId: String = appId ?: ""
    var timestamp: Long = 0

    companion object {
        /**
         * Joins the two parts with an underscore, so "a.com" and "42" give "a.com_42"; if either
         * part is missing or empty, the key is empty.
         */
        fun buildKey(domain: String?, appId: String?): String {
            return if (StringUtils.isEmpty(domain) || StringUtils.isEmpty(appId)) {
                ""
            } else domain.plus("_").plus(appId)
        }
    }

    init {
        this.key = key ?: ""
    }
}
