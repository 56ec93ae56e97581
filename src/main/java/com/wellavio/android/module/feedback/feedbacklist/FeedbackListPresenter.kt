/*
 * Loads the feedback list on a single background thread, parses it with Gson, records the first
 * entry's id and hands the reversed list to the view on the UI thread. setView must be called
 * before loadFeedbackList or openFeedback, because the view is lateinit. The view is cast to
 * Activity, so it must be one.
 */
package com.wellavio.android.module.feedback.feedbacklist

import android.app.Activity
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder
import com.google.gson.GsonBuilder
import com.wellavio.android.module.feedback.FeedbackUtils
import com.wellavio.android.module.feedback.feedback.FeedbackActivity
import com.ss.android.socialbase.basenetwork.c_2
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class FeedbackListPresenter {
    private lateinit var mView: FeedbackListContract.View2
    /**
     * A single thread means repeated loads run one after another, never at the same time.
     */
    private var executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun loadFeedbackList() {
        mView.showLoading()
        executor.execute {
            try {
                val urlUtils =
                    UrlBuilder("https://feedback.example/feedback/2/list/")
                urlUtils.a("appkey", "APP_KEY_PLACEHOLDER")
                urlUtils.a("count", 50)
                val json = c_2.a(urlUtils.build()).b(1024 * 1024).p()
                val builder = GsonBuilder()
                // Date fields in the response are parsed by DateTypeAdapter instead of Gson's
                // default date handling.
                builder.registerTypeAdapter(Date::class.java, DateTypeAdapter())
                val gson = builder.create()
                val feedbackListObject: FeedbackListObject = gson.fromJson(json, FeedbackListObject::class.java)

                val dataList = feedbackListObject.data
                // The id is read before the reverse below, so it comes from the entry that was
                // first in the response.
                if (!dataList.isNullOrEmpty()) {
                    val id = dataList.first()?.id?.toInt() // 获取最新反馈第一项的id
                    FeedbackUtils.setFeedbackMaxId(mView as Activity, id)
                }
                feedbackListObject.data?.reverse()
                (mView as Activity).runOnUiThread {
                    mView.notifyResult(feedbackListObject)
                    mView.dismissLoading()
                }
            } catch (e: Exception) {
                // A failure leaves the list unchanged; the spinner still goes.
                (mView as Activity).runOnUiThread { mView.dismissLoading() }
            }
        }
    }

    fun setView(view: FeedbackListContract.View2) {
        this.mView = view
    }

    /**
     * After shutdown, a later loadFeedbackList makes execute throw RejectedExecutionException.
     */
    fun shutdownExecutor() {
        executor.shutdown()
    }

    fun openFeedback() {
        FeedbackActivity.launch(mView as Activity, "mine_sidebar")
    }
}
