/*
 * Caches JsConfigInfo entries by buildKey and refreshes stale ones. getConfig returns a fresh
 * cached entry. Otherwise it returns null, and when isNetWorkConnected is true it also starts
 * loadConfig. The task that loadConfig hands to TaskManager runs requestConfig and then
 * storeConfig, which timestamps and caches the result and then notifies each ConfigListener.
 * getOrCreate makes the single shared instance.
 */
package com.wellavio.android.module.web

import android.annotation.SuppressLint
import android.content.Context
import com.bytedance.common.utility.NetworkUtils
import com.bytedance.common.utility.StringUtils
import com.bytedance.common.utility.collection.MaxSizeLinkedHashMap
import com.bytedance.frameworks.baselib.network.http.util.g
import com.wellavio.android.common.utils.task.TaskManager
import com.ss.android.socialbase.basenetwork.c_2
import org.json.JSONArray
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
class JsConfigManager private constructor(ctx: Context) {
    interface ConfigListener {
        fun onConfigUpdated(key: String?, config: JsConfigInfo?, domain: String)
    }

    /**
     * Only the application context is kept, so the static instance never holds an Activity.
     */
    private val context: Context = ctx.applicationContext
    private val cache = MaxSizeLinkedHashMap<String, JsConfigInfo>(16, 16)
    private var listeners: MutableList<ConfigListener>? = null
    /**
     * Returned for any empty key, so those callers get empty lists rather than null.
     */
    private val emptyConfig = JsConfigInfo("", null, null)
    private val configUrl = "https://config.example/client_auth/js_sdk/config/v1/"

    /**
     * TIME_OUT is 10 minutes and TIME_OUT_IF_NO_NETWORK is 20. A 15-minute-old entry is reloaded
     * when online, and null is returned; offline, the same entry is still returned. A
     * 25-minute-old entry offline gives null with no load started.
     */
    fun getConfig(domain: String?, appId: String?): JsConfigInfo? {
        val key = JsConfigInfo.buildKey(domain, appId)
        if (StringUtils.isEmpty(key)) {
            return emptyConfig
        }
        val config = cache[key]
        val current = System.currentTimeMillis()
        val isNetWorkConnected = NetworkUtils.c(context)
        // cached entries stay valid longer while offline
        return if (config == null || current - config.timestamp >= TIME_OUT
            && (isNetWorkConnected || current - config.timestamp >= TIME_OUT_IF_NO_NETWORK)
        ) {
            // The load finishes later, so this call still returns null; the new entry reaches
            // callers through ConfigListener.onConfigUpdated or a later getConfig.
            if (isNetWorkConnected) loadConfig(key, domain, appId)
            null
        } else {
            config
        }
    }

    /**
     * Schedules nothing when domain or appId is null; the task runs requestConfig and then
     * storeConfig, in that order.
     */
    fun loadConfig(key: String, domain: String?, appId: String?) {
        if (domain != null && appId != null) {
            TaskManager.getInstance().execute {
                val info = requestConfig(key, domain, appId)
                storeConfig(key, info, domain)
            }
        }
    }

    /**
     * A null key returns before anyone is notified. A null info skips the cache, but listeners are
     * still called with null, so a failed request is reported too.
     */
    fun storeConfig(key: String?, info: JsConfigInfo?, domain: String) {
        if (key == null) return
        info?.let {
            it.timestamp = System.currentTimeMillis()
            cache.put(key, it)
        }
        listeners?.takeIf {
            it.isNotEmpty()
        }?.forEach {
            it.onConfigUpdated(key, info, domain)
        }
    }

    /**
     * Returns null for empty arguments, an empty response, a response without a "data" object, or
     * any exception.
     */
    fun requestConfig(key: String, domain: String, appId: String): JsConfigInfo? {
        if (StringUtils.isEmpty(domain) || StringUtils.isEmpty(appId)) {
            return null
        }
        return try {
            val builder = g(configUrl)
            builder.a("client_id", appId)
            builder.a("partner_domain", domain)
            val url = builder.a()
            val response = c_2.a(url).b(-1).p()
            if (StringUtils.isEmpty(response)) {
                null
            } else {
                val `object` = JSONObject(response)
                val data = `object`.optJSONObject(
                    "data"
                ) ?: return null
                val info = JsConfigInfo(key, domain, appId)
                // If one list fails to parse, the lists already filled are kept and info is still
                // returned.
                try {
                    fillList(data.optJSONArray("call"), info.calls)
                    fillList(data.optJSONArray("info"), info.infos)
                    fillList(data.optJSONArray("event"), info.events)
                } catch (e: Exception) {
                }
                info
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Appends the non-empty strings in order, so ["a", "", "b"] adds "a" and "b"; a null array or
     * null list changes nothing.
     */
    private fun fillList(array: JSONArray?, list: MutableList<String>?) {
        if (array == null || list == null) return
        val size = array.length()
        for (i in 0 until size) {
            val param = array.optString(i)
            if (!StringUtils.isEmpty(param)) {
                list.add(param)
            }
        }
    }

    /**
     * Ignores null and any listener that is already present by equals; the list is created on the
     * first add.
     */
    fun addListener(listener: ConfigListener?) {
        listener?.run {
            if (listeners == null) {
                listeners = ArrayList()
            }
            if (!listeners!!.contains(this)) {
                listeners!!.add(this)
            }
        }
    }

    fun removeListener(listener: ConfigListener?) {
        listener?.run {
            if (listeners != null && listeners!!.isNotEmpty()) {
                listeners!!.remove(listener)
            }
        }
    }

    companion object {
        private const val TIME_OUT_IF_NO_NETWORK = 20 * 60 * 1000L
        private const val TIME_OUT = 10 * 60 * 1000L
        private var instance: JsConfigManager? = null
        private var currentInstance: JsConfigManager?
            get() = instance
            set(value) {
                instance = value
            }

        /**
         * Synchronized, so concurrent first calls share one instance; later calls ignore their
         * context argument.
         */
        @Synchronized
        fun getOrCreate(context: Context): JsConfigManager {
            if (currentInstance == null) {
                currentInstance = JsConfigManager(context)
            }
            return currentInstance!!
        }
    }
}
