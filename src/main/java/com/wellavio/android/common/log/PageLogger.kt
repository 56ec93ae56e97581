package com.wellavio.android.common.log

import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.moblog.LogDataWrapper

/**
 * Keeps the page context that events report: the tab the user is on becomes the event source, and
 * the page a screen switched to (with the page it came from) is stored for that screen.
 */
object PageLogger {

    @JvmStatic
    fun onTabSwitched(source: String) {
        LogDataCache.setSource(source)
    }

    @JvmStatic
    fun logPageSwitch(page: Any, data: LogDataWrapper) {
        LogDataCache.putLogData(page, data)
    }
}
