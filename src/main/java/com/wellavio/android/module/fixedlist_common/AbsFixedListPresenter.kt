package com.wellavio.android.module.fixedlist_common

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Pair
import com.wellavio.android.life.task.CancelableTaskManager
import com.wellavio.android.life.basefeed.BaseFeedPresenter
import com.wellavio.android.life.basefeed.FeedContract.FeedView
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.ModelResult

abstract class AbsFixedListPresenter(private val feedType: Int) : BaseFeedPresenter(feedType) {

    val cancelKey: CancelableTaskManager.TaskToken = CancelableTaskManager.inst().generateKey()
    /**
     * Results are posted to the main looper with this presenter as callback, so handleMessage and
     * the view callbacks run on the UI thread.
     */
    val handler: Handler = Handler(Looper.getMainLooper(), this)
    val service: FixedListService = FixedListService
    val bodyParams: List<Pair<String, String>> = ArrayList()
    val customBodyParams: MutableList<Pair<String, String>> = ArrayList()

    override fun getFeedType(): Int {
        return feedType
    }

    open fun onDetachedMessage(msg: Message?) {

    }

    override fun getPageTag(): String {
        return getBizType()
    }

    abstract fun getBizType(): String

    /**
     * Whether loadData should use the memory cache.
     */
    abstract fun shouldUseCache(): Boolean

    /**
     * Appends, keeping duplicates and existing entries.
     */
    fun addCustomBodyParams(customBodyParams: List<Pair<String, String>>) {
        for (k in customBodyParams) {
            this.customBodyParams.add(k)
        }
    }

    override fun loadMore2(view: FeedView) {
        super.loadMore2(view)
    }

    /**
     * The view is dropped first so results still arriving go to onDetachedMessage, and the cache
     * clear is not submitted under cancelKey, so the cancel below does not drop it.
     */
    override fun reset() {
        setView(null)
        CancelableTaskManager.inst().execute {
            clearCache()
        }
        CancelableTaskManager.inst().cancelTasks(true, cancelKey)
    }

    override fun onVisible() {
        // Code 1 makes dispatchResult treat this result as a refresh, the same as refresh3.
        CancelableTaskManager.inst().submitWithCallback(cancelKey, handler, { service.refresh(getBizType(), bodyParams, customBodyParams) }, 1)
    }

    override fun refresh3() {
        CancelableTaskManager.inst().submitWithCallback(cancelKey, handler, { service.loadData(getBizType(), bodyParams, customBodyParams, shouldUseCache()) }, 1)
    }

    override fun onDestroy() {
        // Code 2 sends the result to the load-more callbacks in dispatchResult.
        CancelableTaskManager.inst().submitWithCallback(cancelKey, handler, { service.loadMore(getBizType(), bodyParams, customBodyParams) }, 2)
    }

    open fun clearCache() {
        service.clearMemory(getBizType())
    }

    /**
     * Always consumes the message; with no view attached, results go to onDetachedMessage instead.
     */
    override fun handleMessage(msg: Message?): Boolean {
        super.handleMessage(msg)
        if (view == null) {
            onDetachedMessage(msg)
        } else {
            dispatchResult(msg)
        }
        return true
    }

    /**
     * On success with null data, no callback runs. On failure, the Tag callbacks get the result
     * message, or an empty string when it is null.
     */
    open fun dispatchResult(msg: Message?) {
        when (msg?.what) {
            1 -> {
                if (msg.obj is ModelResult<*>) {
                    val result: ModelResult<List<FeedData>> = msg.obj as ModelResult<List<FeedData>>
                    if (result.isSuccess) {
                        result.data?.run {
                            view?.onRefreshSuccess(result.data, result.extra, result)
                        }
                        return
                    }
                    result.message?.let { view?.onRefreshTagSuccess(it, null, result) } ?: run {
                        view?.onRefreshTagSuccess("", null, result)
                    }
                }
            }
            2 -> {
                if (msg.obj is ModelResult<*>) {
                    val result: ModelResult<List<FeedData>> = msg.obj as ModelResult<List<FeedData>>
                    if (result.isSuccess) {
                        result.data?.run {
                            view?.onLoadMoreSuccess(result.data, result.extra, result)
                        }
                        return
                    }
                    result.message?.let { view?.onLoadMoreTagSuccess(it, null, result) } ?: run {
                        view?.onLoadMoreTagSuccess("", null, result)
                    }

                }
            }
        }
    }

    companion object {
        private const val TAG = "AbsFixedListPresenter"
    }
}
