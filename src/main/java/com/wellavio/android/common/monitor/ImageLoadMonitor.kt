/*
 * Receives image load results from ImageLoader and turns each into a status event, plus a duration
 * event for successful loads. Failed loads are dropped when NetworkUtils.b returns false, reported
 * failures carry the urls, and successes slower than 2000 ms attach the urls to the duration
 * event.
 */
package com.wellavio.android.common.monitor

import com.bytedance.common.utility.k
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.ui.binding.ImageLoader
import com.bytedance.common.utility.Logger
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils
import org.json.JSONObject

class ImageLoadMonitor : ImageLoader.ImageLoadListener {

    companion object {}

    /**
     *  @param success 图片加载是否成功
     *  @param duration 加载的时间
     */
    override fun onLoad(
        success: Boolean,
        duration: Long,
        level: Int,
        bucket: Int,
        imageSize: Int,
        networkType: Int,
        urls: String
    ) {
        val argsJsonOb = JSONObject()
        // A failure is reported only when NetworkUtils.b on the app context returns true; a
        // success is never filtered here.
        if (!success && !NetworkUtils.b(AppContext.getContext())) {
            return
        }
        if(!success){
            argsJsonOb.put("urls",urls)
        }
        // Status code 0 means success and 1 failure.
        EventTracker.reportStatus("life_image_load_status", if (success) 0 else 1, argsJsonOb)
        if (success) {
            // This object is separate from the status one and goes as the fourth argument of the
            // duration event.
            val argsJsonOb = JSONObject()
            if(duration>2000){
                argsJsonOb.put("urls",urls)
            }
            // The level argument is bucketed, so the duration event code lies in 0..6.
            val networkLevel = mapDurationBucket(level)
            val networkType = k.b(AppContext.getContext())
            val jsonObject = JSONObject()
            jsonObject.put("duration", duration)
            EventTracker.reportEvent("life_image_load_duration", networkLevel, jsonObject,argsJsonOb)
        }

        Logger.e("ImageLoadMonitorHelper", "image load $success and duration is $duration")
    }

    /**
     * Upper bounds are inclusive: 100 or less gives 0, 200 gives 1, 201 gives 2, 1441 gives 6.
     */
    private fun mapDurationBucket(imageSize: Int): Int {
        var levl = 0
        if (imageSize > 100 && imageSize <= 200) {
            levl = 1
        } else if (imageSize > 200 && imageSize <= 480) {
            levl = 2
        } else if (imageSize > 480 && imageSize <= 600) {
            levl = 3
        } else if (imageSize > 600 && imageSize <= 720) {
            levl = 4
        } else if (imageSize > 720 && imageSize <= 1440) {
            levl = 5
        } else if (imageSize > 1440) {
            levl = 6
        }
        return levl
    }

}
