/*
 * Handles a web bridge call that opens a schema. It reads "schema" and an optional "data" object
 * from the message and logs a video event when the host is a DetailActivity. It then sends
 * goods-detail URIs that come with data to the goods screen, along with the payload and item
 * context; any other schema goes to the schema service. The activity is held weakly, so nothing
 * happens once it is gone.
 */
package com.wellavio.android.module.detail

import android.app.Activity
import android.net.Uri
import b.a.a_2
import com.bytedance.ies.web.jsbridge.c
import com.bytedance.ies.web.jsbridge.g
import com.wellavio.android.auto.ExtenGoodService_Proxy
import com.wellavio.android.auto.SchemaService_Proxy
import com.wellavio.android.common.JsBridge
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.module.detail.view.DetailActivity
import org.json.JSONObject
import java.lang.ref.WeakReference

class OpenSchemaJsMethod(
    private val jsBridge: JsBridge,
    private val activityRef: WeakReference<Activity?>
) : c {
    private val methodName = "OpenSchemaMethod"
    override fun a(msg: g?, obj: JSONObject?) {
        msg?.let {
            // A missing schema becomes "", and that empty string is still handed to handleSchema.
            val schema = it.d.optString("schema", "")
            a_2.a("Detail OpenSchemaMethod").c("schema：" + schema.toString())
            val data = it.d.optJSONObject("data")
            activityRef.get() ?: return
            if(activityRef.get() is DetailActivity) {
                (activityRef.get() as DetailActivity).logVideo("other")
            }
            // This path runs outside the try below, so its exceptions are not caught here.
            if(data==null){
                SchemaService_Proxy.INSTANCE.handleSchema(activityRef.get(),schema,false)
                return
            }
            // optString turns missing fields into empty strings, and they are passed on that way.
            val payload = data.optString("payload")
            val itemId = data.optString("item_id")
            val authorId  = data.optString("author_id")
            val topicId = data.optString("topic_id")
            val topicName = data.optString("topic_name")
            try {
                Uri.parse(schema).let { uri ->
                    if (uri.scheme == "life1389" && uri.host == "goods_detail" && activityRef.get()!=null) {
                        val goodsId = uri.getQueryParameter("goods_id")
                        val goodsKindStr = uri.getQueryParameter("goods_type")
                        val goodsKind = goodsKindStr?.toInt() ?: 0
                        ExtenGoodService_Proxy.INSTANCE.goToExtenGoodActivityWithPayload(
                            activityRef.get(),
                            goodsKind,
                            goodsId,
                            payload,
                            LogDataCache.getLogData(activityRef.get()!!),
                            JSONObject().apply {
                                put("item_id",itemId)
                                put("author_id",authorId)
                                put("topic_id",topicId)
                                put("topic_name",topicName)
                            }
                        )
                    } else {
                        SchemaService_Proxy.INSTANCE.handleSchema(activityRef.get(),schema,false)
                    }
                }
            } catch (e: Exception) {
                // Parse and navigation failures are only logged, and the caller gets no result.
                a_2.a(methodName).d("call: uri parser error : $e")
            }
        }
    }
}
