package com.wellavio.android.module.publish.upload

import android.content.Context
import com.wellavio.android.auto.UploadService_Proxy
import com.wellavio.android.model.PublishResult
import com.wellavio.android.model.data.publish.PublishDraft
import com.wellavio.android.model.upload.UploadImageTask
import java.io.File
import org.json.JSONObject

/**
 * Publishes a note: uploads the draft's images (the edited file where one was saved, else the
 * original) in order, then creates the post from the returned uris.
 */
object ImagePublisher {

    fun publish(context: Context, draft: PublishDraft, listener: UploadListener) {
        val auth = PostCreator.fetchAuth()
        if (auth == null) {
            listener.onUploadFail(context, draft, 2, "no upload auth")
            return
        }
        val paths = draft.images.orEmpty().map {
            if (it.processPath.isNotEmpty() && File(it.processPath).exists()) it.processPath else it.filePath
        }
        val task = UploadImageTask.Builder()
                .filePath(paths.toTypedArray())
                .uploadCookie(PostCreator.uploadCookie())
                .auth(auth)
                .build()
        PostCreator.startUpload(context, draft, task, listener)
    }

    /** response: {"uris":"u1,u2"} from the upload service. */
    fun notifyServer(context: Context, draft: PublishDraft, response: String): PublishResult? {
        val uris = JSONObject(response).optString("uris")
        if (uris.isEmpty()) {
            return null
        }
        return PostCreator.createPost(draft, mapOf("image_uris" to uris))
    }

    fun cancel(context: Context, draft: PublishDraft) {
        if (draft.type != 1) {
            UploadService_Proxy.INSTANCE.cancel()
        }
    }
}
