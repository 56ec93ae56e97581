package com.wellavio.android.module.fixedlist_common

import android.content.Context
import android.util.Pair
import com.google.gson.Gson
import com.wellavio.android.common.utils.BundleUtils
import com.wellavio.android.common.utils.task.TaskExecutor
import com.wellavio.android.common.utils.task.TaskResult
import com.wellavio.android.fixedlist_common.R
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.event.FeedItemChangedEvent
import com.wellavio.android.module.fixedlist_common.model.FixedDataWrapper
import com.wellavio.android.module.fixedlist_common.model.FixedResponse
import com.ss.android.common.util.NetworkUtils
import com.ss.android.common.util.g
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.min

/**
 * Enum singleton holding per-list state keyed by listKey. init must run before refresh, loadMore
 * or loadData, since mContext is lateinit.
 */
enum class FixedListService {
    INSTANCE;

    private lateinit var mContext: Context

    /**
     * Size limit passed to NetworkUtils.a for the response.
     */
    private val MAX_LENGTH = 500 * 1024 // = 500KB
    /**
     * At most 6 cells per list are written to disk.
     */
    private val MAX_DISK_CACHE_SIZE = 6
    /**
     * Sent as "count" in every request body.
     */
    private val MAX_FETCH_COUNT = 6

    /**
     * LinkedHashMap keeps cells in arrival order while keying by cell_id, so loadData returns them
     * in order and a repeated cell_id keeps one entry.
     */
    private val mListCellsCacheMap: ConcurrentHashMap<String, LinkedHashMap<Long, FeedData>> = ConcurrentHashMap()
    private val mListCellDiskCacheMap: ConcurrentHashMap<String, ArrayList<FeedData>> = ConcurrentHashMap()
    /**
     * Keys added by loadData with useLocalCache. Only these lists are written to disk by refresh
     * and loadMore.
     */
    private val mListNeedLocalCacheSet: HashSet<String> = HashSet()
    private val mListHasMoreMap: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap()
    private val mListOffsetMap: ConcurrentHashMap<String, Long> = ConcurrentHashMap()
    private val mLockMap: ConcurrentHashMap<String, Lock> = ConcurrentHashMap()

    fun init(context: Context) {
        mContext = context
    }

    @Throws(Exception::class)
    fun refresh(listKey: String,
                urlParams: List<Pair<String, String>>,
                bodyParams: List<Pair<String, String>>): TaskResult<List<FeedData>> {
        // Error codes in the result bundle: 0 no more pages, 1 empty or unparsable response, 2
        // network check failed.
        if (!NetworkUtils.c(mContext)) {
            return TaskResult(false, mContext.getString(R.string.network_unavailable),
                    null, BundleUtils.bundleOf("error_code", 2))
        }

        val url = buildUrl(listKey, urlParams)
        val response = NetworkUtils.a(MAX_LENGTH, url, buildBody(listKey, bodyParams, true))
        if (response == null || response.isEmpty()) {
            return TaskResult(false, "", null, BundleUtils.bundleOf("error_code", 1))
        }
        val wrapper = Gson().fromJson(response, FixedDataWrapper::class.java)
        if (wrapper == null || wrapper.data == null) {
            return TaskResult(false, "", null, BundleUtils.bundleOf("error_code", 1))
        }

        val data = wrapper.data!!
        // Offset and has_more are stored before the cells are checked, so a response with null
        // data still updates paging state.
        cacheResponseExtra(listKey, data.has_more, data.offset)
        if (mListCellsCacheMap[listKey] == null) {
            mListCellsCacheMap[listKey] = LinkedHashMap()
        }
        val dataMap = mListCellsCacheMap[listKey]!!
        // A refresh replaces the whole in-memory list rather than merging.
        dataMap.clear()
        return data.data?.let { cells ->
            cells.forEach {
                dataMap[it.cell_id] = it
            }
            if (mListNeedLocalCacheSet.contains(listKey)) {
                handleSaveToDisk(listKey, cells, true)
            }
            TaskResult(true, data.message, cells, data.has_more)
        } ?: TaskResult(false, "", null,
                BundleUtils.bundleOf("error_code", 1))
    }

    @Throws(Exception::class)
    fun loadMore(listKey: String,
                 urlParams: List<Pair<String, String>>,
                 bodyParams: List<Pair<String, String>>): TaskResult<List<FeedData>> {
        // A missing entry (never refreshed or cleared) counts as no more, so loadMore fails with
        // error_code 0 until a refresh succeeds.
        if (mListHasMoreMap[listKey] != true) {
            return TaskResult(false, mContext.getString(R.string.list_has_no_more),
                    null, BundleUtils.bundleOf("error_code", 0))
        }
        if (!NetworkUtils.c(mContext)) {
            return TaskResult(false, mContext.getString(R.string.network_unavailable),
                    null, BundleUtils.bundleOf("error_code", 2))
        }
        val url = buildUrl(listKey, urlParams)
        val response = NetworkUtils.a(MAX_LENGTH, url, buildBody(listKey, bodyParams, false))
        if (response == null || response.isEmpty()) {
            return TaskResult(false, "", null, false)
        }
        val wrapper = Gson().fromJson(response, FixedDataWrapper::class.java)
        if (wrapper == null || wrapper.data == null) {
            return TaskResult(false, "", null, false)
        }
        val data = wrapper.data!!
        cacheResponseExtra(listKey, data.has_more, data.offset)

        val dataMap = mListCellsCacheMap[listKey] ?: mListCellsCacheMap.put(listKey, LinkedHashMap())!!
        return data.data?.let { cells ->
            val list = cells.filter {
                !dataMap.containsKey(it.cell_id)
            }
            list.forEach {
                dataMap[it.cell_id] = it
            }
            if (mListNeedLocalCacheSet.contains(listKey)) {
                handleSaveToDisk(listKey, list, false)
            }
            TaskResult(true, data.message, list, data.has_more)
        } ?: TaskResult(false, "", null, false)
    }

    fun loadData(listKey: String, urlParams: List<Pair<String, String>>,
                 bodyParams: List<Pair<String, String>>, useLocalCache: Boolean): TaskResult<List<FeedData>> {
        // Lookup order: memory, then disk (only with useLocalCache). Failing both gives an empty
        // success with hasMore true.
        mListCellsCacheMap[listKey]?.let {
            if (it.isNotEmpty()) {
                val list = ArrayList<FeedData>()
                it.keys.forEach { id ->
                    list.add(it[id]!!)
                }
                return TaskResult(true, "success", list, mListHasMoreMap[listKey])
            }
        }

        if (useLocalCache) {
            // Registering the key here is what makes later refresh and loadMore results persist to
            // disk.
            mListNeedLocalCacheSet.add(listKey)
            val manager = DiskCacheManager.getInstance()
            val diskdata = manager.read(mContext, listKey)
            val diskList = diskdata.data
            if (!com.bytedance.common.utility.collection.b.a(diskList) && diskList != null) {
                return diskdata
            }
        }

        return TaskResult(true, "success", ArrayList(), true)
    }

    fun clearMemory(listKey: String) {
        mListCellDiskCacheMap.remove(listKey)
        mListCellsCacheMap.remove(listKey)
        mListHasMoreMap.remove(listKey)
        mListOffsetMap.remove(listKey)
        // The key's entry in mLockMap is kept.
        mListNeedLocalCacheSet.remove(listKey)
    }

    private fun buildUrl(listKey: String, urlParams: List<Pair<String, String>>): String {
        // The key prefix chooses the endpoint. An unknown prefix returns an empty URL.
        val builder = when {
            listKey.startsWith("topic_latest_") -> {
                g("http://api.example/life/client/topic/item_list")
            }

            listKey.startsWith("topic_essence_") -> {
                g("http://api.example/life/client/topic/essence")
            }

            listKey.startsWith("exten_goods_list_") -> {
                g("http://api2.example/life/client/goods/related_items")
            }

            else -> {
                return ""
            }
        }
        if (!com.bytedance.common.utility.g.a(urlParams)) {
            urlParams.forEach {
                builder.a(it.first, it.second)
            }
        }
        return builder.toString()
    }

    private fun buildBody(listKey: String, bodyParams: List<Pair<String, String>>, refresh: Boolean): List<com.ss.android.http.legacy.a.c> {
        val body = ArrayList<com.ss.android.http.legacy.a.c>()
        for (it in bodyParams) {
            body.add(com.ss.android.http.legacy.a.c(it.first, it.second))
        }
        if (refresh) {
            // Refresh always starts at offset 0. Load more sends the offset stored from the last
            // response.
            body.add(com.ss.android.http.legacy.a.c("offset", "0"))
        } else {
            body.add(com.ss.android.http.legacy.a.c("offset", "${mListOffsetMap[listKey]}"))
        }
        body.add(com.ss.android.http.legacy.a.c("count", "$MAX_FETCH_COUNT"))
        return body
    }

    private fun cacheResponseExtra(listKey: String, hasMore: Boolean, offset: Long) {
        mListOffsetMap[listKey] = offset
        mListHasMoreMap[listKey] = hasMore
    }

    private fun handleSaveToDisk(listKey: String, cells: List<FeedData>, isRefresh: Boolean) {
        // The disk write runs on TaskExecutor, off the calling thread.
        TaskExecutor.getInstance().execute(Runnable {
            val diskCache = mListCellDiskCacheMap[listKey] ?: ArrayList<FeedData>().also {
                mListCellDiskCacheMap[listKey] = it
            }

            // Once 6 cells are saved, load more writes nothing. The disk copy only ever holds the
            // head of the list.
            if (!isRefresh && diskCache.size >= MAX_DISK_CACHE_SIZE) {
                return@Runnable
            }

            val response = FixedResponse(true, 0L,
                    0L, 0, "", diskCache)

            if (isRefresh) {
                diskCache.clear()
                // Example: a refresh with 10 cells keeps the first 6.
                val dataSize = min(cells.size, MAX_DISK_CACHE_SIZE)
                diskCache.addAll(cells.subList(0, dataSize))
                response.count = diskCache.size
            } else {
                // Example: 4 saved and 5 new gives emptySize 2, so 2 are added for a total of 6.
                val emptySize = MAX_DISK_CACHE_SIZE - diskCache.size
                val dataSize = min(emptySize, cells.size)
                diskCache.addAll(cells.subList(0, dataSize))
                response.count = diskCache.size
            }

            response.data = diskCache

            DiskCacheManager.getInstance().write(mContext, listKey, Gson().toJson(response))
        })
    }


    /**
     * Event codes: 0 like, 1 unlike, 4 played, 5 comment added, 6 comment deleted, 7 item deleted,
     * 8 shared, 2 follow, 3 unfollow. params must hold exactly one id, else the call is ignored.
     */
    fun notifyItemChanged(eventType: Int, vararg params: Long) {
        when (eventType) {
            0,
            1,
            5,
            6,
            4,
            7,
            8 -> {
                if (params.size != 1) {
                    return
                }

                val itemId = params[0]
                // Each list's lock is held while its cells change. An item present in several
                // lists is updated and posted once per list.
                mListCellsCacheMap.forEach { e ->
                    val listKey = e.key
                    val dataMap = e.value

                    val lock = getLock(listKey)
                    lock.lock()
                    try {
                        val iterator = dataMap.values.iterator()
                        while (iterator.hasNext()) {
                            val data = iterator.next()
                            if (data.item?.item_id == itemId) {
                                when (eventType) {
                                    // like
                                    0 -> {
                                        data.item?.item_relation?.set_like(true)
                                        data.item?.stats?.like_count =
                                                data.item?.stats?.like_count!! + 1L
                                    }
                                    // cancel like
                                    1 -> {
                                        data.item?.item_relation?.set_like(false)
                                        data.item?.stats?.like_count =
                                                data.item?.stats?.like_count!! - 1L
                                    }
                                    // comment added
                                    5 -> {
                                        data.item?.stats?.comment_count =
                                                data.item?.stats?.comment_count!! + 1L
                                    }
                                    // shared
                                    8 -> {
                                        data.item?.stats?.share_count =
                                                data.item?.stats?.share_count!! + 1L
                                    }
                                    // item deleted
                                    7 -> {
                                        // Removing through the iterator keeps the loop over
                                        // dataMap.values valid. The event below is still posted
                                        // with the removed cell.
                                        iterator.remove()
                                    }
                                    // played
                                    4 -> {
                                        data.item?.stats?.play_count =
                                                data.item?.stats?.play_count!! + 1L
                                    }
                                    // comment deleted
                                    6 -> {
                                        data.item?.stats?.comment_count =
                                                data.item?.stats?.comment_count!! - 1L
                                    }
                                    else -> Unit
                                }
                                EventBus.getDefault().c(FeedItemChangedEvent(listKey, data, eventType))
                            }
                        }
                    } finally {
                        lock.unlock()
                    }
                }
            }

            2,
            3 -> {
                if (params.size != 1) {
                    return
                }

                // Follow events match on the item author's id, not on the item id.
                val userId = params[0]
                mListCellsCacheMap.forEach { e ->
                    val listKey = e.key
                    val dataMap = e.value

                    val lock = getLock(listKey)
                    lock.lock()
                    try {
                        dataMap.values.forEach { data ->
                            if (data.item?.author?.id == userId) {
                                when (eventType) {
                                    // follow
                                    2 -> {
                                        data.item?.author?.set_following(true)
                                        data.item?.author?.followers_count =
                                                data.item?.author?.followers_count!! + 1
                                    }
                                    // unfollow
                                    3 -> {
                                        data.item?.author?.set_following(false)
                                        data.item?.author?.followers_count =
                                                data.item?.author?.followers_count!! - 1
                                    }
                                }
                                EventBus.getDefault().c(FeedItemChangedEvent(listKey, data, eventType))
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
     * Creates one ReentrantLock per listKey on first use and reuses it afterwards.
     */
    private fun getLock(listKey: String): Lock {
        val lock = mLockMap[listKey]
        if (lock != null) {
            return lock
        } else {
            val newLock = ReentrantLock()
            mLockMap[listKey] = newLock
            return newLock
        }
    }
}
