/*
 * Loads the user timeline on background tasks and hands the results back on the main thread. Each
 * load wraps a FeedListRepository call in a Callable and submits it under one shared TaskManager
 * id, with a main-looper Handler whose callback is this presenter. handleMessage then routes each
 * ModelResult to the attached view by its message code. The cached list and a network refresh both
 * report as GET_LOAD_DATA, and load-more reports as GET_LOAD_MORE_DATA. The request address and
 * cache key are read from userId when each task runs, so setUserId must come before loading.
 */
package com.wellavio.android.module.person.view.user.v2.timeline

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.wellavio.android.common.utils.task.TaskManager
import com.wellavio.android.common.utils.ListCacheKeys
import com.wellavio.android.life.basefeed.BaseFeedPresenter
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.ModelResult
import com.wellavio.android.module.person.view.user.FeedListRepository

import java.util.concurrent.Callable

import b.a.a_2

// 个人主页时间线 Presenter
class TimelinePresenter (private var pageType: Int): BaseFeedPresenter(pageType) {
    /**
     * Message codes passed as what when a task is submitted and matched again in handleMessage.
     */
    companion object {
        val GET_LOAD_DATA = 1000
        val GET_LOAD_MORE_DATA = 1001

    }
    /**
     * Returns the current field, which setPageType overwrites after construction.
     */
    override fun getFeedType(): Int {
        return pageType;
    }


    fun setPageType(pageType: Int) {

        this.pageType = pageType
    }

    private val tag = "TimelinePresenter"
    private val baseUrl = "https://api.example/client/user/timeline?user_id="

    private var userId:Long = 0
    /**
     * One task id covers all loads, so reset cancels whatever is still running.
     */
    private val cache = TaskManager.getInstance().createTaskId()

    private val mHandler = Handler(Looper.getMainLooper(), this)

    override fun attachView(view: FeedItemOperations.FeedLoadCallback) {
            setView(view)

    }

    /**
     * The view is detached first, so a result that still arrives finds no view and handleMessage
     * returns false.
     */
    override fun reset() {
        setView(null)
        TaskManager.getInstance().cancel(cache)
    }


    fun getBaseUrl(): String {
        return baseUrl
    }

    fun setUserId(userId: Long) {
        this.userId = userId

    }

    fun getUserId(): Long {
        return this.userId
    }




    override fun onVisible() {
        a_2.a(tag).b("refresh")
        // The address is the base followed by the decimal user id, so id 42 ends in "42". true
        // requests a refresh here, while loadMore passes false for the next page.
        val callable = Callable { FeedListRepository.loadFeedPage(getBaseUrl() + "" + getUserId(), getPageTag(), true, this.hashCode()) }
        submitTask(callable, TimelinePresenter.GET_LOAD_DATA)
    }

    override fun loadMore() {
        a_2.a(tag).b("loadMore")
        val callable = Callable { FeedListRepository.loadFeedPage(getBaseUrl() + "" + getUserId(), getPageTag(), false, this.hashCode()) }
        submitTask(callable, TimelinePresenter.GET_LOAD_MORE_DATA)
    }

    override fun loadData() {
        a_2.a(tag).b("loadData")
        // Reads only the cache under getPageTag and reports through GET_LOAD_DATA, so the view
        // treats cached rows as a refresh.
        val callable = Callable { FeedListRepository.getCachedList(getPageTag()) }
        submitTask(callable, TimelinePresenter.GET_LOAD_DATA)
    }

    /**
     * Runs on the main thread through mHandler. A result with data goes to the success callback;
     * with null data, its message, or an empty string, goes to the tag callback. Returns false
     * when no view is attached, obj is not a ModelResult or the code is unknown.
     */
    override fun handleMessage(msg: Message): Boolean {
        super.handleMessage(msg)
        val feedView = getView()
        if (feedView != null && msg != null) {
            val result = msg.obj as? ModelResult<List<FeedData>>
            if (result != null) {
                when (msg.what) {
                    TimelinePresenter.GET_LOAD_MORE_DATA -> {
                        val data = result.data
                        if (data != null) {
                            feedView.onLoadMoreSuccess(data, result.extra, result)
                            return true
                        }
                        feedView.onLoadMoreTagSuccess(result.message ?: "", result.extra, result)
                        return true
                    }
                    TimelinePresenter.GET_LOAD_DATA -> {

                        val data = result.data
                        if (data != null) {
                            feedView.onRefreshSuccess(data, result.extra, result)
                            return true
                        }
                        feedView.onRefreshTagSuccess(result.message ?: "", result.extra, result)
                        return true
                    }
                    else -> {}
                }
            }

        }

        return false
    }

    private fun submitTask(callable: Callable<ModelResult<List<FeedData>>>, what: Int) {
        TaskManager.getInstance().submitTracked(this.cache, mHandler, callable, what)
    }

    /**
     * The key comes from the user id. Each user id therefore gets its
     * own cached list.
     */
    override fun getPageTag(): String {
        return ListCacheKeys.instance.userTimelineKey(getUserId())
    }

    /** The community rank request is the home feed's; profile lists have none. */
    override fun pause() {
    }
}
