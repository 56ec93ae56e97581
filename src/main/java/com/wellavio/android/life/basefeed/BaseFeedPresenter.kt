/*
 * Handles user actions on feed cells: following or unfollowing the user a cell shows, and posting
 * a comment on an item, each behind a login check. Follow calls go to the person service with a
 * callback. On success, onFollowResult logs an event through logEvent. On failure, the error is
 * shown and both list delegates get the user's id with a payload. A comment post runs as a
 * TaskManager task given this presenter's main-looper handler and the code 10001. handleMessage
 * acts on that code to update the comment row or show the server's message, but only while a view
 * is attached; reset detaches it.
 */
package com.wellavio.android.life.basefeed

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.app.Fragment
import android.view.KeyEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wellavio.android.auto.FeedDelegateService_Proxy
import com.wellavio.android.auto.FixedListServiceDelegate_Proxy
import com.wellavio.android.auto.LoginService_Proxy
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.dialog.AlertDialogBuilder
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.utils.ErrorLogger
import com.wellavio.android.common.utils.task.TaskManager
import com.wellavio.android.common.widget.CommentDialog
import com.wellavio.android.life.basefeed.data.FeedListManager
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.model.ClientItem
import com.wellavio.android.model.Comment
import com.wellavio.android.model.LiteUser
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.PostCommentResponse
import com.wellavio.android.model.ResponseWrapper
import com.wellavio.android.tcache.callback.Logger2
import logging.core.Logger2 as L2
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.Callable

/**
 * Subclasses may override getFeedType, attachView and onFollowResult. The presenter is also the
 * callback of its own handler, so messages sent to handler arrive in handleMessage.
 */
abstract class BaseFeedPresenter(private val feedType: Int) : FeedItemOperations.FeedActionHandler, Handler.Callback {

    companion object

    private val logTag = "FeedContract"
    /**
     * Value from createTaskId, passed as the first argument of every submitTracked call in
     * submitTask.
     */
    private val executor = TaskManager.getInstance().createTaskId()
    /**
     * Bound to the main looper with this presenter as callback, so handleMessage and the runnables
     * posted to it run on the UI thread; it is also passed to submitTracked along with each task.
     */
    val handler = Handler(Looper.getMainLooper(), this)
    /**
     * Null until attachView or setFeedLoadCallback is called, and again after reset; handleMessage
     * ignores every message while it is null.
     */
    private var view: FeedItemOperations.FeedLoadCallback? = null

    /**
     * Returns the constructor's feedType unless a subclass overrides it.
     */
    open fun getFeedType(): Int = feedType

    fun getView(): FeedItemOperations.FeedLoadCallback? = view

    fun setView(mvpView: FeedItemOperations.FeedLoadCallback?) {
        view = mvpView
    }

    /** Attaches the list view that load results are reported to. */
    open fun attachView(view: FeedItemOperations.FeedLoadCallback) {
        setView(view)
    }

    override fun setFeedLoadCallback(callback: FeedItemOperations.FeedLoadCallback) {
        // Routed through attachView rather than setView, so a subclass override of attachView also
        // runs for callbacks set through the action-handler interface.
        attachView(callback)
    }

    /**
     * Only the view is dropped, so any comment result that arrives afterwards is ignored by
     * handleMessage.
     */
    override fun reset() {
        view = null
    }

    /**
     * Only code 10001 is acted on, the code logItemShow passes with its ModelResult-producing
     * task. Returning false leaves the message unclaimed, so the Handler's own handleMessage is
     * still called by the framework.
     */
    override fun handleMessage(msg: Message): Boolean {
        // 10001: result of posting a comment
        if (view != null && msg != null && msg.what == 10001) {
            // Anything other than a ModelResult in obj becomes null here, and the message is
            // dropped.
            val result = msg.obj as? ModelResult<*>
            if (result != null) {
                val cell = result.data as Comment?
                if (cell != null) {
                    // A posted comment updates row type 16 in both the feed list manager and the
                    // fixed list delegate; the two calls take the arguments in opposite order.
                    FeedListManager.notifyItemChanged(16, cell)
                    FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(cell, 16)
                } else {
                    // Example: a server reply with status_code 5 and a non-blank status_message
                    // gives null data and that message, so it is shown. A success always carries a
                    // comment, so it never reaches this branch.
                    val message = result.message
                    if (!message.isNullOrBlank()) {
                        // Posted rather than run inline, so the message is shown on a later pass
                        // of the main looper, after this message has been handled.
                        handler.post {
                            ErrorLogger.INSTANCE.showResultMessage(result)
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Follows the user tied to the cell, chosen by cell_type. Type 1 uses the item's author, 8 the
     * user card's user, 3 the author argument, 13 the community item's author, and 14 the
     * collect-goods user. Any other or null type does nothing, and a null user in the chosen slot
     * sends no request.
     */
    override fun follow(
        fragment: BaseFeedFragment,
        item: FeedItemWrapper,
        author: LiteUser?
    ) {
        // Logged-out users are sent to login with the click_user_follow label and nothing is
        // followed; the follow is not resumed here afterwards.
        if (!PersonService_Proxy.INSTANCHE.isLogin) {
            LoginService_Proxy.INSTANCE.goToLoginActivity(
                fragment.activity, "click_user_follow",
                fragment.getPageName(), fragment.getPageType()
            )
            return
        }
        // on failure the follow state of the user is refreshed with payload 3
        item.let { feedItem ->
            when (feedItem.feedData?.cell_type?.toInt()) {
                1 -> {
                    feedItem.feedData?.item?.author?.let {

                        // Only case 3 passes the user on to onFollowResult; the other cases pass
                        // null, so their follow event has no to_user_id.
                        PersonService_Proxy.INSTANCHE.follow(it.id, object : Logger2<Long>() {
                            override fun logEntry(entry: Long?, vararg logParameters: Any?) {
                                onFollowResult(fragment, item, null, true)
                            }

                            override fun log(error: Int, errorDesc: String?, vararg logParameters: Any?) {
                                // The author is read again from the cell when the failure arrives.
                                // If it is gone by then, neither the error message nor the row
                                // refresh happens.
                                feedItem.feedData?.item?.author?.let {
                                    if (errorDesc != null) {
                                        handler.post({
                                            ErrorLogger.INSTANCE.showMessage(error, errorDesc)
                                        })
                                    }
                                    // Both list delegates get the same user id and payload, so
                                    // each list can refresh its own rows for that user.
                                    FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(it.id, 3)
                                    FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(it.id, 3)
                                }
                            }
                        })
                    }
                }

                8 -> {
                    feedItem.feedData?.user_item_card?.user?.let {
                        PersonService_Proxy.INSTANCHE.follow(it.id, object : Logger2<Long>() {
                            override fun logEntry(entry: Long?, vararg logParameters: Any?) {
                                onFollowResult(fragment, item, null, true)
                            }

                            override fun log(error: Int, errorDesc: String?, vararg logParameters: Any?) {
                                feedItem.feedData?.user_item_card?.user?.let {
                                    if (errorDesc != null) {
                                        handler.post({
                                            ErrorLogger.INSTANCE.showMessage(error, errorDesc)
                                        })
                                    }
                                    FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(it.id, 3)
                                    FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(it.id, 3)
                                }
                            }
                        })
                    }
                }
                3 -> {
                    // Case 3 captures the author argument, so its failure path needs no re-read
                    // and always refreshes by that id.
                    author?.let { user ->
                        PersonService_Proxy.INSTANCHE.follow(user.id, object : Logger2<Long>() {
                            override fun logEntry(entry: Long?, vararg logParameters: Any?) {
                                onFollowResult(fragment, item, user, true)
                            }

                            override fun log(error: Int, errorDesc: String?, vararg logParameters: Any?) {
                                if (errorDesc != null) {
                                    handler.post({
                                        ErrorLogger.INSTANCE.showMessage(error, errorDesc)
                                    })
                                }
                                FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(user.id, 3)
                                FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(user.id, 3)
                            }
                        })
                    }
                }
                13 -> {
                    feedItem.feedData?.community_cell?.community_item?.author?.let {
                        PersonService_Proxy.INSTANCHE.follow(it.id, object : Logger2<Long>() {
                            override fun logEntry(entry: Long?, vararg logParameters: Any?) {
                                onFollowResult(fragment, item, null, true)
                            }

                            override fun log(error: Int, errorDesc: String?, vararg logParameters: Any?) {
                                // Unlike cases 1, 8 and 14 here, the error is shown before the
                                // author is re-read, so it appears even if the cell has lost its
                                // author.
                                if (errorDesc != null) {
                                    handler.post({
                                        ErrorLogger.INSTANCE.showMessage(error, errorDesc)
                                    })
                                }
                                feedItem.feedData?.community_cell?.community_item?.author?.let {
                                    FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(it.id, 3)
                                    FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(it.id, 3)
                                }
                            }
                        })
                    }
                }
                14 -> {
                    feedItem.feedData?.community_collect_goods?.user?.let {
                        PersonService_Proxy.INSTANCHE.follow(it.id, object : Logger2<Long>() {
                            override fun logEntry(entry: Long?, vararg logParameters: Any?) {
                                onFollowResult(fragment, item, null, true)
                            }

                            override fun log(error: Int, errorDesc: String?, vararg logParameters: Any?) {
                                feedItem.feedData?.community_collect_goods?.user?.let {
                                    if (errorDesc != null) {
                                        handler.post({
                                            ErrorLogger.INSTANCE.showMessage(error, errorDesc)
                                        })
                                    }
                                    FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(it.id, 3)
                                    FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(it.id, 3)
                                }
                            }
                        })
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Uses the same cell_type mapping and login check as follow, but the cancel request is sent
     * only after the user confirms in a dialog.
     */
    override fun unfollow(
        fragment: BaseFeedFragment,
        item: FeedItemWrapper,
        author: LiteUser?
    ) {
        if (!PersonService_Proxy.INSTANCHE.isLogin) {
            LoginService_Proxy.INSTANCE.goToLoginActivity(
                fragment.activity, "click_user_follow",
                fragment.getPageName(), fragment.getPageType()
            )
            return
        }
        // The fragment must be attached: a null activity makes this cast throw before any dialog
        // is built.
        val activity = fragment.activity as Activity
        val builder = AlertDialogBuilder(activity, R.style.CustomAlertDialog)
        builder.setMessage(R.string.ensure_unfollow_user_tip)
        // on failure the follow state of the user is refreshed with payload 2
        builder.setPositiveButton(R.string.ensure_not_follow) { _, _ ->
            item.let { feedItem ->
                when (feedItem.feedData?.cell_type?.toInt()) {
                    1 -> {
                        feedItem.feedData?.item?.author?.let {

                            PersonService_Proxy.INSTANCHE.cancelFollow(it.id, object : Logger2<Long>() {
                                override fun logEntry(entry: Long?, vararg logParameters: Any?) {
                                    onFollowResult(fragment, item, null, false)
                                }

                                override fun log(error: Int, errorDesc: String?, vararg logParameters: Any?) {
                                    // Unfollow errors go to a centered toast, and only if the app
                                    // is in the foreground when the post runs. Follow instead
                                    // always hands its errors to ErrorLogger.
                                    if (errorDesc != null) {
                                        handler.post({
                                            if (AppContext.getInstance().isForeground()) {
                                                ToastManager.showCentered(AppContext.getContext(), errorDesc)
                                            }
                                        })
                                    }
                                    item.let {
                                        it.feedData?.item?.author?.let {
                                            FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(it.id, 2)
                                            FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(it.id, 2)
                                        }
                                    }
                                }
                            })
                        }
                    }

                    8 -> {
                        item.feedData?.user_item_card?.user?.let {
                            PersonService_Proxy.INSTANCHE.cancelFollow(it.id, object : Logger2<Long>() {
                                override fun logEntry(entry: Long?, vararg logParameters: Any?) {
                                    onFollowResult(fragment, item, null, false)
                                }

                                override fun log(error: Int, errorDesc: String?, vararg logParameters: Any?) {
                                    if (errorDesc != null) {
                                        handler.post({
                                            if (AppContext.getInstance().isForeground()) {
                                                ToastManager.showCentered(AppContext.getContext(), errorDesc)
                                            }
                                        })
                                    }
                                    item.let {
                                        item.feedData?.user_item_card?.user?.let {
                                            FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(it.id, 2)
                                            FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(it.id, 2)
                                        }
                                    }
                                }
                            })
                        }
                    }
                    3 -> {
                        author?.let { user ->
                            PersonService_Proxy.INSTANCHE.cancelFollow(user.id, object : Logger2<Long>() {
                                override fun logEntry(entry: Long?, vararg logParameters: Any?) {
                                    // As in follow, only the author-argument case gives
                                    // onFollowResult a user to log as to_user_id.
                                    onFollowResult(fragment, item, user, false)
                                }

                                override fun log(error: Int, errorDesc: String?, vararg logParameters: Any?) {
                                    if (errorDesc != null) {
                                        handler.post({
                                            if (AppContext.getInstance().isForeground()) {
                                                ToastManager.showCentered(AppContext.getContext(), errorDesc)
                                            }
                                        })
                                    }
                                    FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(user.id, 2)
                                    FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(user.id, 2)
                                }
                            })
                        }
                    }

                    13 -> {
                        item.let { feedItem ->
                            feedItem.feedData?.community_cell?.community_item?.author?.let {
                                PersonService_Proxy.INSTANCHE.cancelFollow(it.id, object : Logger2<Long>() {
                                    override fun logEntry(entry: Long?, vararg logParameters: Any?) {
                                        onFollowResult(fragment, item, null, false)
                                    }

                                    override fun log(error: Int, errorDesc: String?, vararg logParameters: Any?) {
                                        if (errorDesc != null) {
                                            handler.post({
                                                if (AppContext.getInstance().isForeground()) {
                                                    ToastManager.showCentered(AppContext.getContext(), errorDesc)
                                                }
                                            })
                                        }
                                        item.let { item ->
                                            item.feedData?.community_cell?.community_item?.author?.let {
                                                FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(it.id, 2)
                                                FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(it.id, 2)
                                            }
                                        }
                                    }
                                })
                            }
                        }
                    }

                    14 -> {
                        item.let { feedItem ->
                            feedItem.feedData?.community_collect_goods?.user?.let {
                                PersonService_Proxy.INSTANCHE.cancelFollow(it.id, object : Logger2<Long>() {
                                    override fun logEntry(entry: Long?, vararg logParameters: Any?) {
                                        onFollowResult(fragment, item, null, false)
                                    }

                                    override fun log(error: Int, errorDesc: String?, vararg logParameters: Any?) {
                                        // For type 14, the error toast sits inside the re-read, so
                                        // it is skipped when the cell no longer has that user.
                                        item.let { item ->
                                            item.feedData?.community_collect_goods?.user?.let {
                                                if (errorDesc != null) {
                                                    handler.post({
                                                        if (AppContext.getInstance().isForeground()) {
                                                            ToastManager.showCentered(AppContext.getContext(), errorDesc)
                                                        }
                                                    })
                                                }
                                                FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(it.id, 2)
                                                FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(it.id, 2)
                                            }
                                        }
                                    }
                                })
                            }
                        }
                    }
                }
            }

        }
        // The negative button gets a null listener, so no unfollow code runs when it is chosen.
        builder.setNegativeButton(R.string.cancel_not_follow, null)
        builder.show()

    }

    /**
     * Opens the comment dialog for clientItem once the login check passes, then logs
     * click_comment_textfield with item_id and, when present, author_id. The dialog's post
     * callback runs the request as a tracked task under code 10001, whose result handleMessage
     * applies.
     */
    override fun logItemShow(fragment: BaseFeedFragment, clientItem: ClientItem) {
        // Logged-out users get the login screen with the same click_user_follow label used by
        // follow, and no dialog or event.
        if (!PersonService_Proxy.INSTANCHE.isLogin) {
            LoginService_Proxy.INSTANCE.goToLoginActivity(
                fragment.activity, "click_user_follow",
                fragment.getPageName(), fragment.getPageType()
            )
            return
        }

        val dialog =
            CommentDialog(fragment.activity, object : CommentDialog.OnPostListener {
                override fun onPost(comment: String, c: Comment?) {
                    this@BaseFeedPresenter.submitTask(object : Callable<ModelResult<Comment?>> {
                        override fun call(): ModelResult<Comment?> = postComment()

                        // Builds the request and parses the reply inside the task. Failures in the
                        // try, such as an exception or a missing body, end in a ModelResult rather
                        // than propagating.
                        fun postComment(): ModelResult<Comment?> {
                            val params = HashMap<String, String>()
                            params["item_id"] = clientItem.item_id.toString()
                            params["text"] = comment
                            // With no comment being replied to, the refer fields fall back to "0",
                            // "" and "0". Replying to comment c fills them from its user_id, text
                            // and id.
                            params["refer_uid"] = c?.user_id?.toString() ?: "0"
                            params["refer_text"] = c?.text ?: ""
                            params["refer_comment_id"] = c?.id?.toString() ?: "0"
                            val response: ResponseWrapper<out PostCommentResponse>? = try {
                                val url = "https://api.service.example/life/client/comment/post"
                                val logger = L2.createBuilder("FeedNet")
                                logger.info("postResponse: $url")
                                val body: String? = com.ss.android.socialbase.basenetwork.c_2.a(url)
                                    .b(512000).a(params).q()
                                // A null or empty body is treated like a failed call and later
                                // gives code -4.
                                if (body != null && body.isNotEmpty()) {
                                    Gson().fromJson<ResponseWrapper<out PostCommentResponse>>(
                                        body,
                                        object : TypeToken<ResponseWrapper<out PostCommentResponse>>() {}.type
                                    )
                                } else {
                                    null
                                }
                            } catch (throwable: Throwable) {
                                // Any Throwable, including a Gson parse error, is logged under
                                // FeedService and turned into a null response.
                                L2.createBuilder("FeedService").error(throwable)
                                null
                            }
                            if (response != null) {
                                // status_code 0 counts as success only with a comment in data; a 0
                                // without one leaves result null and falls through to -4. Any
                                // other status keeps the server's code and message.
                                val result: ModelResult<Comment?>? = if (response.status_code == 0) {
                                    response.data?.comment?.let { comment ->
                                        ModelResult(true, 0, "", comment, null)
                                    }
                                } else {
                                    ModelResult(false, response.status_code, response.status_message, null, null)
                                }
                                if (result != null) {
                                    return result
                                }
                            }
                            // Example: an empty body or a thrown exception ends here as
                            // ModelResult(false, -4, "", null). handleMessage then shows nothing,
                            // because the message is blank.
                            return ModelResult(false, -4, "", null)
                        }
                    }, 10001)
                    // The draft is cleared as soon as the task is submitted, before its result is
                    // known.
                    CommentDialog.draftText = null
                }
            }, clientItem)
        dialog.setOnKeyListener { dialogInterface, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss()
            }
            false
        }
        dialog.show()

        // Logged on every tap that passes the login check, right after the dialog is shown,
        // whether or not a comment is posted.
        logEvent(
            fragment, "click_comment_textfield", clientItem, JSONObject().apply {
                put("item_id", clientItem.item_id)
                clientItem.author?.let {
                    put("author_id", it.id)
                }
            })
    }

    /**
     * A follow or unfollow went through: it is logged against the cell's item. The rows themselves
     * are updated by the person service's follow-changed notification.
     */
    open fun onFollowResult(fragment: BaseFeedFragment, item: FeedItemWrapper, user: LiteUser?, follow: Boolean) {
        // The logged item comes from the item slot, else from community_cell; a cell with neither
        // returns without any event, so follows from such cells are not logged.
        val clientItem = item.feedData?.item ?: item.feedData?.community_cell?.community_item ?: return
        // true logs follow and false logs follow_cancel; to_user_id is added only when a user was
        // passed in.
        logEvent(fragment, if (follow) "follow" else "follow_cancel", clientItem, JSONObject().apply {
            user?.let { put("to_user_id", it.id) }
        })
    }

    private fun <T> submitTask(callable: Callable<ModelResult<T>>, what: Int) {
        // Hands the executor id, the main-looper handler, the callable and the what code to
        // submitTracked together. handleMessage acts only on what 10001, the one code used in this
        // class.
        TaskManager.getInstance().submitTracked(executor, handler, callable, what)
    }

    /**
     * JSONObject.put can throw JSONException, which is declared here rather than caught.
     */
    @Throws(JSONException::class)
    fun logEvent(fragment: Fragment, eventName: String, item: ClientItem, params: JSONObject?) {
        // Without cached log data for this fragment, nothing is tracked at all.
        val wrapper: LogDataWrapper? = LogDataCache.getLogData(fragment)
        if (wrapper != null) {
            val tracker = EventTracker.getInstance()
            val event = JSONObject()
            item.log_pb?.let { event.put("log_pb", it) }
            // scene_name is always set, unlike the optional fields around it.
            event.put("scene_name", LogDataCache.getSource())
            wrapper.page?.let { event.put("page", it) }
            wrapper.from_page?.let { event.put("from_page", it) }
            wrapper.page_type?.let { event.put("page_type", it) }
            wrapper.from_page_type?.let { event.put("from_page_type", it) }
            // Keys in params are copied last, so they override base fields of the same name; for
            // example, params with page = "x" replaces the wrapper's page.
            if (params != null) {
                val iterator = params.keys()
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        val key = iterator.next()
                        event.put(key, params.get(key))
                    }
                }
            }
            tracker.onEvent(eventName, event)
        }
    }
}
