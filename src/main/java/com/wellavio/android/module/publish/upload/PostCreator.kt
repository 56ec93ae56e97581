package com.wellavio.android.module.publish.upload

import android.content.Context
import android.webkit.CookieManager
import b.a.a_2
import com.google.gson.Gson
import com.wellavio.android.auto.UploadService_Proxy
import com.wellavio.android.auto.upload.UploadCallback
import com.wellavio.android.model.PublishResult
import com.wellavio.android.model.data.publish.PublishDraft
import com.wellavio.android.model.upload.UploadTask
import com.ss.android.socialbase.basenetwork.c_2
import org.json.JSONObject

/**
 * The steps both publishers share: the upload token, handing a task to the upload service with
 * its results routed to the publish listener, and the create-post call that turns the uploaded
 * files into an item.
 */
internal object PostCreator {

    private const val TAG = "PostCreator"
    private const val AUTH_URL = "https://i.sdkhost.example/life/client/openapi/get_auth"
    private const val PUBLISH_URL = "https://api.example/life/client/item/publish"
    private const val UPLOAD_DOMAIN = "http://www.sdkhost.example"

    /** The AuthSha1 token, or null when the server refuses (e.g. signed out). */
    fun fetchAuth(): String? {
        return try {
            val json = JSONObject(c_2.a(AUTH_URL).b(1024).p())
            if (json.optInt("status_code", -1) != 0) null
            else json.optJSONObject("data")?.optString("AuthSha1")?.takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            a_2.a(TAG).a(e)
            null
        }
    }

    fun uploadCookie(): String? = try {
        CookieManager.getInstance().getCookie(UPLOAD_DOMAIN)
    } catch (e: Exception) {
        null
    }

    /** Starts the upload; progress, success and failure go to the listener for this draft. */
    fun startUpload(context: Context, draft: PublishDraft, task: UploadTask, listener: UploadListener) {
        UploadService_Proxy.INSTANCE.startUpload(task, object : UploadCallback {
            override fun onSuccess(response: String) {
                listener.onUploadSuccess(context, draft, response)
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                listener.onUploadFail(context, draft, errorCode, errorMessage)
            }

            override fun onProgress(percent: Int) {
                listener.onProgressChanged(context, draft, percent)
            }

            override fun onFileStart(fileIndex: Int) {
            }

            override fun onFileProgress(fileIndex: Int, progress: Long) {
            }

            override fun onFileUploaded(fileIndex: Int) {
            }
        })
    }

    /** Creates the post from the draft and the uploaded files' fields; null when refused or unreachable. */
    fun createPost(draft: PublishDraft, fields: Map<String, String>): PublishResult? {
        val params = LinkedHashMap<String, String>()
        params["type"] = draft.type.toString()
        params["text"] = draft.text ?: ""
        draft.topicId?.takeIf { it > 0 }?.let { params["topic_id"] = it.toString() }
        draft.topicTitle?.let { params["topic_title"] = it }
        draft.poiItems?.mapNotNull { it.poi_id }?.takeIf { it.isNotEmpty() }?.let {
            params["poi_ids"] = it.joinToString(",")
        }
        draft.price?.let { params["price"] = it }
        params.putAll(fields)
        return try {
            val json = JSONObject(c_2.a(PUBLISH_URL).a(params).q())
            if (json.optInt("status_code", -1) != 0) {
                a_2.a(TAG).b("create post refused: ${json.optString("status_message")}")
                null
            } else {
                Gson().fromJson(json.optJSONObject("data")?.toString(), PublishResult::class.java)
            }
        } catch (e: Exception) {
            a_2.a(TAG).a(e)
            null
        }
    }
}
