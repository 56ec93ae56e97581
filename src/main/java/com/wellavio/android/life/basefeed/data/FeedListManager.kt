/*
 * Keeps per-list feed data in memory, backs the newest refreshed batch with a database table and
 * each list's time window with SharedPrefHelper, and builds paged network requests from that
 * window. A list is identified by its listKey string, and listCache, timeRange, cachedKeys and
 * lockMap are all keyed by it and shared by every caller of the singleton. loadData serves the
 * first screen from memory and then from the database. loadFromNet then strips duplicates, merges
 * the new cells at the front or back, widens the window and, on refresh, persists.
 * notifyItemChanged and onAccountChanged change or clear cached cells in place under each list's
 * lock, mirror the change to the database, and post EventBus events so pages redraw.
 */
package com.wellavio.android.life.basefeed.data

import android.util.SparseArray
import b.a.a_2
import com.bytedance.common.utility.b.e
import com.bytedance.frameworks.baselib.network.http.util.g
import com.bytedance.ies.utility.SharedPrefHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.auto.SettingService_Proxy
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.monitor.EventTracker
import com.wellavio.android.common.utils.ListCacheKeys
import com.wellavio.android.life.basefeed.util.FeedUtils
import com.wellavio.android.model.ClientItem
import com.wellavio.android.model.Comment
import com.wellavio.android.model.CommunityCell
import com.wellavio.android.model.ExtensiveGoodsItem
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.LiteUser
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.ResponseWrapper
import com.wellavio.android.model.StreamResponse
import com.wellavio.android.model.database.FeedDatabase
import com.wellavio.android.model.database.DBFeedData
import com.wellavio.android.model.event.AccountChangeEvent
import com.wellavio.android.model.event.FeedItemChangedEvent
import com.wellavio.android.model.event.FeedListClearedEvent
import com.wellavio.android.model.event.FeedListReloadEvent
import com.ss.android.socialbase.basenetwork.c_2
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.Collections
import java.util.HashSet
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * 列表数据管理器，在请求网络之后管理当前列表中数据，包括：
 * 1、保存时间因子，请求数据
 * 2、保存数据，刷新得到的网络数据同时缓存到本地数据库
 * 3、用户登录状态变化时，清理所有列表持久化的时间戳和缓存数据
 * 4、页面内容变化时，同步更新内存数据，异步更新数据库，并全局发送FeedItemChangedEvent类型的消息通知页面更新
 */
object FeedListManager {
    /**
     * TAG is passed to a_2.a in every method here except one: loadFromNet uses the separate string
     * "FeedNet" for the line that carries the request URL.
     */
    private val TAG: String = "FeedService"

    /**
     * 已缓存数据的key（listKey + cellType + cellId），用于去重
     */
    private val cachedKeys: MutableSet<String> = Collections.synchronizedSet(HashSet(64))

    /**
     * 列表的数据，key表示listKey，用来隔离不同列表，value表示列表真正的数据，用list
     */
    private val listCache: ConcurrentHashMap<String, LinkedList<FeedData>> = ConcurrentHashMap(8)

    /**
     * 列表的时间因子，key表示listKey，value分别是最小值和最大值
     */
    private val timeRange: ConcurrentHashMap<String, Pair<Long, Long>> = ConcurrentHashMap(8)

    /**
     * 每个列表的锁对象
     */
    private val lockMap: ConcurrentHashMap<String, Lock> = ConcurrentHashMap(8)

    /**
     * Assigned once in init and shared by all lists. Rows are kept apart only by their listKey
     * column, and feedDataDao serves the reads in loadFromDB and the writes in saveToDB,
     * deleteFromDB, updateDBData and clearListCache.
     */
    private val feedDatabase: FeedDatabase

    /**
     * Runs once, on the first access to FeedListManager. Registering here is what routes
     * AccountChangeEvent to onAccountChanged. No code in this object unregisters, so the singleton
     * stays subscribed for as long as it exists.
     */
    init {
        // The database is built before registration, so an account event delivered right after
        // registering already finds feedDatabase set when clearListCache starts its row deletion.
        feedDatabase = FeedDatabase.initFeedDatabase(AppContext.getAppContext())
        EventBus.getDefault().register(this)
    }

    /**
     * 加载首次数据，首次加载调用loadData默认给当前列表加载已经留存的数据。
     */
    fun loadData(listKey: String): ModelResult<List<FeedData>> {
        a_2.a(TAG).c("loadData listKey:" + listKey)
        // Only index 1 is filled for results that come from memory or the database. The other
        // indices (0, 2, 3, 4, 7) are filled by loadFromNet alone, so a caller reading them from a
        // loadData result finds nothing.
        val extraData = SparseArray<Any>()
        // 数据来源标记：0为本地，1为网络
        extraData.put(1, 0)

        // 先尝试从内存中读取
        val cacheList = loadFromCache(listKey).takeIf(List<FeedData>::isNotEmpty)
        // takeIf turns an empty memory list into null. A list that exists but was emptied by
        // clearListCache therefore still falls through to the database. Every branch reports
        // success with code 0, so an empty result is never an error here.
        if (cacheList != null) {
            return ModelResult<List<FeedData>>(true, 0, "", cacheList, extraData)
        }
        // 如果内存中读不到，再尝试从db读取
        val dbList = loadFromDB(listKey).takeIf(List<FeedData>::isNotEmpty)
        // loadFromDB also refills listCache and timeRange, so the next loadData call for the same
        // key is served from memory. When both sources are empty the result carries no cells, and
        // the time window is left as it was.
        return if (dbList != null) {
            ModelResult<List<FeedData>>(true, 0, "", dbList, extraData)
        } else ModelResult<List<FeedData>>(true, 0, "", emptyList(), extraData)
    }

    /**
     * 从Cache中读取信息，并返回拷贝后的内容
     */
    fun loadFromCache(listKey: String): List<FeedData> {
        // A missing key and a cleared list both give an empty result, because clearListCache
        // empties the LinkedList but leaves it in the map.
        val cacheList = listCache[listKey]
        return if (cacheList != null) {
            a_2.a(TAG).c("loadFromCache listKey:" + listKey + " got " + cacheList.size + " items")
            // ArrayList copies the element references, so the caller can reorder or trim its list
            // without touching the cache. The FeedData objects are still shared, though: in-place
            // edits made later by notifyItemChanged show up in lists handed out earlier.
            ArrayList(cacheList)
        } else {
            emptyList()
        }
    }

    /**
     * 从数据库中读取信息
     */
    private fun loadFromDB(listKey: String): List<FeedData> {
        // A null DAO result and an empty one both become null here. Each row is turned back into a
        // FeedData by toFeedData, in the order the DAO returned the rows.
        var list: List<FeedData>? =
            feedDatabase.feedDataDao().getFeedDataByListKey(listKey)?.takeIf { it.isNotEmpty() }
                ?.map { it.toFeedData() }
        if (list != null) {
            a_2.a(TAG).c("loadFromDB listKey:" + listKey + " got " + list.size + " items")
            // The rows go into memory as newer data, prepended in their own order, with persist
            // false so saveToDB does not write back what was just read. loadData only reaches this
            // path when memory held nothing, so the cache ends up equal to the database contents.
            addToCache(listKey, list, true, false)

            // 从sp读取持久化的时间戳
            val timestamp = getTimestampFromSP(listKey)
            // getTimestampFromSP returns (max, min), which matches updateTimeMap's (customMax,
            // customMin) parameter order. With no existing range, a stored max of 2000 and min of
            // 1000 give timeRange Pair(1000, 2000), and buildNetUrl then sends min_time 1000 and
            // max_time 2000. When a range already exists, only a larger non-zero max replaces the
            // old max.
            updateTimeMap(listKey, timestamp.first, timestamp.second, true)
        }
        // A missing or empty table for listKey gives a fresh empty list and leaves both listCache
        // and timeRange untouched.
        if (list == null) {
            list = ArrayList()
        }
        return list
    }

    /**
     * 把时间戳存放到sp中
     */
    private fun persistTimeStamp(listKey: String, maxTime: Long, minTime: Long) {
        // Called only from loadFromNet on a refresh, after any clear_old clearing. The key names,
        // "maxtime_" or "mintime_" followed by listKey, must match getTimestampFromSP and
        // removeTimestampFromSP. Exceptions are caught, so a preference failure never interrupts
        // the network result.
        try {
            SharedPrefHelper.a(AppContext.getContext()).b("maxtime_$listKey", maxTime)
            SharedPrefHelper.a(AppContext.getContext()).b("mintime_$listKey", minTime)
            a_2.a(TAG)
                .c("persistTimeStamp listKey: $listKey, maxTime: $maxTime, minTime: $minTime")
        } catch (e: Exception) {
            a_2.a(TAG).a(e)
        }
    }

    /**
     * 从sp中获取时间戳
     */
    private fun getTimestampFromSP(listKey: String): Pair<Long, Long> {
        try {
            // A missing key reads as 0L. The returned pair is ordered (max, min), the opposite of
            // the (min, max) order that timeRange holds.
            val maxTime = SharedPrefHelper.a(AppContext.getContext()).a("maxtime_$listKey", 0L)
            val minTime = SharedPrefHelper.a(AppContext.getContext()).a("mintime_$listKey", 0L)
            a_2.a(TAG)
                .c("getTimestampFromSP listKey: $listKey, maxTime: $maxTime, minTime: $minTime")
            return Pair(maxTime, minTime)
        } catch (e: Exception) {
            a_2.a(TAG).a(e)
        }
        // Reached only when a read threw. The pair (0, 0) then goes to updateTimeMap; with no
        // existing range it becomes Pair(0, 0), and buildNetUrl sends zero for both times, the
        // same as when there is no range at all.
        return Pair(0L, 0L)
    }

    /**
     * 从sp中清除时间戳
     */
    private fun removeTimestampFromSP(listKey: String) {
        a_2.a(TAG).c("removeTimestampFromSP listKey: $listKey")
        try {
            // Uses the same two key names as persistTimeStamp. Both calls share one try, so an
            // exception on the max key skips the min key.
            SharedPrefHelper.a(AppContext.getContext()).a("maxtime_$listKey").a()
            SharedPrefHelper.a(AppContext.getContext()).a("mintime_$listKey").a()
        } catch (e: Exception) {
            a_2.a(TAG).a(e)
        }
    }

    /**
     * 存放到本地数据库中
     */
    private fun saveToDB(listKey: String, feedList: List<FeedData>) {
        // An empty list returns without touching the table, so the previous batch survives. A
        // non-empty list replaces every row stored under listKey.
        try {
            if (feedList.isNotEmpty()) {
                val saveData: MutableList<DBFeedData> = ArrayList()
                for (feedData in feedList) {
                    // Each row keeps listKey, cell_type, cell_id and display_time as separate
                    // values, plus the whole FeedData serialized to JSON by Gson. loadFromDB
                    // restores the object from that row through toFeedData.
                    val itemData = DBFeedData(
                        listKey, feedData.cell_type, feedData.cell_id, feedData.display_time,
                        Gson().toJson(feedData)
                    )
                    saveData.add(itemData)
                }
                a_2.a(TAG).c("save " + saveData.size + " items to DB, listKey:" + listKey)
                // Delete then insert leaves the table holding exactly this batch, not the whole
                // memory list. For example, after a refresh that adds 6 cells to 20 cached ones,
                // memory holds 26 cells while the table holds only those 6. Both calls share one
                // try, so an insert that throws after the delete leaves the list with no rows at
                // all.
                feedDatabase.feedDataDao().deleteFeedDataByListKey(listKey)
                feedDatabase.feedDataDao().insertFeed(*saveData.toTypedArray())
            }
        } catch (e: Exception) {
            a_2.a(TAG).a(e)
        }
    }

    /**
     * 从数据库中删除某条单数据
     */
    private fun deleteFromDB(listKey: String, cellType: Long, cellId: Long) {
        // Removes the single row identified by listKey, cellType and cellId, and catches any
        // exception. It is started from removeFromCache and from the removal actions 7 and 13 of
        // notifyItemChanged.
        try {
            a_2.a(TAG)
                .c("deleteFromDB listKey:$listKey, cellType:$cellType, cellId:$cellId")
            feedDatabase.feedDataDao().deleteSingleFeedData(listKey, cellType, cellId)
        } catch (e: Exception) {
            a_2.a(TAG).a(e)
        }
    }

    /**
     * 修改数据库中的一条Feed的数据
     */
    private fun updateDBData(listKey: String, data: FeedData) {
        try {
            a_2.a(TAG)
                .c("updateDBData listKey:" + listKey + ", cellType:" + data.cell_type + ", cellId:" + data.cell_id)
            // The row is built from the FeedData as it stands when this runs, after
            // notifyItemChanged has already changed it in place, so the row mirrors the change.
            val saveData = DBFeedData.fromFeedData(listKey, data)
            feedDatabase.feedDataDao().updateFeedData(saveData)
        } catch (e: Exception) {
            a_2.a(TAG).a(e)
        }
    }

    /**
     * 简易的访问网络，返回结果
     */
    fun loadFromNet(
        baseUrl: String, listKey: String,
        isRefresh: Boolean, refreshPosition: Int,
    ): ModelResult<List<FeedData>> {
        // The caller receives index 1 = source (always 1 here), 0 = has_more, 2 =
        // favorite_sku_count, 3 = favorite_poi_count, 4 = action_list and 7 = message. Indices 0,
        // 2, 3, 4 and 7 are filled only when the response carried a data body.
        val extra = SparseArray<Any>()
        // 数据来源标记：0为本地，1为网络
        extra.put(1, 1)
        // When NetworkUtils.b returns false, the call fails with code -2 and a fixed message
        // before any URL is built or any cache is touched. This early result carries no extra
        // array at all.
        if (!NetworkUtils.b(AppContext.getContext())) {
            return ModelResult<List<FeedData>>(
                false, -2, "\u7f51\u7edc\u6709\u70b9\u95ee\u9898\uff0c\u8bf7\u68c0\u67e5\u4e00\u4e0b\u4f60\u7684\u7f51\u7edc\u8bbe\u7f6e", emptyList()
            )
        }
        val result: ModelResult<List<FeedData>>
        // Reads timeRange as it stands at this moment: a window restored by loadFromDB, a window
        // set by an earlier response, or none, in which case both times go out as zero.
        val url: String = buildNetUrl(baseUrl, listKey, isRefresh)
        var responseData: ResponseWrapper<out StreamResponse>?
        try {
            a_2.a("FeedNet").c("getResponse: $url")
            // The URL and the number 512000 are handed to the c_2 chain. Whatever p() returns is
            // passed to Gson as the body, except that a null or empty value becomes null below.
            val responseBytes = c_2.a(url)
                .b(512000)
                .p()
            val responseString = if (responseBytes != null && responseBytes.isNotEmpty()) {
                responseBytes
            } else {
                null
            }
            // Gson parses with ResponseWrapperType's captured generic type, so the nested
            // StreamResponse and its data list come back typed. Any Throwable from the request or
            // the parse is caught and sets responseData to null, which ends in the -4 failure.
            responseData = if (responseString != null) {
                Gson().fromJson<ResponseWrapper<out StreamResponse>>(
                    responseString, ResponseWrapperType().type
                )
            } else null
        } catch (ignore: Throwable) {
            a_2.a(TAG).a(ignore)
            responseData = null
        }
        if (responseData != null) {
            // Tracking counts the cells in responseData.data?.data, using 0 when either level is
            // null, and reports the status code under "life_feed_response". It runs before the
            // status check, so failed responses are tracked too. Its exceptions are caught so they
            // cannot change the result.
            try {
                val statusCode = responseData.status_code
                val obj = JSONObject()
                obj.put("item_count", responseData.data?.data?.size ?: 0)
                EventTracker.trackStatusEvent("life_feed_response", statusCode, obj)
                a_2.a(TAG)
                    .c(
                        "loadFromNet listKey:" + listKey + ", isRefresh:" + isRefresh +
                                ", statusCode:" + responseData.status_code + ", statusMessage:" + responseData.status_message
                    )
            } catch (e: Exception) {
                a_2.a(TAG).a(e)
            }
            // A non-zero status_code becomes the result code, together with the server's message.
            // The cache, the window and the preferences all stay untouched.
            if (responseData.status_code != 0) {
                result = ModelResult<List<FeedData>>(
                    false, responseData.status_code, responseData.status_message, emptyList(), extra
                )
                return result
            }

            val streamResponse = responseData.data
            if (streamResponse != null) {
                // clear_old clears the list before the window update and before the new cells are
                // added. clearListCache also removes the timeRange entry, so updateTimeMap below
                // starts a fresh window instead of widening the old one. postEvent is false
                // because a reload event is posted later, once the new cells are in memory.
                if (streamResponse.clear_old) {
                    // 服务端要求清空旧数据
                    clearListCache(listKey, false)
                }

                // 提取extra数据
                extra.put(0, streamResponse.has_more)
                extra.put(2, streamResponse.favorite_sku_count)
                extra.put(3, streamResponse.favorite_poi_count)
                extra.put(4, streamResponse.action_list)
                extra.put(7, streamResponse.message)
                // The side of the window that moves is chosen by the server's direction field,
                // where 1 means newer, not by isRefresh. For example, with range Pair(100, 200),
                // direction 1 and max_time 300 give Pair(100, 300), while direction 2 and min_time
                // 80 give Pair(80, 200).
                updateTimeMap(
                    listKey,
                    streamResponse.max_time,
                    streamResponse.min_time,
                    streamResponse.direction == 1
                )
                if (streamResponse.data != null) {
                    // The order matters. Stale copies of the incoming cells are removed first, so
                    // addToCache can insert the new versions without duplicates. Each removed copy
                    // also has its row deleted and triggers an action-7 FeedItemChangedEvent.
                    a_2.a(TAG).c("loadFromNet got " + streamResponse.data!!.size + " items")
                    // 先删除与新数据重复的内容
                    removeFromCache(listKey, streamResponse.data!!)
                    // 刷新时持久化时间戳
                    if (isRefresh) {
                        // Only refreshes persist the window. They write the server's max_time and
                        // min_time exactly as received, not the merged range held in timeRange.
                        persistTimeStamp(
                            listKey,
                            streamResponse.max_time,
                            streamResponse.min_time
                        )
                    }
                    // isRefresh decides two things: whether the batch goes to the front or the
                    // back, and, through persist true, whether it replaces the database rows.
                    // Load-more pages therefore stay in memory only.
                    addToCache(listKey, streamResponse.data!!, isRefresh, true)

                    // 清除旧数据后，通知页面重新加载
                    if (streamResponse.clear_old) {
                        // Posted only when clear_old was set and the body carried a data list. A
                        // clear_old response with a null data list clears the list without posting
                        // any event.
                        notifyListChange(listKey, refreshPosition)
                    }
                    // The caller receives the server's page itself, not the cache contents, so it
                    // sees only the cells of this response.
                    result = ModelResult<List<FeedData>>(
                        true,
                        0,
                        "",
                        streamResponse.data!!,
                        extra
                    )
                    return result
                }
            }
            // A success body with a null StreamResponse, or with a null data list, still counts as
            // success with an empty list. In the first case extra holds only the source flag.
            return ModelResult<List<FeedData>>(true, 0, "", emptyList(), extra)
        }

        // Reached when no wrapper was parsed: an exception was thrown, the body was null or empty,
        // or Gson returned null for the JSON.
        result = ModelResult(false, -4, "", emptyList(), extra)
        return result
    }

    /**
     * The returned String is what loadFromNet hands to the c_2 chain. The pairs given to request.a
     * are min_time and max_time from timeRange (first is the min, second the max) or 0 when the
     * list has no window, a fixed count of 6, boot_time from SettingService_Proxy.lastLaunchTime,
     * list_type as listKey with its prefix stripped by ListCacheKeys, and direction 1 on refresh
     * or 2 otherwise.
     */
    private fun buildNetUrl(baseUrl: String, listKey: String, isRefresh: Boolean): String {
        val request = g(baseUrl)
        val timeRange = timeRange[listKey]
        if (timeRange != null) {
            request.a(
                "min_time",
                timeRange.first
            )
            request.a(
                "max_time",
                timeRange.second
            )
        } else {
            request.a("min_time", 0)
            request.a("max_time", 0)
        }
        request.a("count", 6)
        val lastLaunchTime: Long =
            SettingService_Proxy.INSTANCE.lastLaunchTime
        request.a("boot_time", lastLaunchTime)
        request.a("list_type", ListCacheKeys.instance.stripFeedListPrefix(listKey))
        request.a("direction", if (isRefresh) 1 else 2)
        return request.a()
    }

    /**
     * 删除缓存中与新数据重复的项
     */
    private fun removeFromCache(
        listKey: String,
        cacheList: List<FeedData>,
    ): Unit {
        // An incoming cell counts as a duplicate only when listKey + cell_type + cell_id is in
        // cachedKeys. For example, listKey "home" with type 1 and id 42 gives "home142". The key
        // is built by plain concatenation, exactly as addToCache and clearListCache build it.
        val removalData = cacheList.filter { cachedKeys.contains(listKey + it.cell_type + it.cell_id) }
        if (removalData.isNotEmpty()) {
            // The lock is taken once per duplicate and the whole list is scanned each time, so
            // every matching copy is removed, not only the first. cachedKeys is left unchanged,
            // because addToCache adds the same keys again right after.
            listCache[listKey]?.let {
                for (itemData in removalData) {
                    val lock = getLock(listKey)
                    lock.lock()
                    try {
                        val iterator = it.iterator()
                        while (iterator.hasNext()) {
                            val data = iterator.next()
                            if (data.cell_type == itemData.cell_type
                                && data.cell_id == itemData.cell_id
                            ) {
                                // Removing through the iterator is what lets the LinkedList shrink
                                // during the loop without a ConcurrentModificationException. The
                                // removed object is still captured by the Runnable and the event
                                // that follow.
                                iterator.remove()
                                // 删除DB中的内容
                                e(
                                    Runnable {
                                        deleteFromDB(
                                            listKey,
                                            data.cell_type,
                                            data.cell_id
                                        )
                                    }, "database", false
                                )
                                    .start()
                                // 通知页面重复项被删除
                                EventBus.getDefault().post(
                                    FeedItemChangedEvent(
                                        listKey, data,
                                        7
                                    )
                                )
                            }
                        }
                    } finally {
                        lock.unlock()
                    }
                }
            }
        }
    }

    /**
     * 保存数据信息，isNewer参数表示是加载比已经时间靠前的数据
     */
    private fun addToCache(
        listKey: String,
        newData: List<FeedData>,
        isNewer: Boolean,
        persist: Boolean,
    ) {
        // An empty batch changes nothing. No list is created, so listCache keeps no entry for a
        // key whose first page was empty.
        if (newData.isEmpty()) {
            return
        }
        // An existing list is changed under that list's lock. A missing list is replaced by a new
        // LinkedList holding a copy of newData.
        listCache[listKey]
            ?.let {
                val lock = getLock(listKey)
                lock.lock()
                try {
                    if (isNewer) {
                        // Newer cells are inserted one by one at the front in reverse, which keeps
                        // their own order. For example, [A, B, C] inserted into [X, Y] adds C,
                        // then B, then A, giving [A, B, C, X, Y]. Older cells are appended in
                        // order, giving [X, Y, A, B, C].
                        for (itemData: FeedData in newData.reversed()) {
                            it.addFirst(itemData)
                        }
                    } else {
                        for (itemData in newData) {
                            it.addLast(itemData)
                        }
                    }
                } finally {
                    lock.unlock()
                }
            } ?: run {
            listCache[listKey] = LinkedList(newData)
        }
        // Every cell's key is recorded, so a later response carrying the same cell is caught by
        // removeFromCache.
        for (data in newData) {
            cachedKeys.add(listKey + data.cell_type + data.cell_id)
        }
        // Only newer batches marked persist reach saveToDB, which means refreshes from
        // loadFromNet. loadFromDB passes persist false, so rows it has just read are not written
        // again.
        if (isNewer && persist) {
            saveToDB(listKey, newData)
        }
    }

    /**
     * Each listKey gets one ReentrantLock on its first request. The lock is kept in lockMap and
     * reused on every later call, and no code here removes lockMap entries.
     */
    private fun getLock(listKey: String): Lock {
        var lock = lockMap[listKey]
        lock?.let {
            return it
        } ?: run {
            lock = ReentrantLock()
            lockMap[listKey] = lock!!
            return lock!!
        }
    }

    /**
     * 更新列表的时间因子，isNewer为true时更新最大值，否则更新最小值
     */
    private fun updateTimeMap(
        listKey: String,
        customMax: Long,
        customMin: Long,
        isNewer: Boolean,
    ) {
        // timeRange holds Pair(min, max), and 0 in either slot means that side is unknown. When
        // there is no entry yet, the pair is set straight to (customMin, customMax), zeros
        // included.
        var range = timeRange[listKey]
        range?.let {
            if (isNewer) {
                // The max moves only to a larger non-zero value, or fills an unknown 0; an unknown
                // min is filled from customMin at the same time. For example, Pair(0, 0) with
                // customMax 300 and customMin 50 becomes Pair(50, 300), while Pair(100, 200) with
                // customMax 150 stays unchanged.
                if ((it.second < customMax || it.second == 0L) && customMax != 0L) {
                    range = Pair(
                        if (it.first != 0L) it.first else customMin, customMax
                    )
                    timeRange[listKey] = range!!
                }
            } else {
                // This is the mirror rule for older data. The min moves only to a smaller non-zero
                // value, or fills an unknown 0, and an unknown max is filled from customMax. For
                // example, Pair(100, 200) with customMin 80 becomes Pair(80, 200), and customMin 0
                // leaves it as it is.
                if ((it.first > customMin || it.first == 0L) && customMin != 0L) {
                    range = Pair(
                        customMin, if (it.second != 0L) it.second else customMax
                    )
                    timeRange[listKey] = range!!
                }
            }
        } ?: run {
            timeRange[listKey] = Pair(customMin, customMax)
        }
    }

    /**
     * Drops only the in-memory window; the preference timestamps, cached cells and rows all stay.
     * Until a response sets a new window, buildNetUrl sends zero for both times.
     */
    fun clearTimeMap(listKey: String) {
        a_2.a(TAG).c("clearTimeMap listKey:$listKey")
        timeRange.remove(listKey)
    }

    /**
     * Clears in this order: the keys in cachedKeys and the cell list, under the list's lock; then
     * the window in memory and in preferences; then an optional FeedListClearedEvent; then all
     * database rows of listKey. The LinkedList stays in listCache empty, so a later addToCache
     * adds to it instead of creating a new one. postEvent defaults to true, and loadFromNet passes
     * false.
     */
    fun clearListCache(listKey: String, postEvent: Boolean = true) {
        a_2.a(TAG).c("clearListCache listKey:$listKey")
        // getLock creates a lock even for a listKey that never held data. Clearing an unknown key
        // therefore still runs every later step, including the preference and row deletion.
        var lock = getLock(listKey)
        lock.lock()
        try {
            // 清除内存中缓存的数据
            val cacheList = listCache[listKey]
            if (cacheList != null && cacheList.isNotEmpty()) {
                for (data in cacheList) {
                    // Keys are removed one at a time instead of clearing the whole set, because
                    // cachedKeys is shared by all lists.
                    cachedKeys.remove(listKey + data.cell_type + data.cell_id)
                }
            }
            listCache[listKey]?.clear()
        } finally {
            lock.unlock()
        }

        // 清除本地存储的时间因子
        timeRange.remove(listKey)

        // 清除持久化的时间因子
        removeTimestampFromSP(listKey)

        // 通知页面某个列表被清除
        if (postEvent) {
            notifyListCleared(listKey)
        }
        // 异步删除数据库中该列表的数据
        e(
            Runnable { feedDatabase.feedDataDao().deleteFeedDataByListKey(listKey) },
            "database", false
        )
            .start()
    }

    /**
     * 通过监听被动获取需要更新Feed信息的详情
     */
    fun notifyItemChanged(actionType: Int, vararg params: Any) {
        // Every action follows one pattern. It scans all cached lists, each under its own lock,
        // changes matching FeedData objects in place, starts updateDBData or deleteFromDB through
        // e for that list, and posts FeedItemChangedEvent(listKey, data, actionType), sometimes
        // with an extra array. A cell held in several lists is changed and announced once per
        // list. Unknown action codes, wrong param counts and params of the wrong type change
        // nothing.
        when (actionType) {
            // 0：点赞，1：取消点赞
            0, 1 -> {
                // Expects exactly one Long item id. Any other count or type leaves every list
                // unchanged.
                if (params.size == 1) {
                    val itemId: Long? = params[0] as? Long
                    itemId?.let {
                        var user: LiteUser?
                        a_2.a(TAG)
                            .c("notifyItemChanged actionType:$actionType itemId:$itemId")
                        for ((listKey, cacheList) in listCache) {
                            val lock = getLock(listKey)
                            lock.lock()
                            try {
                                for (data in cacheList) {
                                    // Like state lives in different places depending on the cell
                                    // type: type 1 keeps it in data.item, and type 13 in
                                    // community_cell.community_item. Cells of any other type are
                                    // skipped.
                                    when (data.cell_type.toInt()) {
                                        1 -> {
                                            val singleItem: ClientItem? = data.item
                                            singleItem?.let {
                                                if (it.item_id == itemId) {
                                                    when (actionType) {
                                                        0 -> {
                                                            // Counts change by one per call. A like turns
                                                            // like_count 10 into 11 and sets is_like true; an
                                                            // unlike subtracts one and sets it false.
                                                            data.item?.item_relation?.is_like = true
                                                            data.item?.stats?.let {
                                                                it.like_count += 1
                                                            }
                                                        }

                                                        1 -> {
                                                            data.item?.item_relation?.is_like = false
                                                            data.item?.stats?.let {
                                                                it.like_count += -1
                                                            }
                                                        }
                                                    }
                                                    // The Runnable holds the data object itself, so the
                                                    // row receives the object's state at the moment the
                                                    // Runnable runs.
                                                    e(
                                                        Runnable {
                                                            updateDBData(
                                                                listKey,
                                                                data
                                                            )
                                                        }, "database", false
                                                    ).start()
                                                    EventBus.getDefault().post(
                                                        FeedItemChangedEvent(
                                                            listKey, data,
                                                            actionType
                                                        )
                                                    )
                                                }
                                            }
                                        }

                                        13 -> {
                                            // In community cells the liked-user preview list is
                                            // rebuilt as well as the counters.
                                            val communityIntance = data.community_cell
                                            communityIntance?.let {
                                                if (it.community_item?.item_id == itemId) {
                                                    when (actionType) {
                                                        0 -> {
                                                            data.community_cell?.community_item?.item_relation?.is_like = true
                                                            data.community_cell?.community_item?.stats?.let {
                                                                it.like_count += 1
                                                            }
                                                            // On a like, when the preview list has users, a copy
                                                            // gets the current user from
                                                            // PersonService_Proxy.mySelfLite inserted first, so
                                                            // [B, C] becomes [me, B, C]; with no users the list
                                                            // becomes [me]. If mySelfLite returns null, the copy
                                                            // is stored unchanged, and an empty or null list is
                                                            // left as it was.
                                                            val likedUserList: List<LiteUser>? =
                                                                it.community_liked_user_list?.takeIf(
                                                                    List<LiteUser>::isNotEmpty
                                                                )
                                                            val newUserList: MutableList<LiteUser>
                                                            if (likedUserList != null) {
                                                                newUserList =
                                                                    likedUserList.toMutableList()
                                                                user =
                                                                    PersonService_Proxy.INSTANCHE.mySelfLite()
                                                                if (user != null) {
                                                                    newUserList.add(
                                                                        0,
                                                                        user!!
                                                                    )
                                                                }
                                                                data.community_cell?.community_liked_user_list =
                                                                    newUserList
                                                            } else {
                                                                user =
                                                                    PersonService_Proxy.INSTANCHE.mySelfLite()
                                                                if (user != null) {
                                                                    data.community_cell?.community_liked_user_list =
                                                                        listOf(user!!)
                                                                }
                                                            }
                                                        }

                                                        1 -> {
                                                            data.community_cell?.community_item?.item_relation?.is_like = false
                                                            data.community_cell?.community_item?.stats?.let {
                                                                it.like_count += -1
                                                            }
                                                            // On an unlike, every preview entry whose id equals
                                                            // getMyUserId is removed from a copy, so [me, B]
                                                            // becomes [B]. A null or empty preview list is left
                                                            // as it is.
                                                            val likedUserList: List<LiteUser>? =
                                                                it.community_liked_user_list?.takeIf(
                                                                    List<LiteUser>::isNotEmpty
                                                                )
                                                            val newUserList: MutableList<LiteUser>
                                                            if (likedUserList != null) {
                                                                newUserList =
                                                                    likedUserList.toMutableList()
                                                                val myUserId: Long =
                                                                    PersonService_Proxy.INSTANCHE.getMyUserId()
                                                                newUserList.removeAll { item -> item.id == myUserId }
                                                                data.community_cell?.community_liked_user_list =
                                                                    newUserList
                                                            }
                                                        }
                                                    }
                                                    e(
                                                        Runnable {
                                                            updateDBData(
                                                                listKey,
                                                                data
                                                            )
                                                        }, "database", false
                                                    ).start()
                                                    EventBus.getDefault().post(
                                                        FeedItemChangedEvent(
                                                            listKey, data,
                                                            actionType
                                                        )
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            } finally {
                                lock.unlock()
                            }
                        }
                    }
                }
            }

            // 2：关注用户，3：取消关注用户
            2, 3 -> {
                // Follow state is matched by user id in five cell shapes: the item author (type
                // 1), the user card (type 8), the user list (type 3), the community item author
                // (type 13) and the community collect-goods user (type 14).
                if (params.size == 1) {
                    val userId: Long? = params[0] as? Long
                    userId?.let {
                        a_2.a(TAG)
                            .c("notifyItemChanged actionType:$actionType userId:$userId")
                        for ((listKey, cacheList) in listCache) {
                            val lock = getLock(listKey)
                            lock.lock()
                            try {
                                for (data in cacheList) {
                                    when (data.cell_type.toInt()) {
                                        1 -> {
                                            val singleItem: ClientItem? = data.item
                                            singleItem?.let {
                                                val userInfo: LiteUser? = it.author
                                                if (userInfo?.id == userId) {
                                                    when (actionType) {
                                                        2 -> {
                                                            // A follow sets is_following true and adds one to
                                                            // followers_count, so 99 becomes 100. An unfollow
                                                            // sets it false and subtracts one.
                                                            data.item?.author?.is_following = true
                                                            data.item?.author?.let {
                                                                it.followers_count++
                                                            }
                                                        }

                                                        3 -> {
                                                            data.item?.author?.is_following = false
                                                            data.item?.author?.let {
                                                                it.followers_count += -1
                                                            }
                                                        }
                                                    }
                                                    e(
                                                        Runnable {
                                                            updateDBData(
                                                                listKey,
                                                                data
                                                            )
                                                        }, "database", false
                                                    ).start()
                                                    EventBus.getDefault().post(
                                                        FeedItemChangedEvent(
                                                            listKey, data,
                                                            actionType
                                                        )
                                                    )
                                                }
                                            }
                                        }

                                        8 -> {
                                            val userInfoCard =
                                                data.user_item_card
                                            userInfoCard?.let {
                                                if (it.user?.id
                                                    == userId
                                                ) {
                                                    when (actionType) {
                                                        2 -> {
                                                            data.user_item_card?.user?.is_following = true
                                                            data.user_item_card?.user?.let {
                                                                it.followers_count++
                                                            }
                                                        }

                                                        3 -> {
                                                            data.user_item_card?.user?.is_following = false
                                                            data.user_item_card?.user?.let {
                                                                it.followers_count += -1
                                                            }
                                                        }
                                                    }
                                                    e(
                                                        Runnable {
                                                            updateDBData(
                                                                listKey,
                                                                data
                                                            )
                                                        }, "database", false
                                                    ).start()
                                                    EventBus.getDefault().post(
                                                        FeedItemChangedEvent(
                                                            listKey, data,
                                                            actionType
                                                        )
                                                    )
                                                }
                                            }
                                        }

                                        3 -> {
                                            // Each user in the list is checked, so every matching
                                            // entry gets its own database update and its own
                                            // event. The event's extra index 0 carries the user
                                            // id, so a page can tell which user in the cell
                                            // changed.
                                            val userList: List<LiteUser>? =
                                                data.feed_users?.users
                                            userList?.let { list ->
                                                for (user in list) {
                                                    if (user.id == userId) {
                                                        when (actionType) {
                                                            2 -> {
                                                                user.is_following = true
                                                                user.followers_count++
                                                            }

                                                            3 -> {
                                                                user.is_following = false
                                                                user.followers_count += -1
                                                            }
                                                        }
                                                        e(
                                                            Runnable {
                                                                updateDBData(
                                                                    listKey,
                                                                    data
                                                                )
                                                            }, "database", false
                                                        ).start()
                                                        val extra =
                                                            SparseArray<Any>()
                                                        // 0：发生变化的用户id
                                                        extra.put(
                                                            0,
                                                            userId
                                                        )
                                                        EventBus.getDefault().post(
                                                            FeedItemChangedEvent(
                                                                listKey,
                                                                data,
                                                                actionType,
                                                                extra
                                                            )
                                                        )
                                                    }
                                                }
                                            }
                                        }

                                        13 -> {
                                            // communityAuthor is the same LiteUser object the cell
                                            // holds, so changes made through it land in data and
                                            // reach the row.
                                            val communityAuthor =
                                                data.community_cell?.community_item?.author
                                            communityAuthor?.let {
                                                if (it.id == userId) {
                                                    when (actionType) {
                                                        2 -> {
                                                            it.is_following = true
                                                            it.followers_count++
                                                        }

                                                        3 -> {
                                                            it.is_following = false
                                                            it.followers_count += -1
                                                        }
                                                    }
                                                    e(
                                                        Runnable {
                                                            updateDBData(
                                                                listKey,
                                                                data
                                                            )
                                                        }, "database", false
                                                    ).start()
                                                    EventBus.getDefault().post(
                                                        FeedItemChangedEvent(
                                                            listKey, data,
                                                            actionType
                                                        )
                                                    )
                                                }
                                            }
                                        }
                                        14 -> {
                                            val communityAuthor =
                                                data.community_collect_goods?.user
                                            communityAuthor?.let {
                                                if (it.id == userId) {
                                                    when (actionType) {
                                                        2 -> {
                                                            it.is_following = true
                                                            it.followers_count++
                                                        }
                                                        3 -> {
                                                            it.is_following = false
                                                            it.followers_count += -1
                                                        }
                                                    }
                                                    e(
                                                        Runnable {
                                                            updateDBData(
                                                                listKey,
                                                                data
                                                            )
                                                        }, "database", false
                                                    ).start()
                                                    EventBus.getDefault().post(
                                                        FeedItemChangedEvent(
                                                            listKey, data,
                                                            actionType
                                                        )
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }
                            } finally {
                                lock.unlock()
                            }
                        }
                    }
                }
            }

            // 4：播放，5：评论，6：删除评论，8：分享
            4, 5, 6, 8 -> if (params.size == 1) {
                // These actions look only at data.item, whatever the cell type, so a cell whose
                // item is null never matches. Play (4) and share (8) counts go up by one, and
                // comment_count goes up for 5 and down for 6.
                val itemId: Long? = params[0] as? Long
                itemId?.let {
                    a_2.a(TAG)
                        .c("notifyItemChanged actionType:$actionType itemId:$itemId")
                    for ((listKey, value) in listCache) {
                        val lock = getLock(listKey)
                        lock.lock()
                        try {
                            for (data in value) {
                                val singleItem: ClientItem? = data.item
                                singleItem?.let {
                                    if (it.item_id == itemId) {
                                        when (actionType) {
                                            4 -> {
                                                data.item?.stats?.let {
                                                    it.play_count += 1
                                                }
                                            }

                                            5 -> {
                                                data.item?.stats?.let {
                                                    it.comment_count += 1
                                                }
                                            }

                                            6 -> {
                                                data.item?.stats?.let {
                                                    it.comment_count += -1
                                                }
                                            }

                                            8 -> {
                                                data.item?.stats?.let {
                                                    it.share_count += 1
                                                }
                                            }
                                        }
                                        e(
                                            Runnable {
                                                updateDBData(
                                                    listKey,
                                                    data
                                                )
                                            }, "database", false
                                        ).start()
                                        EventBus.getDefault().post(
                                            FeedItemChangedEvent(
                                                listKey, data, actionType
                                            )
                                        )
                                    }
                                }
                            }
                        } finally {
                            lock.unlock()
                        }
                    }
                }
            }

            // 7：删除数据项，参数为itemId，或者cellType和cellId
            7 -> {
                // Takes either one Long item id or a (cellType, cellId) pair of Longs. It removes
                // matching cells from every list through the iterator, deletes each removed cell's
                // row, and posts an event carrying the removed data.
                for ((key, value) in listCache) {
                    val lock = getLock(key)
                    lock.lock()
                    try {
                        val iterator = value.iterator()
                        while (iterator.hasNext()) {
                            val data = iterator.next()
                            when (data.cell_type.toInt()) {
                                // Only plain item cells (1), community cells (13) and timeline
                                // posts (15) can be removed by action 7. For type 13 the id comes
                                // from the community item, for 15 from the posted item.
                                1, 13, 15
                                -> {
                                    val itemId: Long? = when (data.cell_type.toInt()) {
                                        13 -> data.community_cell?.community_item?.item_id
                                        15 -> data.timeline_post_item?.item?.item_id
                                        else -> data.item?.item_id
                                    }
                                    // With two params, cell_type and cell_id are compared
                                    // directly, so the pair selects one cell regardless of its
                                    // item id. Any param count other than one or two never removes
                                    // anything.
                                    var needRemove = false
                                    when (params.size) {
                                        1 -> {
                                            if (itemId == params[0] as? Long) {
                                                needRemove = true
                                            }
                                        }

                                        2 -> {
                                            if (params[0] as? Long == data.cell_type && params[1] as? Long == data.cell_id) {
                                                needRemove = true
                                            }
                                        }
                                    }
                                    if (needRemove) {
                                        // The removed cell's key stays in cachedKeys. A later
                                        // response carrying that cell again goes through
                                        // removeFromCache's scan, which finds nothing to remove,
                                        // and the cell is then added again.
                                        iterator.remove()
                                        e(
                                            Runnable {
                                                deleteFromDB(
                                                    key,
                                                    data.cell_type,
                                                    data.cell_id
                                                )
                                            }, "database", false
                                        ).start()
                                        EventBus.getDefault().post(
                                            FeedItemChangedEvent(
                                                key, data,
                                                actionType
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    } finally {
                        lock.unlock()
                    }
                }
            }

            // 10：收藏商品，11：取消收藏商品
            10, 11 -> {
                if (params.size == 1) {
                    // Goods ids are Strings, unlike the Long ids used by the other actions. Only
                    // community cells (type 13) that have a goods_list are searched.
                    val goodsId: String? = params[0] as? String
                    goodsId?.let {
                        a_2.a(TAG)
                            .c("notifyItemChanged actionType:$actionType userId:$goodsId")
                        for ((listKey, cacheList) in listCache) {
                            val lock = getLock(listKey)
                            lock.lock()
                            try {
                                for (data in cacheList) {
                                    when (data.cell_type.toInt()) {
                                        13 -> {
                                            data.community_cell?.community_item?.goods_list?.let {
                                                for (exItem in it) {
                                                    // An entry with a null type is skipped. For SKU
                                                    // goods the flag is written to goods_items, and for
                                                    // POI goods to poi_items; action 10 sets it true and
                                                    // 11 sets it false. An entry of any other non-null
                                                    // type still gets a database update and an event,
                                                    // with no field changed.
                                                    if (goodsId == exItem.item_id && exItem.type != null) {
                                                        if (exItem.type == ExtensiveGoodsItem.EXTEN_GOOD_TYPE_SKU) {
                                                            exItem.goods_items?.is_collection = 10 == actionType
                                                        } else if (exItem.type == ExtensiveGoodsItem.EXTEN_GOOD_TYPE_POI) {
                                                            exItem.poi_items?.is_collection = 10 == actionType
                                                        }
                                                        e(
                                                            Runnable {
                                                                updateDBData(
                                                                    listKey,
                                                                    data
                                                                )
                                                            }, "database", false
                                                        ).start()
                                                        // Extra index 2 carries the goods id, so the page
                                                        // knows which entry inside the cell changed.
                                                        val extra =
                                                            SparseArray<Any>()
                                                        // 2：发生变化的商品id
                                                        extra.put(
                                                            2,
                                                            goodsId
                                                        )
                                                        EventBus.getDefault().post(
                                                            FeedItemChangedEvent(
                                                                listKey,
                                                                data,
                                                                actionType,
                                                                extra
                                                            )
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } finally {
                                lock.unlock()
                            }
                        }
                    }
                }
            }

            // 13：从收藏列表中移除
            13 -> {
                // Takes a single Long item id. The id of each cell comes from FeedUtils.getItemId,
                // whatever cell shapes it handles, and a null id never matches.
                for ((key, cacheList) in listCache) {
                    // 只有收藏列表响应这个事件
                    if (!key.startsWith("collection_list_")) {
                        continue
                    }
                    val lock = getLock(key)
                    lock.lock()
                    try {
                        val iterator = cacheList.iterator()
                        while (iterator.hasNext()) {
                            val data = iterator.next()
                            // With any param count other than one, the loop still walks the whole
                            // list under the lock but removes nothing.
                            if (params.size == 1) {
                                val itemId: Long? =
                                    FeedUtils.getItemId(data)
                                if (itemId != null && itemId == params[0] as? Long) {
                                    iterator.remove()
                                    e(
                                        Runnable {
                                            deleteFromDB(
                                                key,
                                                data.cell_type,
                                                data.cell_id
                                            )
                                        }, "database", false
                                    ).start()
                                    EventBus.getDefault().post(
                                        FeedItemChangedEvent(
                                            key, data,
                                            actionType
                                        )
                                    )
                                }
                            }
                        }
                    } finally {
                        lock.unlock()
                    }
                }
            }

            // 14：关注话题
            14 -> {
                if (params.size == 1) {
                    val itemId: Long? = params[0] as? Long
                    itemId?.let {
                        a_2.a(TAG)
                            .c("notifyItemChanged actionType:$actionType itemId:$itemId")
                        for ((listKey, cacheList) in listCache) {
                            val lock = getLock(listKey)
                            lock.lock()
                            try {
                                for (data in cacheList) {
                                    // Topics are looked for only in cell type 7, inside
                                    // topic_list_card.topic_list, matched by topic id against the
                                    // Long param.
                                    when (data.cell_type) {
                                        7L -> {
                                            data.topic_list_card?.topic_list?.let {
                                                for (topicInfo in it) {
                                                    if (topicInfo.id == itemId) {
                                                        // follower_num is nullable, and a null value throws
                                                        // NullPointerException out of notifyItemChanged. The
                                                        // finally block still releases the list lock, and
                                                        // changes already made earlier in the call stay
                                                        // applied.
                                                        topicInfo.follower_num =
                                                            topicInfo.follower_num!! + 1
                                                        topicInfo.is_following = true
                                                        e(
                                                            Runnable {
                                                                updateDBData(
                                                                    listKey,
                                                                    data
                                                                )
                                                            }, "database", false
                                                        ).start()
                                                        EventBus.getDefault().post(
                                                            FeedItemChangedEvent(
                                                                listKey, data,
                                                                actionType
                                                            )
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } finally {
                                lock.unlock()
                            }
                        }
                    }
                }
            }

            // 15：取消关注话题
            15 -> {
                if (params.size == 1) {
                    val itemId: Long? = params[0] as? Long
                    itemId?.let {
                        a_2.a(TAG)
                            .c("notifyItemChanged actionType:$actionType itemId:$itemId")
                        for ((listKey, cacheList) in listCache) {
                            val lock = getLock(listKey)
                            lock.lock()
                            try {
                                for (data in cacheList) {
                                    when (data.cell_type) {
                                        7L -> {
                                            data.topic_list_card?.topic_list?.let {
                                                for (topicInfo in it) {
                                                    if (topicInfo.id == itemId) {
                                                        // This is the mirror of action 14: follower_num
                                                        // drops by one, so 5 becomes 4, and is_following
                                                        // turns false. The same rule on a null follower_num
                                                        // applies.
                                                        topicInfo.follower_num =
                                                            topicInfo.follower_num!! - 1
                                                        topicInfo.is_following = false
                                                        e(
                                                            Runnable {
                                                                updateDBData(
                                                                    listKey,
                                                                    data
                                                                )
                                                            }, "database", false
                                                        ).start()
                                                        EventBus.getDefault().post(
                                                            FeedItemChangedEvent(
                                                                listKey, data,
                                                                actionType
                                                            )
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } finally {
                                lock.unlock()
                            }
                        }
                    }
                }
            }

            // 16：发表评论
            16 -> for ((listKey, value) in listCache) {
                // The Comment is type-checked once per list. A param that is not a Comment skips
                // each list before its lock is taken. Only community cells (type 13) whose
                // community_item.item_id equals the comment's item_id are updated.
                if (params.size == 1) {
                    val publishComment: Comment = params[0] as? Comment ?: continue
                    val lock = getLock(listKey)
                    lock.lock()
                    try {
                        for (data in value) {
                            when (data.cell_type.toInt()) {
                                13 -> {
                                    a_2.a(TAG)
                                        .c("TYPE_COMMUNITY_ITEM notifyItemChanged actionType:$actionType")
                                    // This continue and the one below skip to the next cell, not
                                    // the next list, and the lock stays held until the finally
                                    // block.
                                    val cellData: CommunityCell =
                                        data.community_cell ?: continue
                                    val itemId: Long? = cellData.community_item?.item_id
                                    if (itemId != publishComment.item_id) {
                                        continue
                                    }

                                    // 如果评论列表不为空，把新评论插入到最前面
                                    var needAddData = false
                                    val commentList =
                                        cellData.community_comment_list
                                    // For example, an existing list [c1, c2] with stats present
                                    // becomes [new, c1, c2], and comment_count rises by one.
                                    // needAddData turns true only when stats exist. Otherwise, and
                                    // also when the list is null, the block below replaces the
                                    // list with [new] alone and the count does not change.
                                    commentList?.let {
                                        val newCommentList =
                                            it.toMutableList()
                                        newCommentList.add(0, publishComment)
                                        cellData.community_comment_list = newCommentList
                                        cellData.community_item?.stats?.let {
                                            it.comment_count += 1
                                            needAddData = true
                                        }
                                    }
                                    if (!needAddData) {
                                        // 如果comment list为空，则用新数据直接new一个
                                        val newCommentList =
                                            mutableListOf(publishComment)
                                        cellData.community_comment_list = newCommentList
                                    }
                                    a_2.a(TAG)
                                        .c("itemId: " + publishComment.item_id + ", text: " + publishComment.text)
                                    e(
                                        Runnable {
                                            updateDBData(
                                                listKey,
                                                data
                                            )
                                        }, "database", false
                                    ).start()
                                    // Extra index 1 carries the new Comment object itself, so a
                                    // page can show it without reloading the cell.
                                    val extra = SparseArray<Any>()
                                    // 1：新发表的评论
                                    extra.put(
                                        1,
                                        publishComment
                                    )
                                    EventBus.getDefault().post(
                                        FeedItemChangedEvent(
                                            listKey, data,
                                            actionType, extra
                                        )
                                    )
                                }
                            }
                        }
                    } finally {
                        lock.unlock()
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * 通知页面清除列表
     */
    private fun notifyListCleared(listKey: String) {
        a_2.a(TAG).c("notifyListCleared listKey:$listKey")
        // FeedListClearedEvent carries only the listKey, with no cells and no position.
        EventBus.getDefault().post(FeedListClearedEvent(listKey))
    }

    /**
     * 通知列表重新加载数据
     */
    private fun notifyListChange(listKey: String, filterPosition: Int) {
        a_2.a(TAG).c("notifyListChange listKey:$listKey")
        // FeedListReloadEvent carries the listKey, the fixed value 18, and the position that
        // loadFromNet received as refreshPosition.
        EventBus.getDefault()
            .post(
                FeedListReloadEvent(
                    listKey,
                    18, filterPosition
                )
            )
    }

    /**
     * 用户登录状态改变后需要执行的操作
     * 用户id为0且notLogin为false时，清除所有列表的缓存
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onAccountChanged(accountChangeEvent: AccountChangeEvent) {
        // EventBus delivers this on a background thread, never the main thread. It acts only when
        // userId is 0 and notLogin is exactly false; a null or true notLogin does nothing. Each
        // list is then cleared with postEvent true, so every page gets a FeedListClearedEvent, and
        // each list's rows and saved window are removed.
        try {
            a_2.a(TAG)
                .c("onAccountChanged userId:" + accountChangeEvent.userId)
            if (accountChangeEvent.userId == 0L) {
                if (accountChangeEvent.notLogin == false) {
                    // 清空所有列表的内存数据和DB数据
                    val keys = listCache.keys
                    // listCache.keys is a live view of the ConcurrentHashMap. clearListCache never
                    // removes keys, so the loop visits each known list once, and the empty lists
                    // stay in the map afterwards.
                    for (listKey in keys) {
                        // 清除后会通知页面
                        clearListCache(listKey)
                    }
                }
            }
        } catch (e: Exception) {
            // An exception escaping clearListCache ends the loop, so the lists after it are not
            // cleared.
            a_2.a(TAG).a(e)
        }
    }

    /**
     * The TypeToken subclass keeps the full generic type at runtime. Gson uses it to build
     * ResponseWrapper with a typed StreamResponse inside, rather than the untyped result that an
     * erased class would give.
     */
    private class ResponseWrapperType : TypeToken<ResponseWrapper<out StreamResponse>>() {}
}
