/*
 * Loads the current user's favorites list for the collection page and passes results to the
 * attached list callback. Every load is submitted under the single taskKey, and TaskManager posts
 * each result to resultHandler on the main looper. Refreshes and cache reads use what 1000, and
 * load-more uses 1001; handleMessage sends them to the refresh or load-more callbacks. reset
 * detaches the view, clears the cached list in the background and cancels pending tracked tasks,
 * so any late result is dropped by handleMessage's null-view check. Removing an item sends an
 * un-collect request on its own thread and does not reload the list.
 */
package com.wellavio.android.module.settings.collection

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder
import com.wellavio.android.auto.DetailDelegateService_Proxy
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.utils.task.TaskManager
import com.wellavio.android.common.utils.ListCacheKeys
import com.wellavio.android.life.basefeed.BaseFeedPresenter
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.data.FeedListManager
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.ModelResult
import logging.core.Logger2
import java.util.concurrent.Callable

class CollectionPresenter(position: Int, userId: Long, pageType: Int) : BaseFeedPresenter(pageType) {

  private var position = position

  private var userId: Long = userId

  private val pageType = pageType

  private val maxBytes = 1024 * 500

  private val loggerTag = "CollectionPresenter"

  /**
   * One id shared by every tracked load, which lets reset cancel them all in one call.
   */
  private val taskKey: TaskManager.TaskId = TaskManager.getInstance().createTaskId()

  /**
   * Results are delivered on the main thread, with this presenter as the message callback.
   */
  private val resultHandler = Handler(Looper.getMainLooper(), this)

  private var baseUrl = "https://api.example/life/client/favorite/list_v2"

  override fun getFeedType(): Int {
    return this.pageType
  }

  /** The list attaches itself here (setFeedLoadCallback); results go to it. */
  override fun attachView(view: FeedItemOperations.FeedLoadCallback) {
    setView(view)
  }

  override fun reset() {
    setView(null)
    // The cache clear goes through execute without taskKey, so the cancel that follows is not tied
    // to it.
    TaskManager.getInstance().execute({
      clearListCache()
    })
    TaskManager.getInstance().cancel(taskKey)
  }

  override fun onVisible() {
    submitTask({
      val uid: Long = PersonService_Proxy.INSTANCHE.getMyUserId()
      loggerTag.apply {
        Logger2.tag(loggerTag).log("refresh uid $uid")
      }

      // The flag is true here and false in loadMore. The result arrives as what 1000, the same
      // path as loadData.
      FeedListManager.loadFromNet(buildListUrl(), listKey, true, hashCode())
    }, 1000)
  }

  /** The list's load-more (BaseFeedFragment.doLoadMore). */
  override fun loadMore() {
    submitTask({
      loggerTag.apply {
        val uid: Long = PersonService_Proxy.INSTANCHE.getMyUserId()
        Logger2.tag(loggerTag).log("load more uid $uid")
      }

      FeedListManager.loadFromNet(buildListUrl(), listKey, false, hashCode())
    }, 1001)
  }

  override fun loadData() {
    submitTask({
      loggerTag.apply {
        Logger2.tag(loggerTag).log("load data list key $listKey")
      }

      // Reads the cached list for listKey. Because it also uses 1000, the list treats it like a
      // refresh.
      FeedListManager.loadData(listKey)
    }, 1000)
  }

  fun clearListCache() {
    loggerTag.apply {
      Logger2.tag(loggerTag).log("clear list cache list key $listKey")
    }
    // 清除上次缓存
    FeedListManager.clearListCache(listKey)
  }

  override fun handleMessage(msg: Message): Boolean {
    super.handleMessage(msg)
    val view = getView() ?: return false
    // Returns false when no view is attached, or when the message carries no object or one that is
    // not a ModelResult. The cast checks only ModelResult, not the list's element type.
    if (msg == null || msg.obj == null) {
      return false
    }
    val result = msg.obj as? ModelResult<List<FeedData>> ?: return false
    return when (msg.what) {
      // refresh result
      1000 -> {
        // A null list selects the tag callback, which gets result.message or "" when that is null.
        val data = result.data as List<FeedData>?
        if (data != null) {
          view.onRefreshSuccess(data, result.extra, result)
        } else {
          view.onRefreshTagSuccess(result.message ?: "", result.extra, result)
        }
        true
      }
      // load more result
      1001 -> {
        val data = result.data as List<FeedData>?
        if (data != null) {
          view.onLoadMoreSuccess(data, result.extra, result)
        } else {
          view.onLoadMoreTagSuccess(result.message ?: "", result.extra, result)
        }
        true
      }
      else -> false

    }
  }

  private fun submitTask(callable: Callable<ModelResult<List<FeedData>>>, message: Int) {
    TaskManager.getInstance().submitTracked(taskKey, resultHandler, callable, message)
  }

  private val listKey: String
    get() = ListCacheKeys.instance.collectionListKey(userId)

  override fun getPageTag(): String = listKey

  /** The community rank request is the home feed's; the collection list has none. */
  override fun pause() {
  }


  /**
   * Starts a raw thread outside taskKey and ignores the request's outcome, so reset cannot cancel
   * it and the list is not refreshed here.
   */
  override fun onUserChanged(itemId: Long) {
    Thread(Runnable {
      loggerTag.apply {
        Logger2.tag(loggerTag).log("delete collection itemId is $itemId")
      }
      // 发送删除列表请求
      DetailDelegateService_Proxy.INSTANCHE.collectionItem(itemId, false)
    }).start()
  }

  private fun buildListUrl(): String {
    val urlBuilder: UrlBuilder = UrlBuilder(baseUrl)
    // Appends biz_type=3 and the signed-in user's id to baseUrl, fetched fresh on each build.
    urlBuilder.a("biz_type", 3)
    urlBuilder.a("user_id", PersonService_Proxy.INSTANCHE.getMyUserId())
    return urlBuilder.build()
  }

  companion object
}
