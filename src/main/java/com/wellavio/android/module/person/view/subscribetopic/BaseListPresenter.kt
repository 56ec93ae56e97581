/*
 * Drives paged loading for one user. refresh clears the stored data, resets the cursor to 0 and
 * fetches the first page, while loadMore fetches from the current pageCursor. Subclasses implement
 * fetchPage and clearData. Results arrive as Messages in handleResult, which switches on the same
 * request codes and hands the list to the ItemsView listener.
 */
package com.wellavio.android.module.person.view.subscribetopic

import android.app.Activity
import android.os.Handler
import android.os.Message
import com.wellavio.android.common.utils.task.TaskPresenter
import logging.core.Logger2
import kotlin.jvm.Volatile

abstract class BaseListPresenter<T>(open val activity: Activity, open val userId: Long)
    : TaskPresenter<ItemsView<T>>() {

    /**
     * Marked volatile so that a write from any thread is seen by loadMore and refresh.
     */
    @Volatile
    var pageCursor = 0L

    private val tag = "AbsFixPresenter"

    abstract fun fetchPage(cursor: Long, userId: Long, requestCode: Int)

    abstract fun clearData(userId: Long)

    private val msgRefresh = 1
    private val msgLoadMore = 2

    /**
     * Posts obj to the handler under the code what, and does nothing when handler is null.
     */
    fun sendMessage(handler: Handler?, obj: Any?, what: Int) {
        handler?.run {
            val msg = this.obtainMessage(what)
            msg.obj = obj
            msg.sendToTarget()
        }
    }

    fun loadMore() {
        fetchPage(pageCursor, this.userId, msgLoadMore)
    }

    fun refresh() {
        clearData(this.userId)
        pageCursor = 0
        fetchPage(pageCursor, this.userId, msgRefresh)
    }

    override fun handleResult(msg: Message) {
        super.handleResult(msg)
        Logger2.tagged(tag).log("handleMsg msg.what: ${msg.what}")
        when (msg.what) {
            // A null or non-list obj still reaches the listener, as null.
            msgRefresh -> (msg.obj as? List<T>)?.also {
                listener.addItems(it)
            } ?: listener.addItems(null)

            msgLoadMore -> (msg.obj as? List<T>)?.also {
                listener.setItems(it)
            } ?: listener.setItems(null)
        }
    }
}
