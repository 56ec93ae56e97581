package com.wellavio.android.module.publish.upload

import android.content.Context
import com.wellavio.android.auto.UploadService_Proxy
import com.wellavio.android.model.PublishResult
import com.wellavio.android.model.data.publish.PublishDraft
import com.wellavio.android.model.upload.UploadVideoTask
import org.json.JSONObject

/**
 * Publishes a video: uploads the draft's video file, then creates the post from the returned
 * video id and cover.
 */
object VideoPublisher {

    fun publish(context: Context, draft: PublishDraft, listener: UploadListener) {
        val video = draft.video
        val auth = PostCreator.fetchAuth()
        if (video == null || auth == null) {
            listener.onUploadFail(context, draft, 2, if (video == null) "no video" else "no upload auth")
            return
        }
        val task = UploadVideoTask.Builder()
                .filePath(video.videoPath)
                .poster(0f)
                .uploadCookie(PostCreator.uploadCookie())
                .auth(auth)
                .build()
        PostCreator.startUpload(context, draft, task, listener)
    }

    /** response: {"vid","image_cover_uri","image_cover_url"} from the upload service. */
    fun notifyServer(context: Context, draft: PublishDraft, response: String): PublishResult? {
        val json = JSONObject(response)
        val vid = json.optString("vid")
        if (vid.isEmpty()) {
            return null
        }
        return PostCreator.createPost(draft, mapOf(
                "video_id" to vid,
                "cover_uri" to json.optString("image_cover_uri")))
    }

    fun cancelPublish(context: Context, draft: PublishDraft) {
        if (draft.type == 1) {
            UploadService_Proxy.INSTANCE.cancel()
        }
    }
}
