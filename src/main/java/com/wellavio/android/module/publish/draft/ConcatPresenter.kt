/*
 * Merges a draft's video with its separate audio track, if it has one, into a new MP4 file, using
 * VEEditor on a background HandlerThread. concatDraft starts a new thread and posts startConcat to
 * it. startConcat builds the editor, chooses the output size and starts the export with
 * ConcatListener attached. The listener posts progress and completion as ConcatStatusEvent on
 * BusProvider, points the draft's video at outputPath, saves the draft and destroys the editor.
 * The exception path and the completion path both quit the thread, so each concatDraft call owns
 * its own thread.
 */
package com.wellavio.android.module.publish.draft

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.text.TextUtils
import b.a.a_2
import com.wellavio.android.common.utils.FileUtils2
import com.wellavio.android.model.data.publish.PublishDraft
import com.wellavio.android.model.data.publish.PublishVideo
import com.wellavio.android.model.event.ConcatStatusEvent
import com.ss.android.sdk.eventbus.BusProvider
import com.ss.android.vesdk.VEEditor
import com.ss.android.vesdk.VEException
import com.ss.android.vesdk.VEVideoEncodeSettings
import com.ss.android.vesdk.d
import java.util.UUID

/**
 * 拼接视频和声音
 *
 */
class ConcatPresenter {
    /**
     * Set by startConcat before the export starts and read by ConcatListener when the export
     * completes.
     */
    private var outputPath: String = ""
    private var videoEditor: VEEditor? = null
    /**
     * Recreated on every concatDraft call; ConcatListener reaches it through the presenter to quit
     * it.
     */
    private lateinit var handlerThread: HandlerThread
    private lateinit var workHandler: Handler

    /**
     * Returns a random UUID followed by the suffix, so ".mp4" gives "<uuid>.mp4"; an empty suffix
     * gives the bare UUID.
     */
    fun newUniqueFileName(stuff: String): String {
        return UUID.randomUUID().toString() + if (TextUtils.isEmpty(stuff)) "" else stuff
    }

    fun concatDraft(context: Context, draft: PublishDraft) {
        handlerThread = HandlerThread("concat")
        handlerThread.start()
        workHandler = Handler(handlerThread.looper)
        // All editor work runs on this thread at background priority, off the caller's thread.
        workHandler.post {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            draft?.video?.run {
                // A null audioPath passes no audio array, so only the video is re-encoded;
                // otherwise the audio file is the single audio input.
                if (audioPath == null) {
                    startConcat(draft, this, context, arrayOf(videoPath), null)
                } else {
                    audioPath?.let { audio ->
                        startConcat(draft, this, context, arrayOf(videoPath), arrayOf(audio))
                    }
                }
            }
        }
    }

    private fun startConcat(draft: PublishDraft, video: PublishVideo, context: Context, videos: Array<String>, audios: Array<String>?) {
        try {
            // The random name means each concat writes a new file in the video directory.
            outputPath = FileUtils2.videoDir + newUniqueFileName(".mp4")
            videoEditor = VEEditor(context.getExternalFilesDir(null)!!.absolutePath)

            videoEditor?.run {
                a(videos, null, audios, VEEditor.VIDEO_RATIO.VIDEO_OUT_RATIO_ORIGINAL)
                a(false)
                a()

                // Default 1024x576; the branches below replace it based on the draft's video size.
                var videoWidth = 1024
                var videoHeight = 576

                draft.video?.run {
                    // With separate audio, the source dimensions are kept unchanged.
                    if (audioPath != null) {
                        videoWidth = width
                        videoHeight = height
                    } else if (width < height) {
                        videoWidth = width * 1024 / height
                        videoHeight = 1024
                    } else {
                        videoHeight = height * 1024 / width
                    }
                }

                val veVideoEncodeSettings = VEVideoEncodeSettings.a_2()
                        .a(false)
                        .a(videoWidth, videoHeight)
                        .a(30)
                        .a()

                // The listener receives this editor and this presenter, so on completion it can
                // destroy the editor and quit the presenter's thread.
                a(ConcatListener(this, this@ConcatPresenter, videos, audios, draft, video, context))
                a(outputPath, null, veVideoEncodeSettings)
            }
        } catch (e: VEException) {
            a_2.a("ConcatPresenter").a(e)
            e.printStackTrace()
            BusProvider.a(ConcatStatusEvent(context.applicationContext, 3, draft, 0.0f))
            videoEditor?.destroy()
            videoEditor = null
            handlerThread.quitSafely()
        }
    }

    /**
     * 拼接监听
     *
     */
    private class ConcatListener(
        private val editor: VEEditor,
        private val presenter: ConcatPresenter,
        private val videos: Array<String>,
        private val audios: Array<String>?,
        private val draft: PublishDraft,
        private val video: PublishVideo,
        private val context: Context
    ) : d {
        /**
         * Callbacks of other types are ignored, so the listener releases the editor and thread
         * only for the completion type.
         */
        override fun a(type: Int, ext: Int, progress: Float, message: String?) {
            when (type) {
                // 拼接进度
                4105 -> {
                    a_2.a("ConcatPresenter").c("concat progress | ${draft.id} | $progress")
                    // Progress events use status code 1 and carry the raw progress value.
                    BusProvider.a(ConcatStatusEvent(context.applicationContext, 1, draft, progress))
                }

                // 拼接完成
                4103 -> {
                    video.run {
                        // Replaces the draft's video with the merged file and clears audioPath, so
                        // a later concatDraft takes the no-audio path.
                        videoPath = presenter.outputPath
                        audioPath = null
                        isConcatDone = true
                    }
                    a_2.a("ConcatPresenter").c("concat success | ${draft.id}")
                    // putDraft also persists the updated draft and may evict an older status-2
                    // draft.
                    PublishDraftStore.putDraft(draft)
                    // Completion posts status code 0.
                    BusProvider.a(ConcatStatusEvent(context.applicationContext, 0, draft, 0.0f))
                    editor.destroy()
                    presenter.handlerThread.quitSafely()
                }
            }
        }
    }

    companion object
}
