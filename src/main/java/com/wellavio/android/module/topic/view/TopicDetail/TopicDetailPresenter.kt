/*
 * Loads a topic's details and follows or unfollows the topic as background work through
 * TaskManager, then returns every result to the main thread through mHandler, where handleMessage
 * routes it by its `what` code to the attached view. Code 1 carries the topic info as a
 * ModelResult. Codes 2 and 3 carry the follow and unfollow outcomes: obj is Boolean true on
 * success, or the error message with the error code in arg1. Results reach the view only between
 * attachView and detachView. detachView also cancels the load task submitted under mTaskId.
 */
package com.wellavio.android.module.topic.view.TopicDetail

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.life.task.TaskManager
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.TopicDetail
import com.wellavio.android.module.topic.view.TopicDetail.model.TopicModel
import com.wellavio.android.tcache.callback.TCacheCallback
import logging.core.Logger2
import java.util.concurrent.Callable

class TopicDetailPresenter(val topicId:Long):Handler.Callback,TopicDetailContract.Presenter{
    companion object {

        private val TAG = "TopicDetailPresenter"

        val tag: String
            get() = TAG
    }


    /**
     * Target for all results; it is null before attachView and after detachView, so every call in
     * handleMessage goes through ?. and a result that arrives with no view is dropped.
     */
    private var mView: TopicDetailContract.ViewContract?=null

    /**
     * Token grouping the tasks this presenter submits with it, so detachView can cancel them
     * together by this one id.
     */
    private val mTaskId = TaskManager.getInstance().newToken()

    /**
     * Bound to the main looper with this presenter as its callback, so handleMessage runs on the
     * UI thread whichever thread the task or service callbacks post from.
     */
    val mHandler = Handler(Looper.getMainLooper(),this)

    override fun loadTopicInfo() {
        // the result is delivered to mHandler with what = 1
        TaskManager.getInstance().submitWithCallback(mTaskId, mHandler,object : Callable<ModelResult<TopicDetail?>> {
            override fun call(): ModelResult<TopicDetail?> {
                return TopicModel.getTopicInfo(topicId)
            }
        }, 1)
    }

    /**
     * Both callback branches below post what = 2, so the view learns the follow outcome only
     * through handleMessage and never directly from this method.
     */
    override fun subscribeTopic() {
        TaskManager.getInstance().execute(object :Runnable{
            override fun run() {
                PersonService_Proxy.INSTANCHE.subscribeTopic(
                        topicId,
                        object : TCacheCallback<Boolean>() {
                            override fun logEntry(b: Boolean?, vararg params: Any) {
                                Logger2.tagged(tag).write("follow topic success,topic_id = $topicId")
                                // Success is marked by a Boolean in obj; handleMessage tells
                                // success from failure only by whether obj is a Boolean, not by
                                // any flag.
                                val msg = Message.obtain()
                                msg.what = 2
                                msg.obj = true
                                mHandler.sendMessage(msg)

                            }

                            override fun log(errCode: Int, errMsg: String?, vararg params: Any) {
                                Logger2.tagged(tag).write("follow topic failed,topic_id = $topicId,error_message = $errMsg")

                                // On failure obj holds errMsg, which may be null, and arg1 holds
                                // the code; a null message reaches the view as "".
                                val msg = Message.obtain()
                                msg.what = 2
                                msg.obj = errMsg
                                msg.arg1 = errCode
                                mHandler.sendMessage(msg)
                            }
                        }
                )
            }

        })
    }

    /**
     * Mirrors subscribeTopic but posts what = 3, with the same Boolean-or-message convention in
     * obj and the error code in arg1.
     */
    override fun unsubscribeTopic() {
        TaskManager.getInstance().execute(object : Runnable {
            override fun run() {
                PersonService_Proxy.INSTANCHE.unSubscribeTopic(topicId, object : TCacheCallback<Boolean>() {
                    override fun logEntry(aBoolean: Boolean?, vararg params: Any) {
                        Logger2.tagged(tag)
                                .write("unfollow topic success,topic_id = {$topicId}")
                        val msg = Message.obtain()
                        msg.what = 3
                        msg.obj = true
                        mHandler.sendMessage(msg)

                    }

                    override fun log(errCode: Int, errMsg: String?, vararg params: Any) {
                        Logger2.tagged(tag).write("unfollow topic failed,topic_id = $topicId,error_message = $errMsg")

                        val msg = Message.obtain()
                        msg.what = 3
                        msg.obj = errMsg
                        msg.arg1 = errCode
                        mHandler.sendMessage(msg)

                    }
                })

            }

        })
    }

    override fun attachView(view: TopicDetailContract.ViewContract) {
        this.mView = view.also { mView=it }
    }

    /**
     * Clearing the view makes results still queued on mHandler fall through the null-safe calls,
     * and cancelTasks(true, mTaskId) stops the load task submitted under this presenter's token.
     */
    override fun detachView() {
        this.mView=null
        TaskManager.getInstance().cancelTasks(true,mTaskId)
    }

    override fun handleMessage(msg: Message): Boolean {
        msg?:return false
        when(msg.what){
            // topic info loaded
            1 -> {
                (msg.obj as? ModelResult<*>)?.let { it ->
                    if(it.isSuccess){
                        mView?.onTopicInfoLoadedSuccess(it.data as? TopicDetail)
                    }else {
                        mView?.onTopicInfoLoadedFail(it.message,it)
                    }
                }
                return true
            }
            // follow result
            2 ->{
                // Example: follow fails with errMsg "timeout" and errCode 500, so obj is a String
                // and the view gets onTopicSubscribeFail("timeout", 500). A success posts true and
                // calls onTopicSubscribeSuccess.
                if(msg.obj is Boolean){
                    mView?.onTopicSubscribeSuccess()
                }else{
                    mView?.onTopicSubscribeFail(msg.obj as? String ?: "",msg.arg1)
                }

            }
            // unfollow result
            3 ->{
                if(msg.obj is Boolean){
                    mView?.onTopicUnSubscribeSuccess()
                }else{
                    mView?.onTopicUnSubscribeFail(msg.obj as? String ?: "",msg.arg1)
                }
            }



        }
        // Codes 2 and 3, as well as unknown codes, end here and report false; only code 1 returns
        // true.
        return false
    }



}
