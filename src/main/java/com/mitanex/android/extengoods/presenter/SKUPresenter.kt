/*
 * Goods presenter for SKU details, built like POIPresenter. bindDetail wraps the given JSON as
 * {"payload": json, "type": 7} in a successful ModelResult and submits it as TYPE_DETAIL. The
 * stored detail is therefore that wrapper, and getSkuItem reads its inner payload to build an
 * SKUItem once. loadItems fetches goods info for the ids as TYPE_ITEMS, passing
 * ExtenGoodsActivity.getValueOne().
 */
package com.mitanex.android.extengoods.presenter

import android.app.Activity
import com.mitanex.android.extengoods.model.SKUItem
import com.mitanex.android.extengoods.service.GoodsInfoService
import com.mitanex.android.extengoods.ui.ExtenGoodsActivity
import com.wellavio.android.common.utils.ErrorLogger
import com.wellavio.android.model.ModelResult
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.Callable

class SKUPresenter(activity: Activity) : ExtenGoodsPresenter(activity) {

    private var skuItem: SKUItem? = null

    /**
     * The item is built lazily and then cached, so later details do not change it. If detail or
     * payload is missing, or goods_items is needed and absent, the exception is swallowed, null is
     * returned and the next call tries again.
     */
    fun getSkuItem(): SKUItem? {
        if (skuItem == null) {
            try {
                val detail = getDetail()!!
                val payload = detail.optJSONObject("payload")
                var itemId = payload.optString("item_id")
                val goods = payload.optJSONObject("goods_items")
                // An empty item_id falls back to goods_items.goods_id.
                if (itemId.isEmpty()) {
                    itemId = goods.optString("goods_id")
                }
                val contentMd5 = payload.optString("content_md5")
                val logPd = payload.optString("log_pb")
                // This reads type from the inner payload, not the wrapper's 7.
                val type = payload.optInt("type")
                val visible = payload.optBoolean("visible")
                skuItem = SKUItem(itemId, type, goods, contentMd5, visible, logPd)
            } catch (ignored: Exception) {

            }
        }
        return skuItem
    }

    private class SKURequestTask(private val jsonObject: JSONObject) : Callable<ModelResult<*>> {
        override fun call(): ModelResult<*> {
            return buildPayload()
        }

        private fun buildPayload(): ModelResult<*> {
            try {
                val payload = JSONObject()
                payload.put("payload", jsonObject)
                payload.put("type", 7)
                return ModelResult(true, 0, "success", payload)
            } catch (e: JSONException) {
                return ErrorLogger.INSTANCE.silentErrorResult<JSONObject>()
            }
        }
    }

    override fun bindDetail(jsonObject: JSONObject) {
        val task = SKURequestTask(jsonObject)
        submitTask(task, ExtenGoodsPresenter.TYPE_DETAIL)
    }

    override fun loadItems(listIds: List<String>) {
        submitTask(object : Callable<ModelResult<*>> {
            override fun call(): ModelResult<*> {
                return GoodsInfoService.fetchGoodsInfo(activity, ExtenGoodsActivity.getValueOne(), listIds)
            }
        }, ExtenGoodsPresenter.TYPE_ITEMS)
    }
}
