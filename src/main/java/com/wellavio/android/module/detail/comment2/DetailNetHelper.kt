/*
 * Runs the network calls behind the item detail screen and turns their JSON replies into
 * TaskResult values. Every reply is read the same way: status_code 0 means success, status_message
 * becomes the message, and data.item is parsed with Gson into a ClientItem. A missing reply or
 * missing data falls back to the action_fail string from appContext, which stays null unless
 * setAppContext received a context. getCdnDetail asks CdnUrlSelector for a host once and reuses
 * it, and it prefers a reply stored in DetailDiskCache over the network; getDetailContent writes
 * to that same cache. Apart from postItemActionAsync, each method makes its request on the calling
 * thread.
 */
package com.wellavio.android.module.detail.comment2

import android.content.Context
import android.text.TextUtils
import com.bytedance.common.utility.Logger
import com.bytedance.frameworks.baselib.network.http.util.g
import com.google.gson.Gson
import com.wellavio.android.common.utils.task.TaskResult
import com.wellavio.android.common.utils.task.TaskManager
import com.wellavio.android.common.utils.MapUtils
import com.wellavio.android.model.ClientItem
import com.wellavio.android.model.event.CollectionActionEvent
import com.wellavio.android.module.detail.DetailDiskCache
import com.wellavio.android.module.detail.DetailItemCache
import com.wellavio.android.module.detail.R
import com.ss.android.socialbase.basenetwork.NetworkRequest
import logging.core.Logger2
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.IOException
import java.util.HashMap

class DetailNetHelper private constructor() {

    /**
     * 500 * 1024 = 512000, passed as maxLength on each request.
     */
    private val MAX_LENGTH = 500 * 1024
    private val TAG = "DetailNetHelper"
    /**
     * Volatile so a host chosen on one thread is seen by getCdnDetail on others.
     */
    @Volatile
    private var cdnHost: String? = null
    /**
     * Set after the first resolution; together with a non-null cdnHost it skips the probe on later
     * calls.
     */
    @Volatile
    private var cdnResolved = false

    companion object {
        private var instance: DetailNetHelper? = null

        private var appContext: Context? = null

        /**
         * Only the first call stores the context and creates the instance; later calls return that
         * instance and ignore their argument.
         */
        @Synchronized fun setAppContext(context: Context?): DetailNetHelper {
            if (instance == null) {
                appContext = context
                instance = DetailNetHelper()
            }
            return instance!!
        }
    }

    @Throws(IOException::class)
    fun getCdnDetail(itemId: Long): TaskResult<ClientItem> {
        val startTime = System.currentTimeMillis()

        // The first call probes hosts using this item's path and may block for up to a second; the
        // chosen host is then used for every later item.
        if (!cdnResolved || cdnHost == null) {
            val selector = CdnUrlSelector.getOrCreate(null)
            cdnHost = selector.resolveUrl("/life/client/item/cdndetail/$itemId")
            cdnResolved = true
        }
        val url = "https://$cdnHost/life/client/item/cdndetail/$itemId"
        Logger2.tag(TAG).info("getCdnDetail url$url")
        var jsonObject: JSONObject? = null
        // A cached reply that is not valid JSON is ignored and the network is tried; a valid one
        // skips the request entirely.
        DetailDiskCache.getInstance().getString(itemId.toString())?.apply {
            if (!TextUtils.isEmpty(this)) {
                try {
                    jsonObject = JSONObject(this)
                } catch (e: Exception) {
                }
            }
        }
        if (jsonObject == null) {
            jsonObject = queryDataFromServer(url)
        }
        if (jsonObject == null) {
            return TaskResult(false, appContext?.getString(R.string.action_fail), null)
        }
        // -1 stands in for a missing status_code, so only an explicit 0 counts as success.
        val result = jsonObject!!.optInt("status_code", -1)
        val resultMessage = jsonObject!!.optString("status_message")

        if (result == 0) {
            val data = jsonObject!!.optJSONObject("data") ?: return TaskResult(false, appContext?.getString(R.string.action_fail), null)
            // With no item object the text is "null", and Gson then yields a null ClientItem.
            val item = data.optJSONObject("item").toString()
            Logger.d("precache",item)
            val clientItem = Gson().fromJson<ClientItem>(item, ClientItem::class.java)
            // The item goes to the memory cache and the whole reply goes to disk under the item
            // id, so the next call for this id is answered from disk.
            DetailItemCache.setAppContext(null).cacheCdnItem(clientItem)
            DetailDiskCache.getInstance().putString(itemId.toString(), jsonObject.toString())
            return TaskResult(true, resultMessage, clientItem)
        }
        return TaskResult(false, resultMessage, null)
    }

    /**
     * POSTs item_id to the information endpoint and caches the item through cacheInfoItem; it
     * never reads or writes DetailDiskCache. Any exception, including invalid JSON, is printed and
     * ends in the generic failure.
     */
    fun getInformation(
            item_id: Long): TaskResult<ClientItem> {
        Logger2.tag(TAG).info("getInfomation itemid$item_id")

        val startTime = System.currentTimeMillis()
        var jsonObject: JSONObject? = null
        try {
            val paramMap = HashMap<String, String>()
            paramMap["item_id"] = item_id.toString()
            val url = "https://api.example/life/client/item/information"
            val queryString = NetworkRequest.create(url)
                    .maxLength(MAX_LENGTH).params(paramMap).doPost()
            Logger2.tag(TAG).info("getInfomation time${System.currentTimeMillis() - startTime}")
            jsonObject = if (!TextUtils.isEmpty(queryString)) JSONObject(queryString) else null
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (jsonObject == null) {
            return TaskResult(false, appContext?.getString(R.string.action_fail), null)
        }

        val result = jsonObject.optInt("status_code", -1)
        val resultMessage = jsonObject.optString("status_message")
        if (result == 0) {
            val data = jsonObject.optJSONObject("data") ?: return TaskResult(false, appContext?.getString(R.string.action_fail), null)
            Logger.d("load-time", (System.currentTimeMillis() - startTime).toString() + " info-start-json")
            val item = data.optJSONObject("item").toString()
            val clientItem = Gson().fromJson<ClientItem>(item, ClientItem::class.java)
            DetailItemCache.setAppContext(null).cacheInfoItem(clientItem)
            Logger.d("load-time", (System.currentTimeMillis() - startTime).toString() + " info-data-json")
            return TaskResult(true, resultMessage, clientItem)
        }

        return TaskResult(false, resultMessage, null)
    }


    //获取详情数据
    @Throws(IOException::class)
    fun getDetailContent(
            itemId: Long): TaskResult<ClientItem> {
        val url = "https://api.example/life/client/item/detail/$itemId"
        Logger2.tag(TAG).info("getDetailContent url$url")

        // Always goes to the network, then overwrites the disk entry that getCdnDetail reads
        // first, without touching DetailItemCache.
        val jsonObject = queryDataFromServer(url)
        if (jsonObject == null) {
            return TaskResult(false, appContext?.getString(R.string.action_fail), null)
        }
        val result = jsonObject.optInt("status_code", -1)
        val resultMessage = jsonObject.optString("status_message")
        if (result == 0) {
            val data = jsonObject.optJSONObject("data") ?: return TaskResult(false, appContext?.getString(R.string.action_fail), null)
            val item = data.optJSONObject("item").toString()
            val clientItem = Gson().fromJson<ClientItem>(item, ClientItem::class.java)
            DetailDiskCache.getInstance().putString(itemId.toString(), jsonObject.toString())
            return TaskResult(true, resultMessage, clientItem)
        }
        return TaskResult(false, resultMessage, null)
    }

    /**
     * Success means status_code 0, and the result never carries data. An empty reply or any
     * exception, such as invalid JSON, ends in the action_fail message.
     */
    fun deleteItem(item_id: Long): TaskResult<Any> {
        Logger2.tag(TAG).info("deleteItem itemid$item_id")
        val paramMap = HashMap<String, String>()
        paramMap["item_id"] = item_id.toString()
        try {
            val url = "https://api.example/life/client/item/delete"
            val queryString = NetworkRequest.create(url)
                    .maxLength(MAX_LENGTH).params(paramMap).doPost()
            if (TextUtils.isEmpty(queryString)) {
                return TaskResult(false, appContext?.getString(R.string.action_fail), null)
            }
            val jsonObject = JSONObject(queryString)
            val result = jsonObject.optInt("status_code", -1)
            val resultMessage = jsonObject.optString("status_message")
            return TaskResult(result == 0, resultMessage, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return TaskResult(false, appContext?.getString(R.string.action_fail), null)
    }

    fun collectItem(
            item_id: Long,
            is_collection: Boolean): TaskResult<Any> {
        Logger2.tag(TAG).info("collectionItem itemid${item_id}isCollection$is_collection")
        // A negative id is refused before any request, with error_code 4 in the extra arguments.
        if (item_id < 0) {
            return TaskResult(false, appContext?.getString(R.string.action_fail),
                    null, MapUtils.buildIntArgs("error_code", 4))
        }
        val paramMap = HashMap<String, String>()
        // The body holds biz_type 3, the id as biz_id and the flag as "true" or "false".
        paramMap["biz_type"] = 3.toString()
        paramMap["biz_id"] = item_id.toString()
        paramMap["collect"] = is_collection.toString()

        try {
            val url = "https://api.example/life/client/favorite/collect"
            val startTime = System.currentTimeMillis()
            val queryString = NetworkRequest.create(url)
                    .maxLength(MAX_LENGTH).params(paramMap).doPost()
            Logger2.tag(TAG).info("collectionItem time${System.currentTimeMillis() - startTime}")
            if (TextUtils.isEmpty(queryString)) {
                return TaskResult(false, appContext?.getString(R.string.action_fail), null)
            }
            val jsonObject = JSONObject(queryString)
            val result = jsonObject.optInt("status_code", -1)
            val resultMessage = jsonObject.optString("status_message")
            // An event is posted only on success, with code 12 when is_collection is true and 13
            // when it is false; the result data is the requested flag.
            if (result == 0 && is_collection) {
                EventBus.getDefault().post(CollectionActionEvent(item_id, 12))
            } else if (result == 0 && !is_collection) {
                EventBus.getDefault().post(CollectionActionEvent(item_id, 13))
            }
            return TaskResult(result == 0, resultMessage, is_collection)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return TaskResult(false, appContext?.getString(R.string.action_fail), null)
    }

    /**
     * GET with the shared length cap. An empty body or any exception, such as a network error or
     * invalid JSON, returns null, so callers treat all of these as one failure.
     */
    private fun queryDataFromServer(url: String): JSONObject? {
        try {
            val startTime = System.currentTimeMillis()
            val queryString = NetworkRequest.create(url).maxLength(MAX_LENGTH).doGet()
            Logger2.tag(TAG).info("queryDataFromServer time${System.currentTimeMillis() - startTime}")
            return if (!TextUtils.isEmpty(queryString)) JSONObject(queryString) else null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Runs postItemAction on TaskManager and drops its Boolean result.
     */
    fun postItemActionAsync(itemId: Long, action: Int) {
        TaskManager.getInstance().execute(Runnable { postItemAction(itemId, action) })
    }

    /**
     * Sends the URL built from baseUrl, item_id and action as a GET through queryDataFromServer;
     * it returns false when there is no reply and true only for status_code 0.
     */
    fun postItemAction(itemId: Long, action: Int): Boolean {
        val baseUrl = "https://api.example/life/client/action/report_action"
        val urlBuilder = g(baseUrl)
        urlBuilder.a("item_id", itemId)
        urlBuilder.a("action", action)
        Logger2.tag(TAG).info("postItemAction url$urlBuilder")
        val jsonObject = queryDataFromServer(urlBuilder.toString()) ?: return false
        val result = jsonObject.optInt("status_code", -1)
        return result == 0
    }
}
