/*
 * Handles requests from msg.d whose "method" is "GET" or "POST" and answers through
 * bridge.invokeJsCallback. sendGet and sendPost each build the final URL and submit a Callable to
 * TaskManager.submitTracked with handler and 0. That Callable returns a pair of msg.b and a result
 * JSON. The result holds "code" 1 with "response" on success, or only "code" 0 after an exception.
 * handleMsg casts obj of what-0 messages to that pair and passes both parts to invokeJsCallback.
 */
package com.wellavio.android.module.web

import android.net.Uri
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import b.a.a_2
import com.bytedance.common.utility.collection.WeakHandler
import com.bytedance.ies.web.jsbridge.c
import com.bytedance.ies.web.jsbridge.g
import com.wellavio.android.common.JsBridge
import com.wellavio.android.common.utils.task.TaskManager
import com.ss.android.socialbase.basenetwork.c_2
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils
import org.json.JSONObject
import java.util.concurrent.Callable

class JsFetchMethod(private val bridge: JsBridge) : WeakHandler.a_2,
    c {
    private val handler: Handler = WeakHandler(this)
    override fun handleMsg(msg: Message) {
        // Only what 0 is handled, which is the value every submitTracked call here passes as its
        // last argument; obj is expected to be the Callable's Pair.
        if (msg.what == 0) {
            val pair = msg.obj as Pair<String, JSONObject>
            bridge.invokeJsCallback(pair.first, pair.second)
        }
    }

    override fun a(msg: g?, rawResult: JSONObject?) {
        if (msg != null) {
            a_2.a("FetchMethod").b("js-webview fetch " + msg.d)
            msg.f = false
            val eachMethod = msg.d.optString("method")
            // Matching is exact, so "get" or any other value submits nothing and no callback is
            // sent.
            if (eachMethod != null) {
                when (eachMethod) {
                    "GET" -> sendGet(msg.b, msg.d, rawResult)
                    "POST" -> sendPost(msg.b, msg.d, rawResult)
                }
            }
        }
    }

    private fun sendGet(callBack: String, data: JSONObject?, rawResult: JSONObject?) {
        var eachUrl = data?.optString("url")
        a_2.a("FetchMethod").b("js-webview$eachUrl")
        val param = data?.optJSONObject("params")
        param?.run {
            // Each value is encoded and added to the url's query, after a "?" or an "&".
            val builder = Uri.parse(eachUrl).buildUpon()
            keys()?.forEach {
                // opt(it).toString() turns numbers, booleans and nested JSON into text, so 1
                // becomes "1".
                builder.appendQueryParameter(it, opt(it).toString())
            }
            eachUrl = builder.toString()
        }
        val finalUrl = eachUrl
        if (!TextUtils.isEmpty(finalUrl)) {
            TaskManager.getInstance()
                .submitTracked(null, handler, Callable<Pair<String, JSONObject>> {
                try {
                    val ret = c_2.a(finalUrl).b(50 * 1024).p()
                    // A non-null rawResult is filled in place and returned, so the caller's object
                    // gains "response" and "code"; the catch branch below always builds a fresh
                    // object instead.
                    return@Callable if (rawResult == null) {
                        val result = JSONObject()
                        result.put("response", ret)
                        result.put("code", 1)
                        Pair(callBack, result)
                    } else {
                        rawResult.put("response", ret)
                        rawResult.put("code", 1)
                        Pair(callBack, rawResult)
                    }
                } catch (e: Exception) {
                    val result = JSONObject()
                    result.put("code", 0)
                    return@Callable Pair(callBack, result)
                }
            }, 0)
        }
    }

    /**
     * Appends params to the url exactly as sendGet does, then chooses the body format by the
     * "Content-Type" in data's "header".
     */
    private fun sendPost(callBack: String, data: JSONObject?, rawResult: JSONObject?) {
        var eachUrl = data?.optString("url")
        val json = "application/json"
        a_2.a("FetchMethod").b("js-webview$eachUrl")
        val param = data?.optJSONObject("params")
        param?.run {
            // Each value is encoded and added to the url's query, after a "?" or an "&".
            val builder = Uri.parse(eachUrl).buildUpon()
            keys()?.forEach {
                builder.appendQueryParameter(it, opt(it).toString())
            }
            eachUrl = builder.toString()
        }
        val finalUrl = eachUrl
        if (!TextUtils.isEmpty(finalUrl)) {
            val contentType = data?.optJSONObject("header")?.optString("Content-Type") ?: ""
            // The comparison is exact. "application/json" passes the "data" object's JSON text as
            // bytes, with contentType, into the c_2 chain. "application/json; charset=utf-8" or a
            // missing header falls to the map branch.
            if (!TextUtils.isEmpty(contentType) && contentType == json) {
                TaskManager.getInstance()
                    .submitTracked(null, handler, Callable<Pair<String, JSONObject>> {
                    val postData = data?.optJSONObject("data")
                    try {
                        val ret = c_2.a(finalUrl).b(50 * 1024)
                            .a(0)
                            .a(postData.toString().toByteArray())
                            .a(NetworkUtils.CompressType.NONE)
                            .b(contentType)
                            .q()
                        return@Callable if (rawResult == null) {
                            val result = JSONObject()
                            result.put("response", ret)
                            result.put("code", 1)
                            Pair(callBack, result)
                        } else {
                            rawResult.put("response", ret)
                            rawResult.put("code", 1)
                            Pair(callBack, rawResult)
                        }
                    } catch (e: Exception) {
                        val result = JSONObject()
                        result.put("code", 0)
                        return@Callable Pair(callBack, result)
                    }
                }, 0)
            } else {
                TaskManager.getInstance()
                    .submitTracked(null, handler, Callable<Pair<String, JSONObject>> {
                    val postData = HashMap<String, String>()
                    // Each field is read with optString, so {"n":1,"o":{"k":"v"}} gives n="1" and
                    // o="{"k":"v"}"; a missing "data" leaves the map empty.
                    data?.optJSONObject("data")?.run {
                        keys()?.forEach {
                            postData[it] = optString(it)
                        }
                    }
                    try {
                        // The result has the same shape as on the GET path: rawResult is reused on
                        // success, and a fresh code-0 object is built on failure.
                        val ret = c_2.a(finalUrl).b(50 * 1024)
                            .a(postData)
                            .q()
                        return@Callable if (rawResult == null) {
                            val result = JSONObject()
                            result.put("response", ret)
                            result.put("code", 1)
                            Pair(callBack, result)
                        } else {
                            rawResult.put("response", ret)
                            rawResult.put("code", 1)
                            Pair(callBack, rawResult)
                        }
                    } catch (e: Exception) {
                        val result = JSONObject()
                        result.put("code", 0)
                        return@Callable Pair(callBack, result)
                    }
                }, 0)
            }
        }
    }

    companion object
}
