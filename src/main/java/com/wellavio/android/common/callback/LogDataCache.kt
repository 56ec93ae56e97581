/*
 * Holds process-wide logging state in one singleton: wrappers attached to arbitrary key objects, a
 * shared sparse array of list models, an enabled flag, and source and channel strings that callers
 * read back. Each setter simply overwrites the prior value, and no access is synchronized.
 */
package com.wellavio.android.common.callback

import android.util.SparseArray
import com.wellavio.android.model.ListModel
import com.wellavio.android.moblog.LogDataWrapper
import java.util.WeakHashMap

object LogDataCache {

    /**
     * Weak keys let an entry vanish once its key object is no longer strongly reachable elsewhere,
     * so a wrapper lives only as long as its key.
     */
    private val logDataMap: WeakHashMap<Any, LogDataWrapper> = WeakHashMap(16)

    private val modelArray = SparseArray<ListModel>()
    private var enabled: Boolean = false
    /**
     * Used until setSource is called.
     */
    private var source: String = "discovery"
    private var channel: String? = null

    @JvmStatic
    fun putLogData(key: Any, data: LogDataWrapper): LogDataWrapper? {
        // Returns the wrapper previously stored under an equal key, or null if there was none.
        return logDataMap.put(key, data)
    }

    @JvmStatic
    fun getLogData(key: Any): LogDataWrapper? {
        // Yields null when the key was never stored or its entry went away with the key.
        return if (logDataMap.containsKey(key)) {
            logDataMap[key]
        } else {
            null
        }
    }

    fun getModels(): SparseArray<ListModel> {
        // The live array itself is returned, so callers read and change the shared models
        // directly.
        return modelArray
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun getEnabled(): Boolean {
        return enabled
    }

    @JvmStatic
    fun setSource(source: String) {
        this.source = source
    }

    @JvmStatic
    fun getSource(): String {
        return source
    }

    @JvmStatic
    fun setChannel(channel: String?) {
        this.channel = channel
    }

    @JvmStatic
    fun getChannel(): String? {
        return channel
    }

}
