/*
 * Presenter that submits message fetches to TaskPresenter as untracked tasks and passes their
 * results to a MessageListListener. Each request is tagged with a what code, and handleResult uses
 * that code to choose the listener callback.
 */
package com.mitanex.android.message

import com.mitanex.android.message.widget.MessageListListener
import com.wellavio.android.common.utils.task.TaskPresenter
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.thrift.message.Message
import java.util.concurrent.Callable

class MessagePresenter : TaskPresenter<MessageListListener>() {
    private val REFRESH_WHAT = 1
    private val LOAD_MORE_WHAT = 2
    var msgType:Int = 0

    /**
     * Read once at construction, so MessageDepend.depend must be set before a presenter is
     * created; refresh and loadMore both pass this same key.
     */
    private val key = MessageDepend.depend.getLoader()

    fun loadMore() {
        // The lambda reads msgType when the task runs, so set msgType before calling loadMore or
        // refresh.
        submitUntrackedTask(Callable { MessageDepend.depend.getMoreMessages(key,msgType) }, LOAD_MORE_WHAT)
    }

    fun refresh() {
        submitUntrackedTask(Callable { MessageDepend.depend.getMessages(key,msgType) }, REFRESH_WHAT)
    }


    override fun handleResult(msg: android.os.Message) {
        super.handleResult(msg)
        if (msg.what == REFRESH_WHAT) {
            // only successful results carry data; anything else is reported as null
            msg.obj?.takeIf { it is ModelResult<*> && it.isSuccess }?.let {
                listener.onMoreMessagesLoaded((it as ModelResult<*>).data as List<Message>)
                return
            }
            listener.onMoreMessagesLoaded(null)
        }else if(msg.what == LOAD_MORE_WHAT){
            msg.obj?.takeIf { it is ModelResult<*> && it.isSuccess }?.let {
                listener.onMessagesLoaded((it as ModelResult<*>).data as List<Message>)
                return
            }
            listener.onMessagesLoaded(null)
        }
    }


}
