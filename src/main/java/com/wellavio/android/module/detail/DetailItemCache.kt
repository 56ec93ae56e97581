/*
 * Holds detail items in memory, keyed by item id, in three stores: the cdnItems map, a 100-entry
 * LruCache and the unbounded infoItems map. The singleton is created by setAppContext. Each notify
 * method walks the stores, changes matching items in place (follow flag or goods collection flag),
 * writes them back through cacheCdnItem or cacheInfoItem and posts an EventBus event so observers
 * can refresh. Items found in cdnItems are written into lruItems, not back into cdnItems, and
 * lookups prefer the LRU copy.
 */
package com.wellavio.android.module.detail

import android.content.Context
import android.util.LruCache
import b.a.a_2
import com.wellavio.android.common.utils.task.TaskResult
import com.wellavio.android.model.ClientItem
import com.wellavio.android.model.ExtensiveGoodsItem
import com.wellavio.android.model.event.DetailItemChangedEvent
import com.wellavio.android.model.event.ExtenGoodChangeEvent
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future

class DetailItemCache private constructor() {
    companion object {
        private var instance: DetailItemCache? = null

        /**
         * Set only by the first setAppContext call, and later contexts are ignored. Its only use
         * is the failure message in getItemFromCache, which is null when this is null.
         */
        private var appContext: Context? = null

        val cacheCapacity = 100

        @Synchronized
        fun setAppContext(context: Context?): DetailItemCache {
            if (instance == null) {
                appContext = context
                instance = DetailItemCache()
            }
            return instance!!
        }
    }

    private val cacheTag = "DetailItemCache"
    private val cdnItems = ConcurrentHashMap<Long, ClientItem>()
    /**
     * Capacity counts entries, so the 101st distinct id evicts the least recently used one.
     */
    private val lruItems: LruCache<Long, ClientItem> = LruCache(cacheCapacity)
    private val preCacheFutures = ArrayList<Future<*>>()
    private val infoItems = ConcurrentHashMap<Long, ClientItem>()
    private val preCacheExecutor = Executors.newFixedThreadPool(
        3,
        com.bytedance.common.utility.b.b_2("PreCacheFixedExecutor", true)
    )


    fun notifyItemChangedById(itemId: Long, actionType: Int) {
        a_2.a(cacheTag).c("notifyItemChanged itemid $itemId actionType $actionType")
        // An id not in infoItems does nothing. A found item is put back under its own id and
        // posted with the unchanged actionType.
        infoItems[itemId]?.let {
            val diffCount = if (actionType != 4) 0 else it.stats?.play_count
            cacheInfoItem(it)
            EventBus.getDefault().post(DetailItemChangedEvent(it, actionType))
        }
    }

    fun notifyAuthorFollowChanged(userId: Long, actionType: Int) {
        a_2.a(cacheTag).c("notifyItemChanged userid $userId actionType $actionType")
        // Holds the first item changed in any store, and only this item goes into the event.
        var suc: ClientItem? = null

        // actionType 2 marks the author as followed, 3 as unfollowed
        cdnItems.forEach {
            // Iterating a ConcurrentHashMap tolerates the puts made here. Matches go into
            // lruItems, so from then on getItemFromCache returns that copy ahead of the cdnItems
            // one.
            if (it.value.author?.id == userId) {
                when (actionType) {
                    2 -> {
                        it.value.author?.is_following = true
                        cacheCdnItem(it.value)
                        if (suc == null) {
                            suc = it.value
                        }
                    }
                    3 -> {
                        it.value.author?.is_following = false
                        cacheCdnItem(it.value)
                        if (suc == null) {
                            suc = it.value
                        }
                    }
                    else -> {

                    }
                }
            }
        }
        // snapshot iterates a copy, so cacheCdnItem putting into lruItems does not disturb the
        // loop; each put also makes that id most recently used.
        lruItems.snapshot().forEach {
            if (it.value.author?.id == userId) {
                when (actionType) {
                    2 -> {
                        it.value.author?.is_following = true
                        cacheCdnItem(it.value)
                        if (suc == null) {
                            suc = it.value
                        }
                    }
                    3 -> {
                        it.value.author?.is_following = false
                        cacheCdnItem(it.value)
                        if (suc == null) {
                            suc = it.value
                        }
                    }
                    else -> {

                    }
                }
            }
        }
        infoItems.forEach {
            if (it.value.author?.id == userId) {
                when (actionType) {
                    2 -> {
                        it.value.author?.is_following = true
                        cacheInfoItem(it.value)
                        if (suc == null) {
                            suc = it.value
                        }
                    }
                    3 -> {
                        it.value.author?.is_following = false
                        cacheInfoItem(it.value)
                        if (suc == null) {
                            suc = it.value
                        }
                    }
                    else -> {

                    }
                }
            }
        }
        // If no author matches, or actionType is neither 2 nor 3, suc stays null and no event is
        // posted.
        suc?.let { EventBus.getDefault().post(DetailItemChangedEvent(it, actionType)) }

    }

    fun notifyGoodsCollectionChanged(itemId: String, changeType: Int, actionType: Int) {
        a_2.a(cacheTag).c("notifyItemChanged itemId $itemId actionType $actionType")
        cdnItems.forEach { entry ->
            entry.value.goods_list?.let {
                it.forEach {
                    // Goods match when item_id contains itemId and type is set. An item with
                    // several matching goods is re-cached once per match.
                    if (it.item_id?.contains(itemId) == true && it.type != null) {
                        applyGoodsCollection(it, actionType)
                        cacheCdnItem(entry.value)
                    }
                }
            }
        }
        lruItems.snapshot().forEach { entry ->
            entry.value.goods_list?.let {
                it.forEach {
                    if (it.item_id?.contains(itemId) == true && it.type != null) {
                        applyGoodsCollection(it, actionType)
                        cacheCdnItem(entry.value)
                    }
                }
            }
        }
        infoItems.forEach { entry ->
            entry.value.goods_list?.let {
                it.forEach {
                    if (it.item_id?.contains(itemId) == true && it.type != null) {
                        applyGoodsCollection(it, actionType)
                        cacheInfoItem(entry.value)
                    }
                }

            }
        }

        // Posted even when nothing matched, with changeType passed through untouched.
        EventBus.getDefault().post(ExtenGoodChangeEvent(changeType, itemId, actionType))
    }

    // actionType 10 marks the goods as collected, 11 as no longer collected
    private fun applyGoodsCollection(goods: ExtensiveGoodsItem, actionType: Int) {
        // Any other actionType returns here without changing goods, but the caller still re-caches
        // the item.
        val newState = when (actionType) {
            10 -> true
            11 -> false
            else -> return
        }
        // Only the SKU and POI types have their collection flag set; other types stay unchanged.
        when (goods.type) {
            ExtensiveGoodsItem.EXTEN_GOOD_TYPE_SKU -> {
                goods.goods_items?.is_collection = newState
            }

            ExtensiveGoodsItem.EXTEN_GOOD_TYPE_POI -> {
                goods.poi_items?.is_collection = newState
            }
        }
    }


    fun cacheCdnItem(item: ClientItem) {
        a_2.a(cacheTag).c("cacheCdnItem itemid $item")
        // An existing entry with the same id is replaced and becomes most recently used.
        lruItems.put(item.item_id, item)
    }

    fun cacheInfoItem(info: ClientItem) {
        val itemId = info.item_id
        // No eviction here: an entry stays until the same id is cached again.
        infoItems[itemId] = info
        a_2.a(cacheTag).c("cacheInfoItem itemid $itemId")

    }


    fun getItemFromCache(itemId: Long): TaskResult<ClientItem> {
        a_2.a(cacheTag).c("getItemFromCache itemid $itemId")
        val item1 = cdnItems[itemId]
        // get also makes the id most recently used. Example: if both stores hold id 7, the LRU
        // copy is returned; if neither does, success is false and the item is null.
        val item2 = lruItems[itemId]
        if (item2 == null && item1 == null) return TaskResult(
            false,
            appContext?.getString(R.string.action_fail),
            null
        ) else return TaskResult<ClientItem>(
            true,
            "success",
            item2 ?: item1
        )
    }

    fun getInfoItemFromCache(itemId: Long): ClientItem? {
        a_2.a(cacheTag).c("getInfoItemFromCache itemid $itemId")
        return infoItems[itemId]
    }
}
