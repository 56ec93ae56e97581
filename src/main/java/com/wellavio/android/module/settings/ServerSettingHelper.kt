/*
 * Keeps a JSON settings object that is first loaded from a local SharedPreferences cache and then
 * refreshed once from a remote endpoint. init must run before fetchFromServer, because the worker
 * reads appContext to write the cache back. A successful fetch replaces settings and saves it
 * under the key that init reads. It then notifies the BooleanCallback listeners with true on the
 * main thread, while any failure notifies them with false from the worker thread.
 */
package com.wellavio.android.module.settings

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import logging.core.Logger2
import com.wellavio.android.common.utils.task.TaskManager
import com.ss.android.socialbase.basenetwork.NetworkRequest
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
object ServerSettingHelper{
    private lateinit var appContext: Context
    var settings: JSONObject = JSONObject()
    private val listeners = ArrayList<BooleanCallback>()
    var settingsReady = false
    private var fetchStarted = false

    fun init(context: Context) {
        appContext = context
        // A missing or unparsable cached string makes the JSONObject constructor throw, so
        // settings falls back to an empty object.
        val settingsString = appContext.getSharedPreferences("sp_app_server_setting", Context.MODE_PRIVATE).getString("key_setting", "")
        try {
            this.settings = JSONObject(settingsString)
        } catch (e: JSONException) {
            this.settings = JSONObject()
        }
    }

    fun fetchFromServer() {
        // fetchStarted is only ever set to true, so at most one fetch runs per process, even when
        // the first one fails.
        if (fetchStarted) {
            return
        }
        fetchStarted = true
        TaskManager.getInstance().execute(Runnable {
            try {
                val response = NetworkRequest.create("https://api.settings.example/service/settings/v2/").maxLength(50 * 1024).execute()
                response?.let {
                    val json = JSONObject(response)
                    // Only status_code 0 counts as success; a missing code defaults to -1 and
                    // falls through to the false notification below.
                    if (json.optInt("status_code", -1) == 0) {
                        Logger2.withTag("ServerSettingHelper").info("get server setting is true")
                        settings = json.optJSONObject("data")
                        Handler(Looper.getMainLooper()).post(SettingsListenerNotifier)
                        val editor = appContext.getSharedPreferences("sp_app_server_setting", Context.MODE_PRIVATE).edit()
                        editor.putString("key_setting", settings.toString())
                        editor.apply()
                        settingsReady = true
                        return@Runnable
                    }
                }

            } catch (e: Exception) {
                Logger2.withTag("ServerSettingHelper").error(e)
            }
            for (listener in listeners) {
                listener.onResult(false)
            }
        })

    }

    private object SettingsListenerNotifier : Runnable {
        override fun run() {
            for (listener : BooleanCallback in listeners) {
                 listener.onResult(true)
            }
        }
    }
}
