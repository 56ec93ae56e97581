/*
 * Fetches extensive-goods information for one goods type and a list of ids, and wraps the first
 * returned item in a ModelResult. When NetworkUtils.b(context) is false, it returns a
 * network-error result before any request is made. Otherwise it builds the query, reads and logs
 * the body, then parses the JSON envelope. Parse errors are not caught here and reach the caller.
 */
package com.mitanex.android.extengoods.service

import android.app.Activity
import b.a.a_2
import com.bytedance.frameworks.baselib.network.http.util.g
import com.wellavio.android.common.utils.ErrorLogger
import com.wellavio.android.model.ModelResult
import com.ss.android.socialbase.basenetwork.c_2
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils
import org.json.JSONObject

object GoodsInfoService {
    @Throws(Exception::class)
    fun fetchGoodsInfo(context: Activity, goodsType: Int, goodIds: List<String>) : ModelResult<JSONObject> {
        if (!NetworkUtils.b(context)) {
            return ErrorLogger.INSTANCE.networkErrorResult()
        }
        val urlBuilder = g("http://api.example/life/client/goods/information/")
        urlBuilder.a("goods_type", goodsType)
        // Ids are comma-joined, so ["12", "34"] sends goods_ids=12,34 and an empty list sends an
        // empty value.
        urlBuilder.a("goods_ids", goodIds.joinToString(","))
        val response = urlBuilder.a()

        val result = c_2.a(response).b(50 * 1024).p()
        // an empty body is treated as no body
        val body = if (result != null && result.isNotEmpty()) result else null
        a_2.a("ExtenGoodRepoService").b(body)
        val jsonObject = JSONObject(body)
        // The opt getters never throw on missing keys: they yield 0 or an empty string, so a
        // partial envelope still builds a result.
        val status_code = jsonObject.optInt("status_code")
        val status_message = jsonObject.optString("status_message")
        val type = jsonObject.optInt("type")
        val schema = jsonObject.optString("schema")
        val title = jsonObject.optString("title")
        val data = jsonObject.optJSONObject("data")
        val items = data.optJSONArray("extensive_goods_items")
        return ModelResult(
            true,
            status_code,
            status_message,
            items.getJSONObject(0),
            null,
            type,
            schema,
            title
        )
    }

}
