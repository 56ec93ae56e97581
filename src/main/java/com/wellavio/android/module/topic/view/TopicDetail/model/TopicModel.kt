/*
 * Fetches one topic's detail by id and turns the server's reply into a ModelResult. A connectivity
 * check comes first, then the request, a Gson parse into TopicDetailResponseWrapper, and a status
 * check; offline and thrown errors share the same error result.
 */
package com.wellavio.android.module.topic.view.TopicDetail.model

import com.google.gson.Gson
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.utils.ErrorLogger
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.TopicDetail
import com.bytedance.common.utility.NetworkUtils
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder
import com.ss.android.socialbase.basenetwork.c_2

/** The topic detail request: GET topic/detail?topic_id= gives TopicDetailResponseWrapper. */
object TopicModel {
    private const val TOPIC_DETAIL_URL = "https://api.example/life/client/topic/detail"

    /** Runs on a worker thread. A failed request or a topic the server does not give is a failed result. */
    @JvmStatic
    fun getTopicInfo(topicId: Long): ModelResult<TopicDetail?> {
        // When NetworkUtils.c gives false for the app context, no request is made.
        if (!NetworkUtils.c(AppContext.getContext())) {
            return ErrorLogger.INSTANCE.networkErrorResult()
        }
        return try {
            val url = UrlBuilder(TOPIC_DETAIL_URL).apply { a("topic_id", topicId) }.build()
            val wrapper = Gson().fromJson(c_2.a(url).b(512000).p(), TopicDetailResponseWrapper::class.java)
            // The safe calls make detail null when the wrapper, its data or the detail itself is
            // missing.
            val detail = wrapper?.data?.detail
            // Success needs all three: a parsed wrapper, status_code 0 and a detail. For example,
            // status 0 with no detail still fails, with code 0.
            if (wrapper != null && wrapper.status_code == 0 && detail != null) {
                ModelResult(true, 0, wrapper.status_message, detail)
            } else {
                // A null wrapper gives code -1 and no message. Status 5 gives code 5 with the
                // server's message.
                ModelResult(false, wrapper?.status_code ?: -1, wrapper?.status_message, null)
            }
        } catch (e: Exception) {
            // Parse errors as well as request errors end here, the same as being offline.
            ErrorLogger.INSTANCE.networkErrorResult()
        }
    }
}
