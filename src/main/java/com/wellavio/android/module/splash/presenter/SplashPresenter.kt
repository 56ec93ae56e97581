/*
 * Decides whether a cached splash image may be shown, displays it, and refreshes the cached splash
 * configuration in the background. canShowSplash combines the server time window, a per-day
 * display limit and the presence of the downloaded file, all read from SplashModel. loadImage then
 * binds that file to a SimpleDraweeView and counts the showing. LaunchTask, posted by
 * startLaunchTask, retries until d_2.c returns a non-empty string, then fetches the splash JSON,
 * stores its fields, deletes a superseded image and downloads the new one into the cache
 * directory. Because the file path is stored only after a download succeeds, a newly fetched
 * splash becomes showable only on a later check.
 */
package com.wellavio.android.module.splash.presenter

import android.graphics.drawable.Animatable
import android.text.TextUtils
import b.a.a_2
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.utils.task.TaskPresenter
import com.wellavio.android.module.splash.model.SplashDataBean
import com.wellavio.android.module.splash.model.SplashModel
import com.wellavio.android.module.splash.model.SplashPageBean
import com.wellavio.android.module.splash.presenter.SplashContract.SplashLogger
import com.wellavio.android.module.splash.presenter.SplashContract.SplashView
import com.ss.android.deviceregister.d_2
import com.ss.android.socialbase.basenetwork.c_2
import com.ss.android.socialbase.downloader.downloader.e
import java.io.File
import java.util.Calendar
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

class SplashPresenter : TaskPresenter<SplashView>(), SplashLogger {


    private val tag = "SplashPresenter"
    /**
     * Refers to the SplashModel object itself, the same one LaunchTask writes to, so values the
     * task stores are read here.
     */
    private val splashModel = SplashModel

    /**
     * 判断是否同一天
     */
    fun Calendar.isSameDay(other: Calendar): Boolean =
        get(Calendar.YEAR) == other.get(Calendar.YEAR) &&
                get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)


    /**
     * The checks run left to right and stop at the first false. isLaunchAllowed can reset the
     * day's counter, and the file check, which runs last, can clear a stale stored path.
     */
    fun canShowSplash(): Boolean =
        Date().run {
            isInDateRange(this)
                    && isLaunchAllowed(this)
                    && isLocalFileValid(splashModel.getLocalPath())
        }


    /**
     * 时间已经在满足条件的时间范围内，再增加一次每天的频次限制
     */
    private fun isLaunchAllowed(today: Date): Boolean {
        // Both calendars use the default time zone, so the day boundary falls at local midnight.
        val todayCal = Calendar.getInstance()
        todayCal.time = today

        val dayCal = Calendar.getInstance()
        dayCal.time = Date(splashModel.getLastLaunchDay())
        val isSameDay = todayCal.isSameDay(dayCal)
        // On a new day the counter is reset, and showing is allowed only if the limit is positive.
        // On the same day with a limit of 3, for example, counts 0 to 2 pass and 3 fails.
        if (!isSameDay) {
            splashModel.setTodayLaunchTimes(0)
            return if (splashModel.getLaunchTotalTime() <= 0) false else true
        }
        return splashModel.getTodayLaunchTimes() < splashModel.getLaunchTotalTime()
    }

    /**
     * A blank path means nothing has been downloaded. A path whose file has disappeared is
     * cleared, so later checks and the name comparisons in LaunchTask treat the image as absent.
     */
    private fun isLocalFileValid(localPath: String): Boolean {
        if (localPath.isNotBlank()) {
            val file = File(localPath)
            val isExists = file.exists()
            if (!isExists) {
                splashModel.setLocalPath("")
            }
            return isExists
        }
        return false
    }

    fun loadImage(image: SimpleDraweeView) {
        // Only two overrides have bodies: the one taking an Animatable starts the countdown once
        // the image finishes loading. The one taking a Throwable logs it under tag and sends the
        // view to the main screen.
        image.controller =
            com.facebook.drawee.backends.pipeline.c.a().a(object : com.facebook.drawee.controller.b_2<Any> {
                override fun a(id: String?) {
                }

                override fun a(id: String?, data: Any?) {
                }

                override fun a(id: String?, data: Any?, animatable: Animatable?) {
                    // 图片加载结束 后开始定时
                    listener?.startCountDown()
                }

                override fun a(id: String?, throwable: Throwable?) {
                    a_2.a(tag).a(throwable)
                    listener?.navigateToMain()
                }

                override fun b(id: String?, data: Any?) {

                }

                override fun b(id: String?, throwable: Throwable?) {

                }

            }).a("file://" + splashModel.getLocalPath()).a(true).k()
        // The count and the last-launch day are updated when the load starts, not when it ends, so
        // a failed load still uses one of the day's showings.
        splashModel.setTodayLaunchTimes(splashModel.getTodayLaunchTimes() + 1)
        splashModel.setLastLaunchDay(Date().time)
    }


    /**
     * 是否在下发的时间范围之内
     */
    private fun isInDateRange(today: Date): Boolean =
        today.time > splashModel.getStartTimestamp() && today.time < splashModel.getEndTimestamp()


    fun isGuideShown(): Boolean = splashModel.isGuideShown()


    fun launchDuration() = splashModel.getLaunchDuration()

    /**
     * The posted task may sleep for several seconds while it retries, as LaunchTask.run shows.
     */
    fun startLaunchTask() {
        post(LaunchTask())
    }

    fun scheme() = splashModel.getScheme()

    fun logLoadMain() {
        var params: JSONObject = JSONObject()
        // A JSONException is swallowed, so the event is still sent, possibly without load_source.
        try {
            params.put("load_source", "default")
        } catch (e: JSONException) {
        }
        EventTracker.getInstance().onEvent("load_main", params)
    }


    /**
     * Reports one showing with the stored id and image uri, sending the booleans as 1 or 0. A
     * JSONException drops the field that threw and every field after it, but the event is still
     * sent.
     */
    override fun mobLogSplash(splashTime: Int, isSkip: Boolean, isClick: Boolean) {
        val paramsObj: JSONObject = JSONObject()
        try {
            paramsObj.put("splash_id", splashModel.getSplashID())
            paramsObj.put("splash_screen_url", splashModel.getImageUri())
            paramsObj.put("splash_time", splashTime)
            paramsObj.put("is_skip", if (isSkip) 1 else 0)
            paramsObj.put("is_click", if (isClick) 1 else 0)
        } catch (e: JSONException) {
        }
        EventTracker.getInstance().onEvent("splash_screen", paramsObj)
    }


    /**
     * Keeps its retry count in fields, so each instance is meant to be run once.
     */
    class LaunchTask : Runnable {

        private val splashModel = SplashModel

        private var responseBody: String? = null

        private val maxRetries = 5

        private var retriesLeft = maxRetries

        override fun run() {
            // 等待 deviceregister 返回结果后再请求开屏数据，每秒重试一次
            do {
                responseBody = d_2.c()
                if (!TextUtils.isEmpty(responseBody)) {
                    fetchSplash()
                } else {
                    Thread.sleep(1000L)
                }
            } while (TextUtils.isEmpty(responseBody) && retriesLeft-- > 0)
        }


        private fun fetchSplash() {

            // An empty body, a null Gson result or a status_code other than 0 all yield null, and
            // then nothing is deleted, saved or downloaded.
            val responseBody = c_2.a("https://api.example/life/client/app/launch_screen").b(-1)
                .p()?.ifEmpty { null }?.let {
                    Gson().fromJson<SplashPageBean>(it, object : TypeToken<SplashPageBean>() {}.type)
                        ?.takeIf { splashPageBean -> splashPageBean.status_code == 0 }
                }?.data

            responseBody?.run {
                // The old image is removed only when its file name differs from the new uri's, and
                // the download is skipped when uri is null.
                cleanupOldImage(uri)
                saveSplashData(this)
                uri?.let {
                    downloadImage(it)
                }
            }
        }


        /**
        本地已经缓存了同一图片，就不需要更新；否则删除旧图片
        */
        private fun cleanupOldImage(newFilePath: String?) {
            // Names are compared after the last separator. A uri ending in x.png matches a cached
            // /cache/x.png, so that file is kept; a different name deletes the old file and clears
            // the stored path. If the old file is already gone, the path is left unchanged.
            val localLocalPath = splashModel.getLocalPath()
            if (TextUtils.isEmpty(newFilePath) || TextUtils.isEmpty(localLocalPath)) {
                return
            }
            newFilePath?.substringAfterLast(File.separator)?.run {
                if (this == localLocalPath.substringAfterLast(File.separator)) {
                    return
                }
            }

            File(localLocalPath).takeIf { it.exists() }
                ?.apply {
                    delete()
                    splashModel.setLocalPath("")
                }
        }


        private fun saveSplashData(data: SplashDataBean) {

            // Missing fields fall back to empty strings, a limit of 3 showings per day and a show
            // time of 3. Timestamps arrive in seconds and are stored in milliseconds, so 100
            // becomes 100000. A missing strategy gives 0 for both ends, and then isInDateRange
            // never passes.
            splashModel.setSplashID(data.id ?: "")
            splashModel.setScheme(data.scheme ?: "")
            splashModel.setImageUri(data.uri ?: "")
            splashModel.setLaunchTotalTime(data.strategy?.feq_limit ?: 3)
            splashModel.setStartTimestamp((data.strategy?.start_timestamp ?: 0L) * 1000L)
            splashModel.setEndTimestamp((data.strategy?.end_timestamp ?: 0L) * 1000L)
            splashModel.setLaunchDuration(data.show_time ?: 3)
        }

        private fun downloadImage(uri: String) {
            // Matching file names mean the cached image is reused. When both the uri and the
            // stored path are empty, both names are empty and this branch returns first.
            val sourceName = uri.substringAfterLast(File.separatorChar)
            val localName = SplashModel.getLocalPath().substringAfterLast(File.separatorChar)

            if (sourceName == localName) {
                a_2.b("splash already download")
                return
            }

            if (TextUtils.isEmpty(uri)) {
                a_2.b("splash don't need download")
                return
            }

            // Built from the same cache directory and file name that are handed to the downloader
            // below, so it is the path recorded on success.
            val localPath = AppContext.getAppContext().cacheDir.absolutePath +
                    File.separatorChar +
                    uri.substringAfterLast(File.separatorChar)

            e.b(AppContext.getAppContext())
                .b(uri)
                .a(uri.substringAfterLast(File.separatorChar))
                .c(AppContext.getAppContext().cacheDir.absolutePath)
                .a(object : com.ss.android.socialbase.downloader.c.a_2() {
                    // The local path is stored only here, so canShowSplash keeps returning false
                    // for a new image until its download completes.
                    override fun e(info: com.ss.android.socialbase.downloader.f.b_2?) {
                        a_2.b("download success")
                        splashModel.setLocalPath(localPath)
                    }
                })
                .j()
        }

    }


}
