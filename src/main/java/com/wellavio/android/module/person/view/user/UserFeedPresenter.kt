/*
 * Loads a user's feed lists off the main thread and passes the results to the attached view.
 * loadData reads the cached list, onVisible fetches a fresh page and loadMore fetches the next
 * page. Each goes through submitTask to TaskManager under the single listenerToken, with
 * resultHandler on the main looper as the receiver. handleMessage sorts each result by
 * message.what into the view's refresh or load-more callbacks, and reset detaches the view and
 * cancels the token's tasks. The cache key comes from feedType alone, while the network URL is
 * baseUrl plus userId, so setUserId must be called before a network load.
 */
package com.wellavio.android.module.person.view.user

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.wellavio.android.common.utils.ListCacheKeys
import com.wellavio.android.common.utils.task.TaskManager
import com.wellavio.android.life.basefeed.BaseFeedPresenter
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.ModelResult

import logging.core.Logger2
import java.util.concurrent.Callable

/** 控制器，以及分发具体加载逻辑【本地、网络缓存】
 */
class UserFeedPresenter(feedType: Int) : BaseFeedPresenter(feedType) {

    /**
     * Stays 0 until setUserId; it is appended to baseUrl for every network load.
     */
    private var userId: Long = 0
    /**
     * A field of this class that getFeedType returns; setFeedType changes the cache key that later
     * loads use.
     */
    private var feedType: Int = 0
    private val TAG = "UserFeedPresenter"
    private val baseUrl = "https://api.example/life/client/item/userwork_list?user_id="

    // 异步任务管理
    private val listenerToken: TaskManager.TaskId = TaskManager.getInstance().createTaskId()
    /**
     * Passes this presenter as the Handler callback, so task results come to handleMessage on the
     * main thread.
     */
    private val resultHandler = Handler(Looper.getMainLooper(), this)

    fun setUserId(userId: Long) {
        this.userId = userId
    }

    fun getUserId(): Long {
        return userId
    }

    init {
        // Runs after the property initializers, so feedType ends up as the constructor value.
        this.feedType = feedType
    }

    override fun getFeedType(): Int {
        return feedType
    }

    fun setFeedType(feedType: Int) {
        this.feedType = feedType
    }

    fun getBaseUrl(): String {
        return baseUrl
    }

    override fun attachView(view: FeedItemOperations.FeedLoadCallback) {
        setView(view)
    }

    /**
     * Passes false for isPullToRefresh and this presenter's hashCode as the caller id.
     */
    override fun loadMore() {
        Logger2.tag(TAG).log("loadMore")
        submitTask(Callable { FeedListRepository.loadFeedPage(baseUrl + userId.toString(), getPageTag(), false, hashCode()) }
                , TASK_USER_FEED_LOAD_MORE_SUCC)
    }

    /**
     * Passes true for isPullToRefresh on every call. It reuses the refresh message code, so
     * network results go to the same view callback as cached ones.
     */
    override fun onVisible() {
        Logger2.tag(TAG).log("refresh")
        submitTask(Callable { FeedListRepository.loadFeedPage(baseUrl + userId.toString(), getPageTag(), true, hashCode()) }
                , TASK_USER_FEED_REFRESH_SUCC)
    }

    /**
     * The view is cleared first, so a result message that still arrives finds no view and
     * handleMessage returns false.
     */
    override fun reset() {
        setView(null)
        TaskManager.getInstance().cancel(listenerToken)
    }

    override fun loadData() {
        Logger2.tag(TAG).log("loadData")
        // Reads only the cache for the current page tag; no network request is made here.
        submitTask(Callable { FeedListRepository.getCachedList(getPageTag()) }, TASK_USER_FEED_REFRESH_SUCC)
    }

    override fun getPageTag(): String {
        // The key depends on feedType only, not on userId.
        return ListCacheKeys.instance.userPostKey(getFeedType().toLong())
    }

    fun clearTimeMap() {
        Logger2.tag(TAG).log("clearTimeMap")
        // Builds the same key as getPageTag.
        FeedListRepository.clearList(ListCacheKeys.instance.userPostKey(getFeedType().toLong()))
    }

    override fun handleMessage(message: Message): Boolean {
        // The superclass's return value is ignored; only the branches below decide what this
        // method returns.
        super.handleMessage(message)
        val view = getView()
        if (view != null && message != null) {
            val obj = message.obj
            if (obj is ModelResult<*>) {
                // Unchecked cast: only the outer ModelResult type is checked above.
                val result = obj as ModelResult<List<FeedData>>
                when (message.what) {
                    TASK_USER_FEED_REFRESH_SUCC -> {
                        val data = result.data
                        // Non-null data goes to onRefreshSuccess; otherwise onRefreshTagSuccess
                        // gets the message, or an empty string when that is null.
                        return if (data != null) {
                            view.onRefreshSuccess(data, result.extra, result)
                            true
                        } else {
                            view.onRefreshTagSuccess(result.message.orEmpty(), result.extra, result)
                            true
                        }
                    }
                    TASK_USER_FEED_LOAD_MORE_SUCC -> {
                        val data = result.data
                        // Same split for paging: data goes to onLoadMoreSuccess, otherwise the
                        // message goes to onLoadMoreTagSuccess.
                        if (data != null) {
                            view.onLoadMoreSuccess(data, result.extra)
                            return true
                        } else {
                            view.onLoadMoreTagSuccess(result.message.orEmpty(), result.extra, result)
                            return true
                        }
                    }
                    else -> {
                    }
                }
            }
        }
        // Reached when there is no view, obj is not a ModelResult or what matches neither code.
        return false
    }

    /**
     * The taskType given here is the value handleMessage matches against message.what.
     */
    private fun submitTask(callable: Callable<ModelResult<List<FeedData>>>, taskType: Int) {
        TaskManager.getInstance().submitTracked<ModelResult<List<FeedData>>>(listenerToken, resultHandler, callable, taskType)
    }

    companion object {
        /**
         * Two distinct codes keep refresh results and next-page results on separate view
         * callbacks.
         */
        private const val TASK_USER_FEED_REFRESH_SUCC = 1000
        private const val TASK_USER_FEED_LOAD_MORE_SUCC = 1001
    }

    /** The community rank request is the home feed's; profile lists have none. */
    override fun pause() {
    }
}
