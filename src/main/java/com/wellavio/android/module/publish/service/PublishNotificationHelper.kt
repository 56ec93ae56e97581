/*
 * Shows and updates a custom-layout notification for each draft being published, driven by
 * PublishStatusEvent messages received on the main thread from the event bus. The constructor
 * builds one notification builder around a single RemoteViews layout and registers for events.
 * Status 5 assigns the draft a notification id in an LRU cache, and later statuses look that id up
 * to update or remove the notification. The failure buttons carry PendingIntents that open
 * PublishNotifactionActivity with an action extra, and handleIntent turns that action back into a
 * republish or a cancel. Thumbnails are decoded at reduced size from the draft's cover or first
 * image and rotated by EXIF.
 */
package com.wellavio.android.module.publish.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v4.app.NotificationCompat
import android.text.TextUtils
import android.util.LruCache
import android.view.View
import android.widget.RemoteViews
import logging.core.Logger2
import com.wellavio.android.model.data.publish.PublishDraft
import com.wellavio.android.model.event.PublishStatusEvent
import com.wellavio.android.module.publish.R
import com.wellavio.android.module.publish.activity.PublishNotifactionActivity
import com.wellavio.android.module.publish.draft.ImageHelper
import com.wellavio.android.module.publish.upload.PublishManager
import com.ss.android.sdk.eventbus.BusProvider
import com.ss.android.ttve.utils.UIUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.atomic.AtomicInteger

class PublishNotificationHelper(private val context: Context) {

    /**
     * These values are written to and read from the "action" extra; handleIntent ignores any other
     * value, including the default 0 when the extra is missing.
     */
    private val actionPublish = 1
    private val actionCancel = 2

    /**
     * The counter starts at 1 and is incremented before each use, so the first id handed out is 2.
     */
    private val notificationIdCounter = AtomicInteger(1)
    /**
     * Maps a draft id to its notification id for at most 20 drafts. Adding a 21st evicts the least
     * recently used mapping, and later events for that draft find no id, so only status 5 acts on
     * it, assigning a new id.
     */
    private val draftIdCache = LruCache<String, Int>(20)

    private var notificationManager: NotificationManager? = null
    private var notificationBuilder: NotificationCompat.Builder? = null
    private var remoteViews: RemoteViews? = null

    private var thumbSize = 0

    init {
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationBuilder = NotificationCompat.Builder(context)
        notificationBuilder?.setSmallIcon(R.drawable.icon)
        // This one RemoteViews instance backs every notification the helper posts, and each notify
        // builds from its current state.
        remoteViews =
                RemoteViews(context.packageName, R.layout.item_publish_status_remote_view)
        notificationBuilder?.setContent(remoteViews)
        // Registers with the event bus so onMessageEvent receives status events.
        BusProvider.register(this, BusProvider.LIFECYCLE.ON_DESTROY)
        // Sets the thumbnail edge in pixels from 42dp, e.g. 126 px at density 3.
        thumbSize = UIUtils.dip2Px(context, 42f).toInt()
    }

    /**
     * Handles intents built by the two PendingIntent factories below and reads their "action",
     * "draft" and "id" extras.
     */
    fun handleIntent(intent: Intent) {
        val action = intent.getIntExtra("action", 0)
        if (action == actionPublish) {
            val draft = intent.getParcelableExtra<PublishDraft>("draft")
            intent.getIntExtra("id", 0)
            if (draft != null) {
                PublishManager.publish(context, draft, true)
            }
        } else if (action == actionCancel) {
            val draft = intent.getParcelableExtra<PublishDraft>("draft")
            val id = intent.getIntExtra("id", 0)
            if (draft != null) {
                Logger2.withTag(PublishManager.getTag())
                    .log("cancel draft: " + draft.id + "because click cancel from Noti")
            }
            if (draft != null) {
                PublishManager.cancelDraft(context, draft)
            }
            // Cancels by the id from the extra even when the draft extra is missing; a missing id
            // falls back to 0.
            notificationManager?.cancel(id)
        }
    }

    private fun createPublishPendingIntent(id: Int, draft: PublishDraft?): PendingIntent {
        val intent = Intent(context, PublishNotifactionActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("from", "notification")
        intent.putExtra("draft", draft)
        intent.putExtra("id", id)
        intent.putExtra("action", actionPublish)
        // Each notification id gets its own even request code, since Intent matching ignores
        // extras, so FLAG_UPDATE_CURRENT only replaces the extras of this notification's own
        // publish intent.
        return PendingIntent.getActivity(context, id * 2, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun createCancelPendingIntent(id: Int, draft: PublishDraft?): PendingIntent {
        val intent = Intent(context, PublishNotifactionActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("from", "notification")
        intent.putExtra("draft", draft)
        intent.putExtra("id", id)
        intent.putExtra("action", actionCancel)
        // An odd request code per notification id keeps the cancel intent apart from the publish
        // intent, which targets the same activity with the same flags.
        return PendingIntent.getActivity(context, id * 2 + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }


    private fun updateThumbnail(draft: PublishDraft) {
        remoteViews?.let {
            val thumbPath =
                    if (1 == draft.type) {
                        draft.video?.cover?.let {
                            if (it.startsWith("file://")) {
                                it.replace("file://", "")
                            } else {
                                it
                            }
                        } ?: ""
                    } else {
                        draft.images?.firstOrNull()?.let {
                            val path =
                                    if (!TextUtils.isEmpty(it.processPath)) {
                                        it.processPath
                                    } else if (!TextUtils.isEmpty(it.filePath)) {
                                        it.filePath
                                    } else {
                                        null
                                    }
                            if (path != null && !TextUtils.isEmpty(path)) {
                                if (path.startsWith("file://")) {
                                    path.replace("file://", "")
                                } else {
                                    path
                                }
                            } else {
                                ""
                            }
                        } ?: ""
                    }
            // When there is no usable path, the app icon is shown instead of a bitmap.
            if (TextUtils.isEmpty(thumbPath)) {
                it.setImageViewResource(R.id.publish_thumb, R.drawable.icon)
            } else {
                it.setImageViewBitmap(
                        R.id.publish_thumb,
                        loadThumbnail(thumbPath, thumbSize, thumbSize)
                )
            }
            it.setViewVisibility(R.id.publish_thumb, View.VISIBLE)
        }
    }

    /**
     * Decodes in two passes: the first reads only the bounds to learn the size, and the second
     * decodes pixels with a power-of-two sample size. The bitmap is then rotated by the EXIF angle
     * that ImageHelper reports.
     */
    private fun loadThumbnail(thumbPath: String, w: Int, h: Int): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(thumbPath, options)
        options.inSampleSize = calculateInSampleSize(options, w, h)
        options.inJustDecodeBounds = false
        var thumbNails = BitmapFactory.decodeFile(thumbPath, options)
        val rotation = ImageHelper.getExifRotation(thumbPath)
        if (rotation != 0) {
            thumbNails = ImageHelper.rotateBitmap(thumbNails, rotation.toFloat())
        }
        return thumbNails
    }

    /**
     * Returns the largest power of two that keeps both decoded dimensions at least the requested
     * size. For a 1000x800 image and 126x126: the halves are 500x400, result goes 1→2→4, and then
     * 125 < 126 stops the loop, so the image is decoded at 250x200. An image smaller than the
     * request in both dimensions gets 1.
     */
    private fun calculateInSampleSize(
            options: BitmapFactory.Options,
            reqWidth: Int,
            reqHeight: Int
    ): Int {
        var result = 1
        val (height, width) = options.run { outHeight to outWidth }
        if (height > reqHeight || width > reqWidth) {
            var responseHeight = height / 2
            var responseWidth = width / 2
            while (responseHeight / result >= reqHeight && responseWidth / result >= reqWidth) {
                result *= 2
            }
        }
        return result
    }

    /**
     * Runs on the main thread, so every RemoteViews and notification update happens there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PublishStatusEvent) {
        updateNotification(event)
    }

    private fun updateNotification(event: PublishStatusEvent) {
        // Status 5 is the only branch that assigns an id, so statuses 0, 1, 3 and 4 do nothing for
        // a draft without a cached id. Other codes, such as 2, are ignored.
        when (event.statusCode) {
            // Removes the current notification
            0 -> {
                // Uses the id cached for this draft. The same applies to statuses 1, 3 and 4.
                draftIdCache.get(event.draft.id)?.let { notificationManager?.cancel(it) }
            }
            // Shows upload progress
            1 -> {
                remoteViews?.let {
                    it.setViewVisibility(R.id.publishing, View.VISIBLE)
                    it.setViewVisibility(R.id.publish_fail, View.GONE)
                    // The maximum is 100, so event.progress is read as a percentage.
                    it.setProgressBar(R.id.progressbar, 100, event.progress, false)
                    it.setViewVisibility(R.id.progressbar, View.VISIBLE)
                    draftIdCache.get(event.draft.id)?.let { id ->
                        notificationManager?.notify(id, notificationBuilder?.build())
                    }
                }
            }
            // Shows the failure actions
            3 -> {
                remoteViews?.let {
                    it.setViewVisibility(R.id.publishing, View.GONE)
                    it.setViewVisibility(R.id.publish_fail, View.VISIBLE)
                    // Resets progress to 0 but leaves the progress bar's visibility as the
                    // previous status set it.
                    it.setProgressBar(R.id.progressbar, 100, 0, false)
                    draftIdCache.get(event.draft.id)?.let { id ->
                        notificationManager?.notify(id, notificationBuilder?.build())
                    }
                }
            }
            // Removes the notification and forgets the draft's notification id
            4 -> {
                draftIdCache.get(event.draft.id)?.let { notificationManager?.cancel(it) }
                // After removal, a later status 5 for the same draft gets a fresh id from the
                // counter.
                draftIdCache.remove(event.draft.id)
            }

            // Assigns a notification id to the draft and shows a fresh notification
            5 -> {
                var id = draftIdCache.get(event.draft.id)
                // Reuses the cached id so a retried draft updates its existing notification rather
                // than posting a second one.
                if (id == null || id <= 0) {
                    id = notificationIdCounter.incrementAndGet()
                    draftIdCache.put(event.draft.id, id)
                }
                remoteViews?.let {
                    it.setViewVisibility(R.id.publishing, View.VISIBLE)
                    updateThumbnail(event.draft)
                    it.setViewVisibility(R.id.publish_fail, View.GONE)
                    it.setProgressBar(R.id.progressbar, 100, 0, false)
                    it.setViewVisibility(R.id.progressbar, View.VISIBLE)
                    // The fail text and the retry button both get the publish intent. With the
                    // same request code and intent, the second call returns the same PendingIntent
                    // with its extras refreshed.
                    remoteViews?.setOnClickPendingIntent(
                            R.id.tv_publish_fail,
                            createPublishPendingIntent(id, event.draft)
                    )
                    remoteViews?.setOnClickPendingIntent(
                            R.id.retry_publish_fail,
                            createPublishPendingIntent(id, event.draft)
                    )
                    remoteViews?.setOnClickPendingIntent(
                            R.id.cancel_publish_fail,
                            createCancelPendingIntent(id, event.draft)
                    )
                    // Posting builds from the shared RemoteViews, so this notification shows the
                    // thumbnail, visibility and click intents set just above.
                    notificationManager?.notify(id, notificationBuilder?.build())
                }
            }
        }
    }
}
