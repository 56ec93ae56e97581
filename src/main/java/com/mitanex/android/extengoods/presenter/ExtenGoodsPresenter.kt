/*
 * Base presenter for a goods detail screen; it runs work through TaskPresenter and routes results
 * by message type. Subclasses turn raw JSON into a TYPE_DETAIL task through bindDetail and fetch
 * items as TYPE_ITEMS through loadItems. handleResult stores a successful detail and notifies the
 * listener. A successful items result is fed back through bindDetail, so it reaches the listener
 * as a new detail.
 */
package com.mitanex.android.extengoods.presenter

import android.app.Activity
import android.os.Message
import logging.core.Logger2
import com.mitanex.android.extengoods.DetailLoadListener
import com.wellavio.android.common.utils.task.TaskPresenter
import com.wellavio.android.model.ModelResult
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

abstract class ExtenGoodsPresenter(protected val activity: Activity) : TaskPresenter<DetailLoadListener>() {

    companion object {
        val TYPE_DETAIL = 1
        val TYPE_ITEMS = 2
    }

    private var detail: JSONObject? = null
    private val logTag = "ExtenGoodsPresenter"

    /**
     * Null until a successful TYPE_DETAIL result arrives; each later success replaces it.
     */
    fun getDetail(): JSONObject? {
        return detail
    }

    abstract fun bindDetail(jsonObject: JSONObject)

    /**
     * Malformed JSON is logged and dropped, so no task is submitted and the listener hears
     * nothing.
     */
    fun loadFromJson(jsonStr: String) {
        try {
            bindDetail(JSONObject(jsonStr))
        } catch (e: JSONException) {
            Logger2.forTag(logTag).error("parserJsonStr() called with: jsonStr = [$jsonStr]")
        }
    }

    fun loadItem(itemId: String) {
        val items = ArrayList<String>()
        items.add(itemId)
        loadItems(items)
    }

    abstract fun loadItems(listIds: List<String>)

    override fun handleResult(message: Message?) {
        when (message!!.what) {
            TYPE_DETAIL -> {
                handleDetailResult(message)
            }
            // A failed items result, or one that is not a ModelResult, is ignored without telling
            // the listener.
            TYPE_ITEMS -> {
                if (message.obj is ModelResult<*>) {
                    val result = message.obj as ModelResult<*>
                    if (result.isSuccess) {
                        val data = result.data as JSONObject
                        bindDetail(data)
                    }
                }
            }
        }
    }

    private fun handleDetailResult(message: Message?) {
        if (message == null) return
        if (message.obj is ModelResult<*>) {
            val result = message.obj as ModelResult<*>
            if (result.isSuccess) {
                detail = result.data as JSONObject
                listener.onLoadDetailSuccess(detail, result)
            } else {
                listener.onLoadDetailFail(result.message, result)
            }
        }
    }
}
