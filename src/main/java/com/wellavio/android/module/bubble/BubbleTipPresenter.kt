/*
 * Runs two background tasks through TaskManager and hands their results to the attached listener
 * on the main thread. initFirstOpen clears the first-open flag and loads the channel JSON, and
 * requestBubbleTip fetches a bubble tip for a given time. Each submitTracked call passes a type
 * value, and handleMessage matches msg.what against those same values to route the message.
 * Channel strings are parsed with a fallback to the default channel list, and tip results are
 * forwarded only on success. Call attach before requesting; after detach, late results are still
 * handled but reach no listener.
 */
package com.wellavio.android.module.bubble

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.bytedance.common.utility.NetworkUtils
import com.bytedance.frameworks.baselib.network.http.util.g
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.wellavio.android.auto.SettingService_Proxy
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.settings.SettingsKeys
import com.wellavio.android.common.utils.task.TaskManager
import com.wellavio.android.common.utils.ChannelListConfig
import com.wellavio.android.common.utils.ErrorLogger
import com.wellavio.android.model.BubbleTipResponse
import com.wellavio.android.model.ChannelListResponse
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.ResponseWrapper
import com.ss.android.socialbase.basenetwork.c_2
import org.json.JSONException
import java.util.concurrent.Callable

class BubbleTipPresenter internal constructor() : Handler.Callback {
    private var listener: ModuleCallbacks.ResponseListener? = null
    /**
     * Bound to the main looper with this class as callback, so handleMessage and every listener
     * call run on the main thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper(), this)
    fun attach(view: ModuleCallbacks.ResponseListener) {
        this.listener = view
    }

    /**
     * Clearing the listener makes the null-safe listener calls in handleMessage drop results that
     * arrive later.
     */
    fun detach() {
        listener = null
        SettingService_Proxy.INSTANCE.trySaveSetting(AppContext.getContext())
    }

    /**
     * 异步读取频道列表，同时重置首次启动标识。
     */
    fun initFirstOpen() {
        // The multi type doubles as the message key that handleMessage uses to recognise the
        // channel string.
        TaskManager.getInstance().submitTracked(null, handler, FirstOpenCallable, ListConstants.getMultiType())
    }

    fun requestBubbleTip(previousTime: Long) {
        TaskManager.getInstance().submitTracked(
            null,
            handler,
            Callable<ModelResult<BubbleTipResponse>> { fetchBubbleTip(previousTime) },
            ListConstants.getGridType()
        )
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg?.what) {
            ListConstants.getMultiType() -> {
                // A failed task posts its exception instead of the string.
                val chanelsStr = msg.obj as? String ?: return true
                val channelListResponse = parseChannels(chanelsStr)
                listener?.onChannelList(channelListResponse)
                return true
            }
            ListConstants.getGridType() -> {
                // A message whose obj is not a ModelResult is reported as not handled.
                val result =
                    msg.obj as? ModelResult<*> ?: return false
                // Failed results, or data of another type, are dropped without notifying the
                // listener.
                if (result.isSuccess) {
                    val data = result.data
                    if (data is BubbleTipResponse) {
                        listener?.onBubbleTip(data)
                    }
                }
            }
            else -> {
            }
        }
        return false
    }

    @Throws(JSONException::class)
    private fun parseChannels(str: String): ChannelListResponse {
        var str = str
        // The check is a plain substring test. For example, [{…}] becomes
        // {"channels":[{…}],"default_channel": 1}, but any payload that contains the word channels
        // anywhere is passed through unchanged.
        if (!str.contains("channels")) { // 兼容只有频道数组的数据格式。
            str = "{\"channels\":$str,\"default_channel\": 1}"
        }
        var result = try {
            Gson().fromJson(str, ChannelListResponse::class.java)
        } catch (e: JsonParseException) {
            ChannelListConfig.instance.getDefaultChannelList()!!
        }
        // Covers a null result from Gson (for example on empty input) and JSON that has no
        // channels field.
        if (result == null || result.channels == null) {
            result = ChannelListConfig.instance.getDefaultChannelList()
        }
        return result
    }

    private object FirstOpenCallable :
        Callable<String> {
        override fun call(): String? {
            return consumeFirstOpenFlag()
        }

        /**
         * Writes false only when the flag was true, so later launches read it as not first. The
         * channel JSON is returned either way.
         */
        private fun consumeFirstOpenFlag(): String? {
            val result =
                SettingService_Proxy.INSTANCE.getValue(SettingsKeys.firstOpenApp, SettingsKeys.DEFAULT_FIRST_OPEN_APP)
            val isFirstOpenApp = result as Boolean
            if (isFirstOpenApp) {
                //重置首次启动标识
                SettingService_Proxy.INSTANCE.setValue(SettingsKeys.firstOpenApp, false)
            }
            return ChannelListConfig.instance.loadChannelJson()
        }
    }

    private fun fetchBubbleTip(previousTime: Long): ModelResult<BubbleTipResponse> {
        // When NetworkUtils.c returns false, the task ends at once with the network error result.
        if (!NetworkUtils.c(AppContext.getContext())) {
            return ErrorLogger.INSTANCE.networkErrorResult()
        }
        val url = g("https://api.example/life/client/app/bubble_tip")
        url.a("previous_time", previousTime)
        val reqUrl = url.toString()
        val responseBody = c_2.a(reqUrl).p()
        // A null body and a body that Gson parses to null both end in the same network error
        // result at the end of this method.
        if (responseBody != null) {
            val responseString: String = responseBody
            val response = Gson()
                .fromJson<ResponseWrapper<BubbleTipResponse>>(
                    responseString,
                    object :
                        TypeToken<ResponseWrapper<BubbleTipResponse>>() {}.type
                )
            if (response != null) {
                // isSuccess is true only for status_code 0. For example, status_code 1 still
                // carries its code and message, but handleMessage drops it.
                return ModelResult<BubbleTipResponse>(
                    response.status_code == 0,
                    response.status_code,
                    response.status_message,
                    response.data
                )
            }
        }
        return ErrorLogger.INSTANCE.networkErrorResult()
    }
}
