/*
 * Goods presenter for point-of-interest details. bindDetail wraps the given JSON as {"payload":
 * json, "type": 8} in a successful ModelResult and submits it as TYPE_DETAIL. The stored detail is
 * therefore that wrapper, and getPoiItem reads its inner payload to build a POIItem once.
 * loadItems fetches goods info for the given ids as TYPE_ITEMS.
 */
package com.mitanex.android.extengoods.presenter

import android.app.Activity
import com.mitanex.android.extengoods.model.POIItem
import com.mitanex.android.extengoods.service.GoodsInfoService
import com.mitanex.android.extengoods.ui.ExtenGoodsActivity
import com.wellavio.android.common.utils.ErrorLogger
import com.wellavio.android.model.ModelResult
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.Callable

class POIPresenter(activity: Activity) : ExtenGoodsPresenter(activity) {

    private var poiItem: POIItem? = null

    /**
     * The item is built lazily and then cached, so later details do not change it. If detail or
     * payload is missing, or poi_items is needed and absent, the exception is swallowed, null is
     * returned and the next call tries again.
     */
    fun getPoiItem(): POIItem? {
        if (poiItem == null) {
            try {
                val detail = getDetail()!!
                val payload = detail.optJSONObject("payload")
                var itemId = payload.optString("item_id")
                val pois = payload.optJSONObject("poi_items")
                // An empty item_id falls back to poi_items.poi_id.
                if (itemId.isEmpty()) {
                    itemId = pois.optString("poi_id")
                }
                val contentMd5 = payload.optString("content_md5")
                val logPd = payload.optString("log_pb")
                // This reads type from the inner payload, not the wrapper's 8.
                val type = payload.optInt("type")
                val visible = payload.optBoolean("visible")
                poiItem = POIItem(itemId, type, pois, contentMd5, visible, logPd)
            } catch (ignored: Exception) {

            }
        }
        return poiItem
    }

    private class POIRequestTask(private val jsonObject: JSONObject) : Callable<ModelResult<*>> {
        override fun call(): ModelResult<*> {
            return buildPayload()
        }

        private fun buildPayload(): ModelResult<*> {
            try {
                val payload = JSONObject()
                payload.put("payload", jsonObject)
                payload.put("type", 8)
                return ModelResult(true, 0, "success", payload)
            } catch (e: JSONException) {
                return ErrorLogger.INSTANCE.silentErrorResult<JSONObject>()
            }
        }
    }

    override fun bindDetail(jsonObject: JSONObject) {
        val task = POIRequestTask(jsonObject)
        submitTask(task, ExtenGoodsPresenter.TYPE_DETAIL)
    }

    override fun loadItems(listIds: List<String>) {
        submitTask(object : Callable<ModelResult<*>> {
            override fun call(): ModelResult<*> {
                return GoodsInfoService.fetchGoodsInfo(activity, ExtenGoodsActivity.getValueTwo(), listIds)
            }
        }, ExtenGoodsPresenter.TYPE_ITEMS)
    }
}
