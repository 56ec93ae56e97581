/*
 * Runs the fixed-list feed requests of FixedListService as TaskManager tasks that all share one
 * cancel token, then hands each result to the attached view. onVisible and loadData submit their
 * tasks with code 1 (refresh), and loadMore submits with code 2. handleMessage sends each message
 * to dispatchResult while a view is attached, and to onDetachedMessage when none is. Subclasses
 * supply getBizType, which keys both the service requests and the memory cache, and
 * shouldUseCache.
 */
package com.wellavio.android.module.fixedlist_common

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Pair
import com.wellavio.android.life.task.TaskManager
import com.wellavio.android.life.basefeed.BaseFeedPresenter
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.ModelResult

abstract class AbsFixedListPresenter(private val feedType: Int) : BaseFeedPresenter(feedType) {

    /**
     * One token for every task submitted here, so reset can cancel them all together.
     */
    val cancelKey: TaskManager.TaskToken = TaskManager.getInstance().newToken()
    val service: FixedListService = FixedListService.INSTANCE
    val bodyParams: List<Pair<String, String>> = ArrayList()
    /**
     * Sent with every service call. Entries only grow through addCustomBodyParams and are never
     * removed here, so repeated calls keep duplicates.
     */
    val customBodyParams: MutableList<Pair<String, String>> = ArrayList()

    override fun getFeedType(): Int {
        return feedType
    }

    open fun onDetachedMessage(msg: Message?) {

    }

    override fun getPageTag(): String {
        // The page tag is the same string that keys service requests and clearMemory.
        return getBizType()
    }

    abstract fun getBizType(): String

    /**
     * Whether loadData should use the memory cache.
     */
    abstract fun shouldUseCache(): Boolean

    fun addCustomBodyParams(customBodyParams: List<Pair<String, String>>) {
        for (k in customBodyParams) {
            this.customBodyParams.add(k)
        }
    }

    override fun attachView(view: FeedItemOperations.FeedLoadCallback) {
        super.attachView(view)
    }

    /**
     * The view is detached first, so any result that arrives before cancellation goes to
     * onDetachedMessage. The cache-clearing task is submitted without cancelKey, so cancelTasks
     * does not target it.
     */
    override fun reset() {
        setView(null)
        TaskManager.getInstance().execute {
            clearCache()
        }
        TaskManager.getInstance().cancelTasks(true, cancelKey)
    }

    override fun onVisible() {
        // Code 1 makes dispatchResult treat this result as a refresh, the same as loadData.
        TaskManager.getInstance().submitWithCallback(cancelKey, handler, { service.refresh(getBizType(), bodyParams, customBodyParams) }, 1)
    }

    override fun loadData() {
        TaskManager.getInstance().submitWithCallback(cancelKey, handler, { service.loadData(getBizType(), bodyParams, customBodyParams, shouldUseCache()) }, 1)
    }

    override fun loadMore() {
        TaskManager.getInstance().submitWithCallback(cancelKey, handler, { service.loadMore(getBizType(), bodyParams, customBodyParams) }, 2)
    }

    override fun pause() {
    }

    open fun clearCache() {
        service.clearMemory(getBizType())
    }

    /**
     * Returns true on both paths, so the message counts as handled after the base handler has seen
     * it.
     */
    override fun handleMessage(msg: Message): Boolean {
        super.handleMessage(msg)
        if (getView() == null) {
            onDetachedMessage(msg)
        } else {
            dispatchResult(msg)
        }
        return true
    }

    /**
     * Matches msg.what against the code given at submission. Messages with any other code, or
     * whose obj is not a ModelResult, are dropped silently.
     */
    open fun dispatchResult(msg: Message?) {
        when (msg?.what) {
            1 -> {
                if (msg.obj is ModelResult<*>) {
                    val result: ModelResult<List<FeedData>> = msg.obj as ModelResult<List<FeedData>>
                    if (result.isSuccess) {
                        // A success with null data calls no callback at all, and the return still
                        // skips the failure path.
                        result.data?.run {
                            getView()?.onRefreshSuccess(result.data, result.extra, result)
                        }
                        return
                    }
                    // On failure the Tag callback always fires. For example, a failed result with
                    // a null message calls onRefreshTagSuccess("", null, result).
                    result.message?.let { getView()?.onRefreshTagSuccess(it, null, result) } ?: run {
                        getView()?.onRefreshTagSuccess("", null, result)
                    }
                }
            }
            2 -> {
                if (msg.obj is ModelResult<*>) {
                    val result: ModelResult<List<FeedData>> = msg.obj as ModelResult<List<FeedData>>
                    if (result.isSuccess) {
                        result.data?.run {
                            getView()?.onLoadMoreSuccess(result.data, result.extra, result)
                        }
                        return
                    }
                    result.message?.let { getView()?.onLoadMoreTagSuccess(it, null, result) } ?: run {
                        getView()?.onLoadMoreTagSuccess("", null, result)
                    }

                }
            }
        }
    }

    companion object {
        private const val TAG = "AbsFixedListPresenter"
    }
}
