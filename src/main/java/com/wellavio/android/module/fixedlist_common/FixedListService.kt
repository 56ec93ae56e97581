/*
 * Keeps feed lists, each named by a listKey, as cells fetched from the server and held in memory.
 * refresh fetches from offset 0 and replaces the list; loadMore fetches from the offset of the
 * last response and appends only unseen cell ids; loadData serves the memory list, else a disk
 * copy, without a request. Each returns a ModelResult whose SparseArray extra carries has_more and
 * the data source. Disk copies are written only for keys that loadData has first marked with
 * useLocalCache. notifyItemChanged edits cached cells in place under each list's lock and posts a
 * FeedItemChangedEvent for each changed cell.
 */
package com.wellavio.android.module.fixedlist_common

import android.content.Context
import android.util.Pair
import android.util.SparseArray
import com.google.gson.Gson
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.utils.task.TaskManager
import com.wellavio.android.model.ModelResult
import com.wellavio.android.fixedlist_common.R
import com.wellavio.android.model.Comment
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.event.FeedItemChangedEvent
import com.wellavio.android.module.fixedlist_common.model.FixedDataWrapper
import com.wellavio.android.module.fixedlist_common.model.FixedResponse
import com.ss.android.common.util.NetworkUtils
import com.ss.android.common.util.g
import com.ss.android.socialbase.basenetwork.c_2
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.min

/**
 * Enum singleton holding per-list state keyed by listKey. Without init, the first refresh, loadMore
 * or loadData takes the application context.
 */
enum class FixedListService {
    INSTANCE;

    private lateinit var initContext: Context

    /** The context given to init; used first without init, the application's. */
    private val mContext: Context
        get() {
            if (!::initContext.isInitialized) {
                initContext = AppContext.getContext()
            }
            return initContext
        }

    /**
     * Passed unchanged to both request calls in post; 500 * 1024 is 512000.
     */
    private val MAX_LENGTH = 500 * 1024 // = 500KB
    /**
     * Upper bound on the cells kept in the disk copy of one list; see handleSaveToDisk.
     */
    private val MAX_DISK_CACHE_SIZE = 6
    /**
     * Sent as the count body field of every page request.
     */
    private val MAX_FETCH_COUNT = 6

    /**
     * For each list, cell_id to cell in insertion order, which is the order loadData returns; each
     * inner map is changed only under getLock(listKey).
     */
    private val mListCellsCacheMap: ConcurrentHashMap<String, LinkedHashMap<Long, FeedData>> = ConcurrentHashMap()
    /**
     * For each list, the cells last written to disk, at most MAX_DISK_CACHE_SIZE; only the task in
     * handleSaveToDisk changes it.
     */
    private val mListCellDiskCacheMap: ConcurrentHashMap<String, ArrayList<FeedData>> = ConcurrentHashMap()
    /**
     * Keys for which refresh and loadMore also write the disk copy; loadData with useLocalCache
     * adds them, clearMemory removes them.
     */
    private val mListNeedLocalCacheSet: HashSet<String> = HashSet()
    /**
     * has_more and offset of the last parsed response; cacheResponseExtra sets both together and
     * clearMemory removes both together.
     */
    private val mListHasMoreMap: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap()
    private val mListOffsetMap: ConcurrentHashMap<String, Long> = ConcurrentHashMap()
    /**
     * One lock per list key, made on first use and not removed by clearMemory.
     */
    private val mLockMap: ConcurrentHashMap<String, Lock> = ConcurrentHashMap()

    fun init(context: Context) {
        initContext = context
    }

    @Throws(Exception::class)
    @JvmOverloads
    fun refresh(listKey: String,
                urlParams: List<Pair<String, String>>,
                bodyParams: List<Pair<String, String>>,
                acquireRecentTypes: List<Int>? = null,
                jsonBody: Boolean = false,
                gzip: Boolean = false,
                typedParams: List<Pair<String, Any>>? = null): ModelResult<List<FeedData>?> {
        // Result codes: -2 network check failed, 0 no more pages, 1 empty or unparsable response.
        // acquireRecentTypes names the extra slots that get the response's recent_use_topics.
        if (!NetworkUtils.c(mContext)) {
            return ModelResult(false, -2, mContext.getString(R.string.network_unavailable),
                    null, extraOf(null))
        }

        // true makes buildBody send offset 0.
        val response = post(listKey, urlParams, bodyParams, true, jsonBody, gzip, typedParams)
        if (response == null || response.isEmpty()) {
            return ModelResult(false, 1, "", null, extraOf(null))
        }
        val wrapper = Gson().fromJson(response, FixedDataWrapper::class.java)
        if (wrapper == null || wrapper.data == null) {
            return ModelResult(false, 1, "", null, extraOf(null))
        }

        val data = wrapper.data!!
        // Stored from every parsed response, even one whose cell list is null.
        cacheResponseExtra(listKey, data.has_more, data.offset)
        // putIfAbsent keeps a single map if two refreshes race, and the lookup after it returns
        // whichever map was stored.
        if (mListCellsCacheMap[listKey] == null) {
            mListCellsCacheMap.putIfAbsent(listKey, LinkedHashMap())
        }
        val dataMap = mListCellsCacheMap[listKey]!!
        val lock = getLock(listKey)
        lock.lock()
        try {
            // Replaces the whole list; cells are keyed by cell_id, so a repeated id keeps its
            // first position and takes the later value.
            dataMap.clear()
            data.data?.forEach {
                dataMap[it.cell_id] = it
            }
        } finally {
            lock.unlock()
        }
        // The returned list is the cells as the response sent them, not the keyed map.
        return data.data?.let { cells ->
            if (mListNeedLocalCacheSet.contains(listKey)) {
                // true replaces the disk copy with the first cells of this page.
                handleSaveToDisk(listKey, cells, true)
            }
            ModelResult(true, 0, data.message, cells,
                    extraOf(data.has_more, acquireRecentTypes, data.recent_use_topics))
        } ?: ModelResult(false, 1, "", null, extraOf(null))
    }

    /**
     * Slot 0 has_more, slot 1 the source (1: network), and each slot in recentTypes the recent
     * topics of the response.
     */
    private fun extraOf(hasMore: Boolean?, recentTypes: List<Int>? = null,
                        recent: List<FeedData>? = null): SparseArray<Any> {
        // For example, extraOf(true, [3], null) gives {0: true, 1: 1, 3: empty list}; with hasMore
        // null, slot 0 is left out.
        val extra = SparseArray<Any>()
        hasMore?.let { extra.put(0, it) }
        extra.put(1, 1)
        recentTypes?.forEach { extra.put(it, recent ?: ArrayList<FeedData>()) }
        return extra
    }

    /** POSTs the list request: a form body, or with jsonBody a JSON body (gzipped with gzip). */
    private fun post(listKey: String, urlParams: List<Pair<String, String>>,
                     bodyParams: List<Pair<String, String>>, refresh: Boolean, jsonBody: Boolean,
                     gzip: Boolean, typedParams: List<Pair<String, Any>>?): String? {
        val url = buildUrl(listKey, urlParams)
        if (!jsonBody) {
            // Form path: the pairs from buildBody are sent as they are.
            return NetworkUtils.a(MAX_LENGTH, url, buildBody(listKey, bodyParams, refresh))
        }
        val json = JSONObject()
        // Body pairs go in first, so a typed param with the same name, such as offset or count,
        // replaces them, because JSONObject.put overwrites a key.
        buildBody(listKey, bodyParams, refresh).forEach { json.put(it.a(), it.b()) }
        typedParams?.forEach { json.put(it.first, it.second) }
        val request = c_2.a(url).b(MAX_LENGTH).a(json.toString().toByteArray()).b("application/json")
        if (gzip) {
            request.a("gzip" as CharSequence)
        }
        return request.q()
    }

    @Throws(Exception::class)
    @JvmOverloads
    fun loadMore(listKey: String,
                 urlParams: List<Pair<String, String>>,
                 bodyParams: List<Pair<String, String>>,
                 jsonBody: Boolean = false,
                 gzip: Boolean = false,
                 typedParams: List<Pair<String, Any>>? = null): ModelResult<List<FeedData>?> {
        // A missing entry (never refreshed or cleared) counts as no more, so loadMore fails with
        // code 0 until a refresh succeeds.
        if (mListHasMoreMap[listKey] != true) {
            return ModelResult(false, 0, mContext.getString(R.string.list_has_no_more),
                    null, extraOf(false))
        }
        // Checked after has_more, so a list with no more pages gets code 0 even when this check
        // would fail.
        if (!NetworkUtils.c(mContext)) {
            return ModelResult(false, -2, mContext.getString(R.string.network_unavailable),
                    null, extraOf(null))
        }
        // false makes buildBody send the stored offset; has_more was true above, so
        // cacheResponseExtra has stored an offset with it.
        val response = post(listKey, urlParams, bodyParams, false, jsonBody, gzip, typedParams)
        if (response == null || response.isEmpty()) {
            return ModelResult(false, 1, "", null, extraOf(null))
        }
        val wrapper = Gson().fromJson(response, FixedDataWrapper::class.java)
        if (wrapper == null || wrapper.data == null) {
            return ModelResult(false, 1, "", null, extraOf(null))
        }
        val data = wrapper.data!!
        cacheResponseExtra(listKey, data.has_more, data.offset)

        val dataMap = mListCellsCacheMap.getOrPut(listKey) { LinkedHashMap() }
        return data.data?.let { cells ->
            val lock = getLock(listKey)
            lock.lock()
            // Only cells whose cell_id is not yet held are returned and appended; held ids 1, 2, 3
            // and a page of 3, 4 give [4] and a map of 1, 2, 3, 4.
            val list = try {
                cells.filter {
                    !dataMap.containsKey(it.cell_id)
                }.onEach {
                    dataMap[it.cell_id] = it
                }
            } finally {
                lock.unlock()
            }
            // false appends to the disk copy only while it has room below MAX_DISK_CACHE_SIZE.
            if (mListNeedLocalCacheSet.contains(listKey)) {
                handleSaveToDisk(listKey, list, false)
            }
            // Recent topic slots are filled only by refresh.
            ModelResult(true, 0, data.message, list, extraOf(data.has_more))
        } ?: ModelResult(false, 1, "", null, extraOf(null))
    }

    @JvmOverloads
    fun loadData(listKey: String, urlParams: List<Pair<String, String>>,
                 bodyParams: List<Pair<String, String>>, useLocalCache: Boolean,
                 acquireRecentTypes: List<Int>? = null): ModelResult<List<FeedData>?> {
        // Memory first: a non-empty list is copied in insertion order with the stored has_more,
        // which can be null and then leaves slot 0 unset.
        mListCellsCacheMap[listKey]?.let {
            if (it.isNotEmpty()) {
                val list = ArrayList<FeedData>()
                it.keys.forEach { id ->
                    list.add(it[id]!!)
                }
                return ModelResult(true, 0, "success", list, localExtra(mListHasMoreMap[listKey], acquireRecentTypes))
            }
        }

        if (useLocalCache) {
            // The key is marked even when the disk copy turns out empty, so the next refresh or
            // loadMore writes one.
            mListNeedLocalCacheSet.add(listKey)
            val manager = ListItemCache.getInstance()
            // Reads what handleSaveToDisk serialized under this key.
            val diskdata = manager.load(mContext, listKey)
            val diskList = diskdata.data
            if (diskList != null && diskList.isNotEmpty()) {
                // A disk copy always reports has_more as true.
                return ModelResult(true, 0, "success", diskList, localExtra(true, acquireRecentTypes))
            }
        }

        // When nothing is cached, the result is still a success, with an empty list and has_more
        // true.
        return ModelResult(true, 0, "success", ArrayList(), localExtra(true, acquireRecentTypes))
    }

    /** Extras of a local load: slot 1 is 0 (local), so an empty list asks the view for the network. */
    private fun localExtra(hasMore: Boolean?, recentTypes: List<Int>?): SparseArray<Any> {
        val extra = extraOf(hasMore, recentTypes)
        extra.put(1, 0)
        return extra
    }

    fun clearMemory(listKey: String) {
        // Clears every per-key entry except the lock, and does not call ListItemCache.
        mListCellDiskCacheMap.remove(listKey)
        mListCellsCacheMap.remove(listKey)
        mListHasMoreMap.remove(listKey)
        mListOffsetMap.remove(listKey)
        mListNeedLocalCacheSet.remove(listKey)
    }

    private fun buildUrl(listKey: String, urlParams: List<Pair<String, String>>): String {
        // The first matching branch wins, so keys are tested in this order; a key that starts with
        // http is itself the URL.
        val builder = when {
            listKey.startsWith("topic_latest_") -> {
                g("http://api.example/life/client/topic/item_list")
            }

            listKey.startsWith("topic_essence_") -> {
                g("http://api.example/life/client/topic/essence")
            }

            listKey.startsWith("http") -> {
                g(listKey)
            }

            listKey.startsWith("topic_list_") -> {
                g("http://api.example/life/client/topic/channel_topics")
            }

            listKey == "key_topic_collecting_list" -> {
                g("http://api.example/life/client/topic/collecting_list")
            }

            listKey.startsWith("exten_goods_list_") -> {
                g("http://api2.example/life/client/goods/related_items")
            }

            else -> {
                // Any other key returns here, before urlParams are added.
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
        // loadMore sends the offset of the last response as text.
        if (refresh) {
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
        TaskManager.getInstance().execute(Runnable {
            val diskCache = mListCellDiskCacheMap[listKey] ?: ArrayList<FeedData>().also {
                mListCellDiskCacheMap[listKey] = it
            }

            // A page that arrives when the disk copy already holds MAX_DISK_CACHE_SIZE cells is
            // not written, but a refresh always is.
            if (!isRefresh && diskCache.size >= MAX_DISK_CACHE_SIZE) {
                return@Runnable
            }

            val response = FixedResponse(true, 0L,
                    0L, 0, "", diskCache)

            // A refresh keeps the head of the page: a page of 10 saves min(10, 6) = 6 cells.
            if (isRefresh) {
                diskCache.clear()
                val dataSize = min(cells.size, MAX_DISK_CACHE_SIZE)
                diskCache.addAll(cells.subList(0, dataSize))
                response.count = diskCache.size.toLong()
            } else {
                // Fills only the free room: with 4 held and a page of 5, emptySize is 2, so 2 are
                // added and the copy is full at 6.
                val emptySize = MAX_DISK_CACHE_SIZE - diskCache.size
                val dataSize = min(emptySize, cells.size)
                diskCache.addAll(cells.subList(0, dataSize))
                response.count = diskCache.size.toLong()
            }

            response.data = diskCache

            // The whole copy, with count equal to its size, is rewritten as JSON each time.
            ListItemCache.getInstance().save(mContext, listKey, Gson().toJson(response))
        })
    }


    fun notifyItemChanged(eventType: Int, vararg params: Long) {
        // Codes 0, 1, 4, 5, 6, 7 and 8 match cells by item id, and 2 and 3 match by author id; any
        // other code, or a call without exactly one id, changes nothing.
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
                // Every cached list is scanned, because one item can sit in several lists.
                mListCellsCacheMap.forEach { e ->
                    val listKey = e.key
                    val dataMap = e.value

                    val lock = getLock(listKey)
                    lock.lock()
                    // Held while the map is walked and changed, so refresh and loadMore on the
                    // same key wait for it.
                    try {
                        // An explicit iterator lets code 7 remove the cell during the walk.
                        val iterator = dataMap.values.iterator()
                        while (iterator.hasNext()) {
                            val data = iterator.next()
                            if (data.item?.item_id == itemId) {
                                when (eventType) {
                                    // like
                                    0 -> {
                                        data.item?.item_relation?.is_like = true
                                        // For example, a like_count of 9 becomes 10, and
                                        // cancelling the like takes it back to 9.
                                        data.item?.stats?.like_count =
                                                data.item?.stats?.like_count!! + 1L
                                    }
                                    // cancel like
                                    1 -> {
                                        data.item?.item_relation?.is_like = false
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
                                // Posted for each matching cell, including a removed one, while
                                // the list's lock is still held.
                                EventBus.getDefault().post(FeedItemChangedEvent(listKey, data, eventType))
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

                val userId = params[0]
                mListCellsCacheMap.forEach { e ->
                    val listKey = e.key
                    val dataMap = e.value

                    val lock = getLock(listKey)
                    lock.lock()
                    try {
                        // Each cell by that author in each list is updated and reported.
                        dataMap.values.forEach { data ->
                            if (data.item?.author?.id == userId) {
                                when (eventType) {
                                    // follow
                                    2 -> {
                                        data.item?.author?.is_following = true
                                        data.item?.author?.followers_count =
                                                data.item?.author?.followers_count!! + 1
                                    }
                                    // unfollow
                                    3 -> {
                                        data.item?.author?.is_following = false
                                        data.item?.author?.followers_count =
                                                data.item?.author?.followers_count!! - 1
                                    }
                                }
                                EventBus.getDefault().post(FeedItemChangedEvent(listKey, data, eventType))
                            }
                        }
                    } finally {
                        lock.unlock()
                    }
                }

            }
        }
    }

    /** An item or user id given as text (favour and follow changes): the same as the Long form. */
    fun notifyItemChanged(eventType: Int, groupId: String) {
        // Text that is not a whole number, such as "abc", is ignored, while "42" acts as 42.
        groupId.toLongOrNull()?.let { notifyItemChanged(eventType, it) }
    }

    /** A comment posted on an item: its cells count one more comment (code 5). */
    fun notifyItemChanged(eventType: Int, comment: Comment) {
        // A comment with no item_id changes nothing.
        comment.item_id?.let { notifyItemChanged(5, it) }
    }

    private fun getLock(listKey: String): Lock {
        // A hit returns at once; on a miss, putIfAbsent returns any lock another thread stored
        // first, so all callers for one key share one lock.
        val lock = mLockMap[listKey]
        if (lock != null) {
            return lock
        } else {
            val newLock = ReentrantLock()
            return mLockMap.putIfAbsent(listKey, newLock) ?: newLock
        }
    }
}
