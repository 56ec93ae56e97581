/*
 * Loads feed pages and a community rank record on background tasks and hands each result to the
 * attached view on the main thread. onVisible, loadMore and loadData each wrap their work in a
 * Callable and give it to submitTask with a message code; handleMessage then switches on that same
 * code to choose the view callback. Every task is registered under the one subscription id, and
 * the view is set in attachView and cleared in reset. attachView must come before any load,
 * because handleMessage drops every result while no view is attached.
 */
package com.wellavio.android.feed.presenter

import android.os.Handler
import android.os.Looper
import android.os.Message
import b.a.a_2
import com.bytedance.ies.utility.SharedPrefHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.monitor.EventTracker
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.utils.ListCacheKeys
import com.wellavio.android.common.utils.task.TaskManager
import com.wellavio.android.life.basefeed.BaseFeedPresenter
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.data.FeedListManager
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.FetchFeedRankResponse
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.ResponseWrapper
import com.ss.android.socialbase.basenetwork.c_2
import org.json.JSONObject
import java.util.concurrent.Callable

/**
 * feedType is passed to the base class and is also used for the page tag and the rank request's
 * list_type.
 */
open class FeedPresenter(private val feedType: Int) : BaseFeedPresenter(feedType) {
    companion object {
        /**
         * Message codes used by submitTask and matched in handleMessage; they must stay distinct
         * so each result reaches the right branch.
         */
        private const val MSG_REFRESH_SUCCESS = 1000
        private const val MSG_LOAD_MORE_SUCCESS = 1001
        private const val MSG_GET_COMMUNITY_RANK = 10002
        private const val BASE_URL = "https://api.example/life/client/feed/stream"
        private const val FETCH_FEED_RANK = "https://api.example/life/client/feed/fetch_rank"
    }

    /**
     * One id is shared by all submissions, so the single cancel in reset covers every pending feed
     * and rank task.
     */
    private val subscription: TaskManager.TaskId = TaskManager.getInstance().createTaskId()
    /**
     * Passing this as the callback runs handleMessage on the main looper; the same handler also
     * posts the rank error toast.
     */
    private val resultHandler: Handler = Handler(Looper.getMainLooper(), this)


    override fun getFeedType(): Int {
        return feedType
    }


    override fun attachView(view: FeedItemOperations.FeedLoadCallback) {
        setView(view)
        a_2.a("FeedPresenter").c("attach " + getPageTag() + " " + hashCode())

    }

    override fun getPageTag(): String {
        // The key derived from the feed type serves as the list key for FeedListManager and the
        // list_key tracked in events.
        return ListCacheKeys.instance.feedListKey(getFeedType())
    }

    /**
     * Clearing the view first means a result that arrives after reset hits the null-view check in
     * handleMessage and is dropped.
     */
    override fun reset() {
        setView(null)
        TaskManager.getInstance().cancel(subscription)
        a_2.a("FeedPresenter").c("detach " + getPageTag() + " " + hashCode())
    }

    override fun onVisible() {
       // Tracks the load with 0 for refresh (loadMore sends 1) and then fetches with the refresh
       // flag true; a tracking error is swallowed so the fetch still runs.
       submitTask(Callable {
           val params = JSONObject()
           try {
             params.put("list_key", getPageTag())
             EventTracker.track("life_load_feed", 0, params)
         } catch (e: Exception) {
             // tracking failures do not block loading
         }
         FeedListManager.loadFromNet(BASE_URL, getPageTag(), true, hashCode())
         }, MSG_REFRESH_SUCCESS )
    }

    override fun loadMore() {
        // Same as onVisible, but it tracks 1, passes false to loadFromNet and delivers through the
        // load-more code.
        submitTask(Callable {
            val params = JSONObject()
            try {
                params.put("list_key", getPageTag())
                EventTracker.track("life_load_feed", 1, params)
        } catch (e: Exception) {
            // tracking failures do not block loading
        }
        FeedListManager.loadFromNet(BASE_URL, getPageTag(), false, hashCode()) }, MSG_LOAD_MORE_SUCCESS )
    }

    override fun loadData() {
        // Reads the list stored under the page tag and reports it with the refresh code, so the
        // view handles it exactly like a network refresh.
        submitTask(Callable {
            FeedListManager.loadData(getPageTag())
        }, MSG_REFRESH_SUCCESS)
    }

    override fun handleMessage(message: Message): Boolean {
        super.handleMessage(message)
        val view = getView()
        // Without a view nothing can be shown, so the message is reported as not handled.
        if (view == null || message == null) {
            return false
        }
        when (message.what) {
            MSG_REFRESH_SUCCESS -> {
                // as? yields null for any other payload type, which skips this branch and ends in
                // the final return false.
                val result: ModelResult<List<FeedData>>? = (message.obj as? ModelResult<List<FeedData>>)
                if (result != null) {
                    val list = result.data
                    // A null list is not an error path: the result's message, or "" when it has
                    // none, goes to the tag callback instead.
                    if (list != null) {
                        view.onRefreshSuccess(list, result.extra, result)
                    } else {
                        val msg = result.message
                        if (msg != null) {
                            view.onRefreshTagSuccess(msg, result.extra, result)
                        } else {
                            view.onRefreshTagSuccess("", result.extra, result)
                        }
                    }
                    return true
                }
            }
            MSG_LOAD_MORE_SUCCESS -> {
                val result: ModelResult<List<FeedData>>? = (message.obj as? ModelResult<List<FeedData>>)
                if (result != null) {
                    val list = result.data
                    if (list != null) {
                        view.onLoadMoreSuccess(list, result.extra, result)
                    } else {
                        val msg = result.message
                        if (msg != null) {
                            view.onLoadMoreTagSuccess(msg, result.extra, result)
                        } else {
                            view.onLoadMoreTagSuccess("", result.extra, result)
                        }
                    }
                    return true
                }
            }
            // A rank payload goes to onRankLoaded. When there is no payload, a non-blank error
            // message is shown as a toast.
            MSG_GET_COMMUNITY_RANK -> {
                val result: ModelResult<FetchFeedRankResponse>? = message.obj as? ModelResult<FetchFeedRankResponse>
                if (result != null) {
                    val response: FetchFeedRankResponse? = result.data
                    if (response != null) {
                        a_2.a("FeedPresenter").c("MSG_GET_COMMUNITY_RANK showRank: " + response.show_rank + ", rank: " + response.rank)
                        getView()?.let {
                            it.onRankLoaded(response)
                            return false
                        }
                    }
                    val errMsg: String? = result.message
                    if (errMsg != null) {
                        // A message such as "   " counts as blank, so no toast is shown; this also
                        // applies to the empty message of the -4 fallback.
                        val msg = if (errMsg.isBlank()) null else errMsg
                        if (msg != null) {
                            a_2.a("FeedPresenter").c("MSG_GET_COMMUNITY_RANK errMsg: " + msg)
                            resultHandler.post(ShowToastRunnable(msg))
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * T is fixed by the Callable, so feed and rank results share this path and differ only by the
     * message code.
     */
    protected fun <T> submitTask(callable: Callable<ModelResult<T>>, what: Int) {
        TaskManager.getInstance().submitTracked(subscription, resultHandler, callable, what)
    }

    /**
     * Rank fetch runs only for logged-in users. An id of 0 is treated as no id, which skips the
     * per-user preference check.
     */
    override fun pause() {
        if (!PersonService_Proxy.INSTANCHE.isLogin()) {
            return
        }
        val userId = PersonService_Proxy.INSTANCHE.getMyUserId().let { id -> if (id == 0L) null else id }
        if (userId != null) {
            val sp = SharedPrefHelper.a(AppContext.getContext())
            // For user 42 the key is "has_shown_rank_42"; when the lookup on it returns true, no
            // request is made.
            val prefKey = "has_shown_rank_" + userId
            if (sp.a(prefKey, false)) {
                return
            }
        }
        a_2.a("FeedPresenter").c("getCommunityRank listKey: " + this.getPageTag())
        try {
            // The request body carries only list_type taken from the feed type.
            submitTask(Callable<ModelResult<FetchFeedRankResponse?>> {
                val params = JSONObject()
                params.put("list_type", getFeedType())
                var response: ResponseWrapper<FetchFeedRankResponse>? = null
                try {
                    a_2.a("FeedNet").c("postJsonResponse: " + FETCH_FEED_RANK)
                    val result = c_2.a(FETCH_FEED_RANK).b(512000).a(params.toString().toByteArray()).b("application/json; charset=utf-8").q()
                    // A null or empty body leaves response null, which leads to the fallback
                    // failure result.
                    if (result != null && !result.isEmpty()) {
                        response = Gson().fromJson(result, object : TypeToken<ResponseWrapper<FetchFeedRankResponse>>() {
                        }.type) as ResponseWrapper<FetchFeedRankResponse>
                    }
                } catch (t: Throwable) {
                    // Request and parse errors are caught here, so the task still returns a result
                    // instead of throwing.
                    a_2.a("FeedService").a(t)
                }
                if (response != null) {
                    a_2.a("FeedPresenter").c("getCommunityRank response status_code: " + response.status_code + ", status_message: " + response.status_message)
                    // status_code 0 with data gives success; 0 without data gives null and falls
                    // through to the fallback; any other code gives a failure whose status_message
                    // can be shown as a toast.
                    val result: ModelResult<FetchFeedRankResponse?>? = if (response.status_code == 0) {
                        response.data?.let { data: FetchFeedRankResponse ->
                            ModelResult(true, 0, "", data, null)
                        }
                    } else {
                        ModelResult(false, response.status_code, response.status_message, null, null)
                    }
                    if (result != null) {
                        return@Callable result
                    }
                }
                ModelResult(false, -4, "", null)
            }, MSG_GET_COMMUNITY_RANK)
        } catch (e: Exception) {
            a_2.a("FeedPresenter").a(e)
        }

    }

    /**
     * Posted from handleMessage so the toast is shown by a separate main-thread run.
     */
    private class ShowToastRunnable(private val message: String) : Runnable {
        override fun run() {
            ToastManager.showCentered(AppContext.getContext(), message)
        }
    }
}
