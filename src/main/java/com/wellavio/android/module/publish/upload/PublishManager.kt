/*
 * Publishes one draft at a time. publish claims a single slot under a lock, saves the draft with
 * its retry count raised, and submits a start task. That task sets a 30-second timeout and hands
 * the draft to the video or image publisher. A shared listener resets the timeout on each progress
 * step; on success or failure it frees the slot, updates the draft store, posts a bus event and
 * records monitoring data. isPublishing and currentDraft are the shared state that gates new
 * publishes and lets cancelDraft tell the active draft from others. Side helpers fetch recommended
 * topics and point-of-interest details, and log image upload events.
 */
package com.wellavio.android.module.publish.upload

import android.content.Context
import android.os.Message
import android.util.Log
import b.a.a_2
import com.bytedance.common.utility.b.e
import com.bytedance.common.utility.collection.WeakHandler
import com.bytedance.frameworks.baselib.network.http.util.g
import com.google.gson.Gson
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.auto.PromotionDelegateService_Proxy
import com.wellavio.android.auto.UploadService_Proxy
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.monitor.MonitorHelper
import com.wellavio.android.common.utils.task.TaskManager
import com.wellavio.android.model.PoiStruct
import com.wellavio.android.model.Topic
import com.wellavio.android.model.data.publish.PublishDraft
import com.wellavio.android.model.event.PublishStatusEvent
import com.wellavio.android.module.publish.draft.PublishDraftStore
import com.ss.android.common.applog.AppLog
import com.ss.android.sdk.eventbus.BusProvider
import com.ss.android.socialbase.basenetwork.c_2
import com.ss.ttuploader.UploadEventManager
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import org.json.JSONException
import org.json.JSONObject

object PublishManager {

    private val TAG = "PublishManager"

    /**
     * Held while publish claims the slot and while the success and failure paths release it by
     * resetting isPublishing and currentDraft together.
     */
    private val lock = ReentrantLock()
    /**
     * Set when publish accepts a draft and reset by success, failure, the timeout handler or
     * cancelling the current draft; while it is true, publish turns new drafts away.
     */
    private var isPublishing = false
    /**
     * Set from publish's useExtraMessage argument through UploadStartTask and cleared by
     * cancelDraft.
     */
    private var isWaitingForUpload = false
    /**
     * The draft whose upload is in flight; cancelDraft compares ids against it to decide whether
     * the publishers must be stopped.
     */
    private var currentDraft: PublishDraft? = null

    /**
     * Base object for video post-status reports; reportPostStatus writes into this same instance,
     * so its fields stay for the next report until setVideoStatusParams replaces it.
     */
    private var videoStatusParams = JSONObject()

    /**
     * Same role as videoStatusParams, but for drafts of type 0.
     */
    private var noteStatusParams = JSONObject()


    // Cancels the running upload when no progress arrives before the timeout message fires
    private val handler = WeakHandler(object : WeakHandler.a_2 {
        override fun handleMsg(msg: Message) {
            when(msg.what) {
                UPLOAD_TIMEOUT ->{
                    (msg.obj as? PublishDraft)?.let {
                        isPublishing = false
                        UploadService_Proxy.INSTANCE.cancel()
                    }
                }
            }
        }

    })

    /**
     * One listener instance is shared by every start task, so all callbacks update the same slot
     * and timeout.
     */
    private val listener: UploadListener = UploadListenerImpl()

    /**
     * Runs on the task manager's pool and sets the timeout before the publisher starts, so a
     * publisher that never reports back is still cancelled after 30 seconds.
     */
    class UploadStartTask(
            private val draft: PublishDraft,
            private val waitForUpload: Boolean,
            private val context: Context): Callable<Unit> {

        override fun call() = run()

        fun run() {
            val msg = Message.obtain().apply {
                what = UPLOAD_TIMEOUT
                obj = draft
            }
            // The draft travels in msg.obj because the handler acts only when obj is a
            // PublishDraft.
            handler.sendMessageDelayed(msg, 30000L)

            isWaitingForUpload = waitForUpload
            // type 1 is a video draft, anything else is a note
            if (draft.type == 1) {
                VideoPublisher.publish(context, draft, listener)
            } else {
                ImagePublisher.publish(context, draft, listener)
            }
        }
    }

    /**
     * Chooses the params object by draft type and adds the outcome and item type. Scene and page
     * fields are added only when logDataWrapper exists, topic_id only when it is positive, and
     * topic_name only when it is non-empty. It also adds the draft flag and the user level, then
     * tracks the event. Any exception is printed and swallowed, so reporting cannot break the
     * success path that calls it.
     */
    private fun reportPostStatus(isSuccessed: Boolean, draft: PublishDraft) {
        try {
            // Example: a draft of type 2 gets a fresh object but is still labelled "note", because
            // item_type checks only for type 1.
            val params = when (draft.type) {
                0 -> noteStatusParams
                1 -> videoStatusParams
                else -> JSONObject()
            }
            params.apply {
                put("item_type", if (draft.type == 1) "video" else "note")
                put("post_status", if (isSuccessed) "success" else "fail")

                val logDataWrapper = draft.logDataWrapper
                if (logDataWrapper != null) {
                    put("scene_name", draft.scene)
                    put("page", logDataWrapper.page)
                    put("page_type", logDataWrapper.page_type)
                }

                val topicId = draft.topicId
                if (topicId != null && topicId > 0) {
                    put("topic_id", topicId.toString())
                }

                val topicTitle = draft.topicTitle
                if (topicTitle != null && topicTitle.isNotEmpty()) {
                    put("topic_name", topicTitle)
                }

                put("is_draft", if (draft.fromDrafts) 1 else 0)

                PersonService_Proxy.INSTANCHE.mySelf()?.let {
                    put("user_level", it.level)
                }
                EventTracker.getInstance().track("publish_post_status", this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds poi_id to the request and runs the call on the worker thread. The callback fires on
     * that thread only when status_code is 0 and poi_detail has type 2; poi_items is then parsed
     * by Gson into a PoiStruct. In every other case the caller gets no signal at all.
     */
    private class PoiFetchTask(
            private val poiId: String?,
            private val callback: PoiCallback) : Runnable {

        override fun run() {
            g("https://api.example/life/client/poi/detail").apply {
                a("poi_id", poiId)
            }.run {
                c_2.a(toString()).p()
            }?.run {
                val jsonObject = JSONObject(this)
                if (jsonObject.optInt("status_code") == 0) {
                    jsonObject.optJSONObject("data")?.optJSONObject("poi_detail")?.run {
                        if (optInt("type") == 2) {
                            optJSONObject("poi_items").toString().run {
                                Gson().fromJson(this, PoiStruct::class.java)
                            }.run {
                                callback.onPoiLoaded(this)
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Parses data.topic_list into Topic objects and hands the list to the caller's queue. Nothing
     * is queued unless a body with data.topic_list arrives, and then the caller's poll times out.
     */
    private class TopicFetchTask(
            private val content: String,
            private val queue: ArrayBlockingQueue<List<Topic>>): Runnable {

        override fun run() {
            g("https://api.example/life/client/item/recommend_topic").apply {
                a("content", content)
            }.run {
                c_2.a(toString()).p()
            }?.run {
                JSONObject(this).optJSONObject("data").optJSONArray("topic_list").run {
                    val topics = mutableListOf<Topic>()
                    // An empty topic_list makes this range empty, so an empty list is still
                    // queued. That lets the caller tell "no topics" from a timeout, which returns
                    // null.
                    for(i in 0..length()-1) {
                        getJSONObject(i).run {
                            topics.add(Topic(optLong("id"), optString("title"), optString("schema")))
                        }
                    }
                    // The queue has capacity one and only ever receives this element, so put does
                    // not block even after the caller has stopped waiting.
                    queue.put(topics.toList())
                }
            }
        }
    }

    /**
     * Drains every pending image upload event and logs each one as "image_upload"; a bad entry is
     * skipped through the catch without stopping the rest.
     */
    private object ImageEventFlushTask : Runnable {
        override fun run() {
            UploadEventManager.instance.popAllImageEvents()?.let {
                val context = AppContext.getContext()
                for (i in 0..it.length() - 1) {
                    try {
                        AppLog.a(context, "image_upload", it.getJSONObject(i))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Passes the raw upload response to the matching publisher's notifyServer. With a non-null
     * result, video drafts are kept and marked with status 2 and the returned item id, while notes
     * are removed; a status 0 event with progress 100 follows, along with the report and the
     * monitor call. With a null result the draft is removed with a false flag and a status 3 event
     * is posted. Both branches free the slot and end by flushing image events.
     */
    class UploadSuccessTask(
            private val draft: PublishDraft,
            private val context: Context,
            private val response: String): Callable<Unit> {

        override fun call() = run()

        fun run() {
            val publishResult = if (draft.type == 1) {
                VideoPublisher.notifyServer(context, draft, response)
            } else {
                ImagePublisher.notifyServer(context, draft, response)
            }
            if(publishResult != null) {
                a_2.a(TAG).b("onUploadSuccess: ${draft.id} | response: $response")

                if (draft.type == 1) {
                    draft.status = 2
                    publishResult.id?.let { draft.itemId = it }
                    PublishDraftStore.saveDraft(draft)
                    lock.withLock {
                        isPublishing = false
                        currentDraft = null
                    }
                } else {
                    PublishDraftStore.removeDraft(draft, true)
                    lock.withLock {
                        isPublishing = false
                        currentDraft = null
                    }
                }
                BusProvider.a.a(PublishStatusEvent(0, draft, 100, publishResult))
                reportPostStatus(true, draft)
                MonitorHelper.monitorStatus("life_publish_status", 0, JSONObject(), JSONObject())
                // The share dialog is shown only for drafts flagged as coming from a webview
                // detail page, after the result has been reported.
                if (draft.isFromWebviewDetail) {
                    PromotionDelegateService_Proxy.INSTANCE.showShareDialog(context, publishResult, draft)
                }
            } else {
                a_2.a(TAG).b("onUploadSuccess: ${draft.id} | response: $response | but get sharemodle fail")

                PublishDraftStore.removeDraft(draft, false)
                lock.withLock {
                    isPublishing = false
                    currentDraft = null
                }
                BusProvider.a.a(PublishStatusEvent(3, draft, 0))
            }
            startUploadMonitor()

        }
    }

    class UploadListenerImpl : UploadListener {
        private fun finishDraft(draft: PublishDraft, hasSyncResult: Boolean) {
            PublishDraftStore.removeDraft(draft, hasSyncResult)
            lock.withLock {
                isPublishing = false
                currentDraft = null
            }
        }

        override fun onProgressChanged(context: Context, draft: PublishDraft, progress: Int) {
            Log.d(TAG, "onProgressChanged: ${draft.id} | progress: $progress")
            // Only a rise in progress posts an event and saves the draft, so a 40 arriving after
            // 55 is dropped. The timeout below is still reset on every callback, so repeated equal
            // values keep the upload alive.
            if (progress > draft.progress) {
                BusProvider.a.a(PublishStatusEvent(1, draft, progress))
                draft.progress = progress
                PublishDraftStore.saveDraft(draft)
            }

            // Removing before sending keeps at most one timeout message pending per upload.
            handler.removeMessages(UPLOAD_TIMEOUT)
            val msg = Message.obtain().apply {
                what = UPLOAD_TIMEOUT
                obj = draft
            }
            handler.sendMessageDelayed(msg, 30000L)
        }

        override fun onUploadSuccess(context: Context, draft: PublishDraft, response: String) {
            // The timeout is cleared before the server notification is queued, so a slow
            // notifyServer cannot set off the timeout cancel.
            handler.removeMessages(UPLOAD_TIMEOUT)
            TaskManager.getInstance().submit(UploadSuccessTask(draft, context, response))

        }

        override fun onUploadFail(context: Context, draft: PublishDraft, errorCode: Int, errorLog: String?) {
            handler.removeMessages(UPLOAD_TIMEOUT)

            a_2.a(TAG).b("onUploadFail: ${draft.id} | errorCode: $errorCode")
            // Failure removes the draft with a false flag and posts status 3 with progress 0, the
            // same pair the null-result success branch uses.
            finishDraft(draft, false)
            BusProvider.a.a(PublishStatusEvent(3, draft, 0))

            // Monitor status 2 carries a nested publish_status detail; error_log is included only
            // when the publisher supplied one.
            MonitorHelper.monitorStatus("life_publish_status",
                    2,
                    JSONObject().apply {
                        put("publish_status",
                                JSONObject().apply {
                                    put("from", "notify_sdk")
                                    put("error_code", errorCode)
                                    put("type", draft.type)
                                    if (errorLog != null) {
                                        put("error_log", errorLog)
                                    }
                                }
                        )
                    },
                    JSONObject().apply { put("error_code", errorCode) }
            )
            startUploadMonitor()

        }
    }

    /**
     * Called after every success or failure outcome, so image upload events gathered during the
     * upload get logged.
     */
    private fun startUploadMonitor() {
        e(ImageEventFlushTask, "monitor_upload_thread", true).start()
    }

    fun getTag(): String = TAG

    /** Whether a draft is being published right now. */
    fun isPublishingNow(): Boolean = isPublishing

    /**
     * Accepts a draft only when no publish is running and retryTime is at most 5; it posts a
     * status 5 event, raises retryTime and saves before submitting the start task. Example:
     * retryTime 5 is accepted and becomes 6, and the next call cancels and removes the draft. A
     * draft that arrives while another is active is cancelled too, which posts status 4 because
     * the ids differ.
     */
    fun publish(context: Context, draft: PublishDraft, useExtraMessage: Boolean = false): Boolean {
        a_2.a(TAG).b("publish: ${draft.id} | isPublishing: $isPublishing | draft.type: ${draft.type}")

        lock.withLock {
            if (!isPublishing && draft.retryTime <= 5) {

                BusProvider.a.a(PublishStatusEvent(5, draft, 0))
                draft.retryTime++
                PublishDraftStore.saveDraft(draft)
                isPublishing = true
                currentDraft = draft

                TaskManager.getInstance().submit(UploadStartTask(draft, useExtraMessage, context))

            } else {
                a_2.a(TAG).c("cancel draft: ${draft.id}"+ "because try too much time$isPublishing"+draft.retryTime)
                cancelDraft(AppContext.getAppContext(), draft)
            }
        }

        return !isPublishing
    }

    /**
     * When the draft is the current one, both publishers are told to cancel, since the type is not
     * checked, and the slot is freed. Any other draft gets a status 4 event instead. In both cases
     * the draft is removed with a true flag.
     */
    fun cancelDraft(context: Context, draft: PublishDraft) {
        a_2.a(TAG).c("cancel draft: ${draft.id}")

        isWaitingForUpload = false

        if (draft.id == currentDraft?.id) {
            VideoPublisher.cancelPublish(context, draft)
            ImagePublisher.cancel(context, draft)
            isPublishing = false
        } else {
            BusProvider.a.a(PublishStatusEvent(4, draft, 0))
        }

        PublishDraftStore.removeDraft(draft, true)
    }

    fun setVideoStatusParams(params: JSONObject) {
        videoStatusParams = params
    }

    fun setNoteStatusParams(params: JSONObject) {
        noteStatusParams = params
    }


    interface PoiCallback {
        fun onPoiLoaded(poi: PoiStruct)
    }

    /**
     * Blocks the calling thread for up to one second. It returns null on a timeout or a failed
     * fetch and an empty list when the server lists no topics; results that arrive late go into a
     * queue no one reads.
     */
    fun fetchRecommendedTopics(content: String): List<Topic>? {
        val queue = ArrayBlockingQueue<List<Topic>>(1)
        TaskManager.getInstance().execute(TopicFetchTask(content, queue))
        return queue.poll(1, TimeUnit.SECONDS)
    }

    /**
     * Returns at once; the callback runs on the worker thread and may never fire.
     */
    fun fetchPoiDetail(poiId: String?, callback: PoiCallback) {
        TaskManager.getInstance().execute(PoiFetchTask(poiId, callback))
    }

    /**
     * The only message code the handler reacts to; progress and completion callbacks remove it by
     * this value.
     */
    private const val UPLOAD_TIMEOUT = 1

}
