/*
 * Loads one user's favorite list for one business type and hands each result to the attached view.
 * Every load runs as a Callable on TaskManager under a single task id. Results come back through a
 * Handler whose callback is this presenter, so handleMessage picks the view method by message
 * code. Code 1000 carries refresh and cached loads, and 1001 carries load more. Subclasses supply
 * getBizType, and the owning fragment sets userId and listType after construction.
 */
package com.wellavio.android.module.person.view.subscribefavorite.v2.basic

import android.os.Handler
import android.os.Message
import com.wellavio.android.common.utils.task.TaskManager
import com.wellavio.android.life.basefeed.BaseFeedPresenter
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.ModelResult
import com.wellavio.android.module.person.view.user.FeedListRepository
import java.util.concurrent.Callable

abstract class BasicPresenter(feedType: Int) : BaseFeedPresenter(feedType) {
    override fun getFeedType(): Int {
        return listType
    }

    var userId = 0L
    open var listType = feedType
    abstract fun getBizType(): Int
    private val cacheToken: TaskManager.TaskId = TaskManager.getInstance().createTaskId()
    /**
     * Handler(Callback) binds to the Looper of the constructing thread, so results are delivered
     * on that thread, and that thread must have a Looper.
     */
    private val resultHandler = Handler(this)
    val baseUrl = "https://feed.example/life/client/favorite/list_v2?user_id="

    /**
     * The view is detached first, so any result that still arrives is dropped by the null-view
     * check in handleMessage.
     */
    override fun reset() {
        setView(null)
        TaskManager.getInstance().cancel(cacheToken)
    }

    override fun attachView(view: FeedItemOperations.FeedLoadCallback) {
        setView(view)
    }

    override fun onVisible() {
        // The query is baseUrl, then userId, then the biz type: userId 42 with biz type 3 gives
        // baseUrl + "42&biz_type=3".
        submitTask(Callable { FeedListRepository.loadFeedPage(baseUrl + userId.toString() + "&biz_type=" + getBizType(), getPageTag(), true, this.hashCode()) }, 1000)
    }

    /**
     * Reads only the cached list for the page tag, so it does not need userId to be set yet.
     */
    override fun loadData() {
        submitTask(Callable { FeedListRepository.getCachedList(getPageTag()) }, 1000)
    }

    override fun loadMore() {
        submitTask(Callable { FeedListRepository.loadFeedPage(baseUrl + userId.toString() + "&biz_type=" + getBizType(), getPageTag(), false, this.hashCode()) }, 1001)
    }

    private fun submitTask(callable: Callable<ModelResult<List<FeedData>>>, what: Int) {
        TaskManager.getInstance().submitTracked(cacheToken, resultHandler, callable, what)
    }

    override fun handleMessage(msg: Message): Boolean {
        super.handleMessage(msg)
        val view = getView()
        if (view == null) {
            return false
        }
        if (msg == null) {
            return false
        }
        if (msg.obj == null) {
            return false
        }
        val retValObj = msg.obj
        // Anything other than a ModelResult falls through to return false, as does any code other
        // than 1000 or 1001.
        val result = retValObj as? ModelResult<List<FeedData>>
        if (result != null) {
            // 1000 delivers refresh results, 1001 load-more results
            when (msg.what) {
                1000 -> {
                    val data = result.data
                    // An empty list counts as no data, so a null or empty page goes to the tag
                    // callback with the result message, or an empty string.
                    val dataNotNull = if (data == null || data.isEmpty()) null else result.data
                    if (dataNotNull != null) {
                        view!!.onRefreshSuccess(dataNotNull, result.extra, result)
                    } else {
                        view!!.onRefreshTagSuccess(result.message ?: "", result.extra, result)
                    }
                    return true
                }
                1001 -> {
                    val data = result.data
                    val dataNotNull = if (data == null || data.isEmpty()) null else result.data
                    if (dataNotNull != null) {
                        view!!.onLoadMoreSuccess(dataNotNull, result.extra, result)
                    } else {
                        view!!.onLoadMoreTagSuccess(result.message ?: "", result.extra, result)
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Keys into the SparseArray carried as a result's extra; FavoriteListFragment.updateCounts
     * reads them.
     */
    companion object {
        const val KEY_FAVORITE_SKU_COUNT = 2
        const val KEY_FAVORITE_POI_COUNT = 3
    }

    /** The community rank request is the home feed's; profile lists have none. */
    override fun pause() {
    }
}
