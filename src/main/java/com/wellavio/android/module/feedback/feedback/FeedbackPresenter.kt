/*
 * Sends feedback in up to two network steps inside a Runnable handed to TaskPresenter.post. An
 * attached image is uploaded first, and the web_uri from that response is then sent along with the
 * text in the message post. Results reach the listener only through uiHandler: onSuccess when the
 * message post reports success, onFail otherwise. The activity is held for its application
 * context, which is used to read the network type.
 */
package com.wellavio.android.module.feedback.feedback

import android.app.Activity
import android.os.Build
import com.wellavio.android.auto.EnumPushManage_Proxy
import com.wellavio.android.common.utils.task.TaskPresenter
import com.ss.android.socialbase.basenetwork.NetworkRequest
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils
import org.json.JSONObject
import java.io.File
import java.util.HashMap

class FeedbackPresenter(private val activity: Activity) : TaskPresenter<FeedbackCallback>() {

    /**
     * The checks run in order: with no image the message is posted directly, a missing file fails
     * at once, and an upload whose message is not success fails. Because the message post also
     * runs inside this try, an exception from either request ends in onFail.
     */
    fun submitFeedback(content: String, contact: String?, imageUrl: String?) {
        post(Runnable {
            try {
                if (imageUrl == null) {
                    postFeedbackMessage(content, contact, null)
                    return@Runnable
                }

                val f = File(imageUrl)
                if (!f.exists()) {
                    uiHandler.post(Runnable { listener?.onFail() })
                    return@Runnable
                }

                val params = HashMap<String, String>()
                params["image"] = imageUrl
                val response = NetworkRequest.create("https://i.snssdk.com/2/data/upload_image/").setSizeLimit(20 * 1024).setFileParams(params).execute()
                var jsonObject: JSONObject? = JSONObject(response)
                if (jsonObject?.optString("message") != "success") {
                    jsonObject = null
                }
                if (jsonObject == null) {
                    uiHandler.post(Runnable { listener?.onFail() })
                    return@Runnable
                }
                val dataJsonObject = jsonObject.optJSONObject("data")
                // If the upload response has no data object, web_uri comes through as null and the
                // message is sent without an image.
                postFeedbackMessage(content, contact, dataJsonObject?.optString("web_uri"))
            } catch (e: Exception) {
                uiHandler.post(Runnable { listener?.onFail() })
                return@Runnable
            }
        })
    }

    /**
     * Builds form parameters for the message post. contact, image_uri and network_type are added
     * only when they are non-null.
     */
    private fun postFeedbackMessage(feedback: String, contact: String?, imageUrl: String?) {
        val params = HashMap<String, String>()
        params["appkey"] = "article-life/client-android"
        params.put("content", feedback)
        contact?.let { params.put("contact", contact) }
        imageUrl?.let { params["image_uri"] = imageUrl }
        //获取网络类型
        val networkType = NetworkUtils.getNetworkType(activity.applicationContext)
        if (networkType != null) {
            params.put("network_type", networkType)
        }
        //获取rom版本信息
        val romInfo = getRomInfo()
        // The rom field is sent only when it is shorter than 30 characters.
        if (romInfo.length < 30) {
            params.put("rom", romInfo)
        }
        val response = NetworkRequest.create("https://i.snssdk.com/feedback/1/post_message/").setSizeLimit(1 * 1024).setParams(params).execute()
        val jsonObject = JSONObject(response)
        if (jsonObject.optString("message") == "success") {
            uiHandler.post(Runnable { listener?.onSuccess() })
        } else {
            uiHandler.post(Runnable { listener?.onFail() })
        }
    }

    /**
     * Joins the push manager's ROM prefix with the incremental build number. If the prefix call
     * throws, nothing is appended and the result is empty.
     */
    private fun getRomInfo(): String {
        val rom = StringBuilder()
        try {
            rom.append(EnumPushManage_Proxy.INSTANCE.getRomPrefix()).append(Build.VERSION.INCREMENTAL)
        } catch (ignored: Exception) {
        }
        return rom.toString()
    }
}
