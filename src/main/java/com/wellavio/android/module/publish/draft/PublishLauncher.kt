/*
 * Starts the publish flow and routes the user's media choice to the right editor. startPublish
 * logs a start event, then either reopens a draft returned by PublishDraftStore in PublishActivity
 * or opens the media chooser with a PublishChooserCallback. The callback rejects unsuitable media
 * in checkMedia and opens CameraRecordActivity when attached. On selection it launches the video
 * or image edit screen with topic and origin extras. For images it also refills the companion's
 * shared locations list from each file's EXIF GPS data, so that list reflects only the latest
 * image selection.
 */
package com.wellavio.android.module.publish.draft

import android.app.Activity
import android.content.Intent
import android.media.ExifInterface
import android.util.Pair
import com.wellavio.android.auto.ChooserService_Proxy
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.BaseActivity
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.model.data.publish.Location
import com.wellavio.android.model.data.publish.PublishImage
import com.wellavio.android.model.data.publish.PublishVideo
import com.wellavio.android.model.upload.UploadConfig
import com.wellavio.android.module.publish.R
import com.wellavio.android.module.publish.activity.CameraRecordActivity
import com.wellavio.android.module.publish.activity.PublishActivity
import com.wellavio.android.module.publish.activity.PublishVideoEditActivity
import com.wellavio.android.module.publish.activity.publishimageedit.PublishImageEditActivity
import com.wellavio.android.module.publish.mediachooser.PublishMediaCallback
import com.ss.android.socialbase.mediamanager.MediaModel
import org.json.JSONObject
import java.io.IOException
import java.io.Serializable
import java.lang.ref.WeakReference

class PublishLauncher {

  /**
   * Holds the launching activity weakly so the chooser does not keep it alive. The methods that
   * need a context do nothing when the reference has been cleared, unless the chooser passes its
   * own activity. The topic and origin values are only passed on as intent extras or camera
   * arguments.
   */
  class PublishChooserCallback(
      private val activityRef: WeakReference<Activity>, private val topicId: Long,
      private val topicTitle: String,
      private val logData: LogDataWrapper?,
      private val fromWebviewDetail: Boolean,
      private val fromSplash: Boolean
  ) : PublishMediaCallback() {

    override fun shouldFinishOnSelect(): Boolean {
      return false
    }

    /**
     * Returns null when the media is acceptable or no context is left, otherwise a message paired
     * with a Boolean flag. Type 1 is handled as video and must last 5 to 180 seconds by its
     * millisecond duration. Anything else is checked as an image for positive sides, the
     * UploadConfig minimum length and the ratio of the longer to the shorter side.
     */
    override fun checkMedia(media: MediaModel?): Pair<String, Boolean>? {
      if (activityRef != null) {
        val context = activityRef.get()
        if (context != null && media != null) {
          if (media.type == 1) {
            if (media.duration < 5 * 1000) {
              return Pair.create(context.getString(R.string.video_time_short), true)
            }
            if (media.duration > 180 * 1000) {
              return Pair.create(context.getString(R.string.video_time_long), true)
            }
          } else {
            if (media.width <= 0 || media.height <= 0) {
              return Pair.create(context.resources.getString(R.string.image_invalid), true)
            }
            if (media.width < UploadConfig.IMAGE_MIN_LENGTH
                || media.height < UploadConfig.IMAGE_MIN_LENGTH
            ) {
              return Pair.create(context.resources.getString(R.string.image_too_small), true)
            }
            // Only the longer side is divided by the shorter, so a square image skips both ratio
            // checks, and 3000x1000 gives 3.0 against IMAGE_MAX_RADIO. These two results carry
            // false, unlike the earlier ones.
            if (media.width > media.height
                && media.width.toDouble() / media.height.toDouble() > UploadConfig.IMAGE_MAX_RADIO
            ) {
              return Pair.create(context.resources.getString(R.string.image_too_large), false)
            }
            if (media.height > media.width
                && media.height.toDouble() / media.width.toDouble() > UploadConfig.IMAGE_MAX_RADIO
            ) {
              return Pair.create(context.resources.getString(R.string.image_too_large), false)
            }
          }
        }
      }
      return null
    }

    /**
     * Prefers the activity the chooser passes in; if that is null the weakly held one is used, and
     * if it is gone nothing opens.
     */
    override fun onActivityAttached(activity: BaseActivity?) {
      super.onActivityAttached(activity)
      if (activity != null) {
        CameraRecordActivity.start(
            activity, logData, topicId, topicTitle,
            fromWebviewDetail
        )
      } else if (activityRef != null) {
        val context = activityRef.get()
        if (context != null) {
          CameraRecordActivity.start(
              context, logData, topicId, topicTitle,
              fromWebviewDetail
          )
        }
      }
    }

    /**
     * Only the first item's type picks the route, so a list starting with an image goes entirely
     * down the image path. A null or empty list, or a cleared activity, launches nothing.
     */
    override fun onMediaSelected(
        activity: BaseActivity?,
        medias: List<MediaModel>?
    ) {
      super.onMediaSelected(activity, medias)
      val context = if (activityRef != null) activityRef.get() else null
      if (context != null && medias != null) {
        var items: List<MediaModel>? = if (medias.isEmpty()) null else medias
        if (items != null) {
          if (items!![0].type == 1) {
            reportPublishing(isVideo = true, size = 0)
            val intent = Intent(context, PublishVideoEditActivity::class.java)
            // Only the first item's path is sent to the video editor; any further items are
            // ignored.
            val videoPath = items!![0].filePath
            val videoData = PublishVideo(videoPath)
            intent.putExtra("video_data", videoData)
            intent.putExtra("topic_id", topicId)
            intent.putExtra("topic_title", topicTitle)
            intent.putExtra("need_finish", false)
            intent.putExtra("is_from_webview_detail", fromWebviewDetail)
            intent.putExtra("is_from_splash", fromSplash)
            if (logData != null) {
              intent.putExtra("intent_mob_constant", logData)
            }
            // With a chooser activity the editor is started for result with request code 1;
            // otherwise it is started plainly from the held activity and no result comes back.
            if (activity != null) {
              activity.startActivityForResult(intent, 1)
            } else {
              context.startActivity(intent)
            }
          } else {
            val images = ArrayList<PublishImage>()
            // The shared list is emptied before each image selection so locations from an earlier
            // pick do not remain. It then gains one entry per file whose EXIF could be opened, in
            // selection order.
            getLocations().clear()
            for (item in medias) {
              val imagePath = item.filePath
              val imageWidth = item.width
              val imageHeight = item.height
              val image = PublishImage(imagePath, imageWidth, imageHeight)
              images.add(image)
              readLocation(item.filePath)?.let { getLocations().add(it) }
            }
            reportPublishing(isVideo = false, size = medias.size)
            val intent = Intent(context, PublishImageEditActivity::class.java)
            intent.putExtra("image_data", images as Serializable)
            intent.putExtra("topic_id", topicId)
            intent.putExtra("topic_title", topicTitle)
            intent.putExtra("is_from_webview_detail", fromWebviewDetail)
            intent.putExtra("is_from_splash", fromSplash)
            if (logData != null) {
              intent.putExtra("intent_mob_constant", logData)
            }
            if (activity != null) {
              activity.startActivityForResult(intent, 1)
            } else {
              context.startActivity(intent)
            }
          }
        }
      }
    }

    /**
     * Missing GPS tags parse to 0.0, so a readable file without a position still yields a Location
     * of 0.0, 0.0; only an IOException gives null. South latitudes and west longitudes are
     * negated.
     */
    fun readLocation(filePath: String): Location? {
      try {
        val exifInterface = ExifInterface(filePath)
        val latitude = parseGpsCoordinate(exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE)) *
          (if (exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) == "S") -1.0 else 1.0)
        val longitude =
          parseGpsCoordinate(exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)) *
            (if (exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) == "W") -1.0 else 1.0)
        return Location(latitude, longitude)
      } catch (e: IOException) {
        e.printStackTrace()
      }

      return null
    }

    /**
     * Reads comma-separated rationals and adds each part divided by 60 to the power of its index.
     * So "40/1,26/1,4632/100" gives 40 + 26/60 + 46.32/3600, about 40.446. Null input gives 0.0.
     */
    private fun parseGpsCoordinate(coord: String?) = coord?.let {
      var lat = 0.0;
      val coords = coord!!.split(",").dropLastWhile{ it.isEmpty() }.toTypedArray()
      for (i in coords.indices) {
        val frac = coords[i].split("/").dropLastWhile{ it.isEmpty() }.toTypedArray()
        val coordF = frac[0].toDouble() / frac[1].toDouble()
        lat += coordF / Math.pow(60.0, i.toDouble())
      }
      lat
    } ?: 0.0

  }

  companion object {

    /**
     * Shared by every callback instance in the process and filled only by onMediaSelected;
     * getLocations and getLocationList both return this same mutable list.
     */
    private val locations = ArrayList<Location>()

    fun getLocations(): ArrayList<Location> {
      return locations
    }

    fun getLocationList(): ArrayList<Location> {
      return getLocations()
    }

    fun startPublish(
        context: Activity, topicId: Long, topicTitle: String,
        logData: LogDataWrapper?, fromWebviewDetail: Boolean, fromSplash:Boolean
    ) {
      reportPublishStart(topicId, topicTitle, logData)
      // A pending draft takes priority: the user is sent back to it and the chooser is not shown.
      val draft = PublishDraftStore.findPendingDraft()
      if (draft != null) {
        val intent = Intent(context, PublishActivity::class.java)
        intent.putExtra("publish_draft", draft)
        intent.putExtra("is_from_splash", fromSplash)
        context.startActivity(intent)
      } else {
        // The chooser gets its own WeakReference to the same activity and a fresh callback
        // carrying the topic and origin values for the editors.
        ChooserService_Proxy.INSTANCE.select(
            WeakReference(context),
            "publish", 9,
            1, true, null, false,
            logData,
            PublishChooserCallback(
                WeakReference(context), topicId, topicTitle,
                logData, fromWebviewDetail, fromSplash
            ), fromWebviewDetail, false
        )
      }
    }

    /**
     * Sends a start_publish event. Scene and page fields are added only with logData, topic fields
     * only for a positive id or a non-empty name, and user_level only when mySelf returns a user.
     * Any exception is printed and swallowed, so tracking cannot stop the launch.
     */
    private fun reportPublishStart(
        topicId: Long,
        topicName: String,
        logData: LogDataWrapper?
    ) {
      try {
        val `object` = JSONObject()
        if (logData != null) {
          `object`.put("scene_name", LogDataCache.getSource())
          `object`.put("page", logData.page)
          `object`.put("page_type", logData.page_type)
        }
        if (topicId > 0) {
          `object`.put("topic_id", topicId)
        }
        if (topicName.isNotEmpty()) {
          `object`.put("topic_name", topicName)
        }
        PersonService_Proxy.INSTANCHE.mySelf()?.let {
          val userLevel = it.level
          `object`.put("user_level", userLevel)
        }
        EventTracker.getInstance().onEvent("start_publish", `object`)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    private fun reportPublishing(
        isVideo: Boolean,
        size: Int
    ) {
      try {
        val `object` = JSONObject()
        // Images are reported as note with their count in photo_num; for video the size argument
        // is not sent.
        `object`.put("item_type", if (isVideo) "video" else "note")
        if (!isVideo) {
          `object`.put("photo_num", size)
        }
        PersonService_Proxy.INSTANCHE.mySelf()?.let {
          val userLevel = it.level
          `object`.put("user_level", userLevel)
        }
        EventTracker.getInstance().onEvent("publishing", `object`)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }
}
