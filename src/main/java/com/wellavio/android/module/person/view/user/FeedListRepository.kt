/*
 * Forwards to FeedListManager without changing anything: a cached read by list key, a network page
 * load that passes the refresh flag and caller hash, and clearing the time map for a key.
 */
package com.wellavio.android.module.person.view.user

import com.wellavio.android.life.basefeed.data.FeedListManager
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.ModelResult

object FeedListRepository {

    fun getCachedList(listKey: String): ModelResult<List<FeedData>> {
        return FeedListManager.loadData(listKey)
    }

    fun loadFeedPage(baseUrl: String, listKey: String, isPullToRefresh: Boolean, callerHashCode: Int): ModelResult<List<FeedData>> {
        return FeedListManager.loadFromNet(baseUrl, listKey, isPullToRefresh, callerHashCode)
    }

    fun clearList(listKey: String) {
        FeedListManager.clearTimeMap(listKey)
    }
}
