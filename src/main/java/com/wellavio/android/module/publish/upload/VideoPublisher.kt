package com.wellavio.android.module.publish.upload

import android.content.Context
import com.wellavio.android.auto.UploadService_Proxy
import com.wellavio.android.model.PublishResult
import com.wellavio.android.model.data.publish.PublishDraft
import com.wellavio.android.model.upload.UploadImageTask
import com.wellavio.android.model.upload.UploadVideoTask
import java.io.File
import org.json.JSONObject

/**
 * Publishes a video: uploads the draft's chosen cover and video file, then creates the post from
 * the returned video id and cover.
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
        val cover = video.cover?.takeIf { File(it).exists() }
        if (cover == null) {
            PostCreator.startUpload(context, draft, task, listener)
            return
        }
        // The cover chosen on the edit screen goes up first, as an image; the video follows and its
        // answer carries that cover's uri to the create-post call.
        val coverTask = UploadImageTask.Builder().filePath(arrayOf(cover)).uploadCookie(PostCreator.uploadCookie()).auth(auth).build()
        PostCreator.startUpload(context, draft, coverTask, object : UploadListener by listener {
            // The status bar follows the video's progress only.
            override fun onProgressChanged(context: Context, draft: PublishDraft, progress: Int) {}

            override fun onUploadSuccess(context: Context, draft: PublishDraft, response: String) {
                val coverUri = JSONObject(response).optString("uris")
                PostCreator.startUpload(context, draft, task, object : UploadListener by listener {
                    override fun onUploadSuccess(context: Context, draft: PublishDraft, response: String) =
                            listener.onUploadSuccess(context, draft, JSONObject(response).put("image_cover_uri", coverUri).toString())
                })
            }
        })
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
                "cover_uri" to json.optString("image_cover_uri"),
                "video_width" to (draft.video?.width ?: 0).toString(),
                "video_height" to (draft.video?.height ?: 0).toString(),
                "duration" to (draft.video?.duration ?: 0.0).toLong().toString()))
    }

    fun cancelPublish(context: Context, draft: PublishDraft) {
        if (draft.type == 1) {
            UploadService_Proxy.INSTANCE.cancel()
        }
    }
}
