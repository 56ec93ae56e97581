/*
 * Uploads one local image. uploadImage first requests an auth response and goes on only when it
 * has status 0 and a non-empty AuthSha1. It then reads the site cookie, compresses the file, takes
 * per-network tuning from getUploadParams and starts an upload task. UploadResultListener turns
 * the service's JSON response into the uris string passed to UploadCallback. Any failure before
 * the upload starts, including a thrown exception, produces a single failure callback with code
 * -1; later failures carry the upload service's code.
 */
package com.wellavio.android.module.person.view.user.v2.utils

import android.content.Context
import android.text.TextUtils
import android.webkit.CookieManager
import com.wellavio.android.auto.SettingService_Proxy
import com.wellavio.android.auto.UploadService_Proxy
import com.wellavio.android.common.utils.image.ImageCompressor
import com.wellavio.android.model.upload.UploadImageTask
import com.ss.android.socialbase.basenetwork.c_2
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils
import org.json.JSONObject

class ImageUploader {

    companion object UploadHelper {
        // Fetches an upload auth token first; the upload only starts when a token is returned.
        fun uploadImage(context: Context, filePath: String, callback: UploadCallback): Boolean {
            // started records whether the task reached the upload service, and it decides whether
            // the fallback failure callback is sent.
            var started = false
            try {
                var uploadCookie: String? = null
                var authSha: String? = null

                val jsonStr = c_2.a("https://i.sdkhost.example/life/client/openapi/get_auth").b(1024).p()
                // A reply that is not JSON throws here and falls through to the catch, then to the
                // failure callback.
                val auth = JSONObject(jsonStr)
                // A missing status counts as -1, so only an explicit 0 continues. On any other
                // status nothing is uploaded and the callback reports a failure.
                var status: Int = auth.optInt("status_code", -1)
                if (status == 0) {
                    var data: JSONObject? = auth.optJSONObject("data")
                    if (data != null) {
                        authSha = data.optString("AuthSha1")
                        // An empty AuthSha1 also stops here and the callback reports a failure.
                        if (!TextUtils.isEmpty(authSha)) {
                            var domain = "http://www.sdkhost.example"
                            val cookieManager = CookieManager.getInstance()
                            // The stored cookie for that domain is attached to the upload, and it
                            // is null when none exists.
                            uploadCookie = cookieManager.getCookie(domain)
                            var type = NetworkUtils.c(context)
                            val params = getUploadParams(type)
                            // The file is compressed with a factor of 1.0, and the compressed path
                            // is uploaded instead of the original.
                            val compressFilePath = ImageCompressor.compressImage(filePath, 1.0f)
                            val upload = UploadImageTask.Builder()
                                .filePath(arrayOf<String>(compressFilePath))
                                .uploadCookie(uploadCookie)
                                .auth(authSha)
                                .fileRetryCount(params.optInt("image_file_retry_count", 2))
                                .socketNum(params.optInt("image_socket_num", 1))
                                .sliceTimeout(params.optInt("image_slice_timeout", 15))
                                .maxFailTime(params.optInt("image_max_fail_time", 120))
                                .sliceSize(params.optInt("image_slice_size", 0x80000))
                                .sliceRetryCount(params.optInt("image_slice_retry_count", 2))
                                .build()
                            UploadService_Proxy.INSTANCE.startUpload(upload, UploadResultListener(callback))
                            // Once set, this stops the fallback from sending a second, failing
                            // callback.
                            started = true
                        }
                    }
                }

            } catch (e:Exception) {
                e.printStackTrace()
            }
            if (!started) {
                callback.onUploadResult(false, null, -1, "上传失败")
            }
            // The return is false on every path, so callers learn the outcome only through the
            // callback.
            return false
        }

        // Upload tuning settings are kept per network type.
        private fun getUploadParams(type: NetworkUtils.NetworkType): JSONObject {
            var jsonObject: JSONObject
            var key: String
            // WIFI maps to "wifi", MOBILE_4G to "_4g", and every other type to "mobile".
            if (NetworkUtils.NetworkType.WIFI == type) {
                key = "wifi"
            } else if (NetworkUtils.NetworkType.MOBILE_4G == type) {
                key = "_4g"
            } else {
                key = "mobile"
            }
            // The !! throws when no upload setting exists; inside uploadImage's try, that becomes
            // the -1 failure callback.
            var params = SettingService_Proxy.INSTANCE.getUploadSetting()!!
            // A missing key yields an empty object, so every builder setting takes its default.
            if (params.has(key)) {
                jsonObject = params.optJSONObject(key)
            } else {
                jsonObject = JSONObject()
            }
            return jsonObject
        }
    }

    interface UploadCallback {
        fun onUploadResult(success: Boolean, uris: String?, code: Int, message: String?)
    }

    /**
     * Adapts the upload service's callback to ImageUploader.UploadCallback and ignores the
     * progress events.
     */
    private class UploadResultListener : com.wellavio.android.auto.upload.UploadCallback {

        private var callback: ImageUploader.UploadCallback? = null

        constructor(callback: ImageUploader.UploadCallback){
            this.callback = callback

        }

        override fun onFileStart(taskId: Int) {
        }

        override fun onFileUploaded(taskId: Int) {
        }

        override fun onProgress(taskId: Int) {

        }

        override fun onFileProgress(taskId: Int, progress: Long) {

        }

        override fun onSuccess(response: String?) {
            try {
                // The uris field becomes the result and is empty when absent; a null or
                // unparseable response is reported as a failure with -1.
                val jsonObject = JSONObject(response)
                val uri = jsonObject.optString("uris")
                callback?.onUploadResult(true, uri, 0, null)
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onUploadResult(false, null, -1, "上传失败")
            }
        }

        override fun onError(code: Int, message: String?) {
            // Upload errors pass the service's code and message through unchanged.
            callback?.onUploadResult(false, null, code, message)
        }
    }
}
