/*
 * Wraps the comment HTTP calls (listing comments, listing replies, posting a comment or reply,
 * posting a comment action, deleting a comment) and turns each server JSON envelope into a
 * TaskResult. Each method first checks its id, then builds form params or a JSON body and makes a
 * request whose result comes back as a string. It then reads status_code, where 0 means success,
 * along with status_message, and maps the data object into a CommentResponse, a Comment pair, a
 * Boolean or an id. The two list methods share fetchJson, while the others build and parse their
 * requests inline. Posting and deleting call notifyItemChanged before the request, and again with
 * the other value when the server rejects it or the request throws.
 */
package com.wellavio.android.module.detail.comment2

import android.content.Context
import android.text.TextUtils
import android.util.Pair
import com.bytedance.common.utility.Logger
import com.google.gson.Gson
import com.wellavio.android.auto.FeedDelegateService_Proxy
import com.wellavio.android.common.utils.MapUtils
import com.wellavio.android.common.utils.task.TaskResult
import com.wellavio.android.model.Comment
import com.wellavio.android.module.detail.R
import com.wellavio.android.module.detail.model.CommentResponse
import com.ss.android.socialbase.basenetwork.NetworkRequest
import com.ss.android.socialbase.basenetwork.utils.NetworkUtils
import logging.core.Logger2
import org.json.JSONException
import org.json.JSONObject

/**
 * Reached only through getInstance because the constructor is private; the methods keep no
 * per-call state on the instance.
 */
class CommentNetworkHelper private constructor() {
    private val TAG = "CommentNetworkHelper"

    /**
     * Runs a GET capped by maxLength and parses the body. It returns null on an empty body and on
     * any exception, including bad JSON, so callers treat null as a single "request failed" case.
     */
    private fun fetchJson(request: NetworkRequest): JSONObject? {
        try {
            val result = request.maxLength(maxLength).doGet()
            if (!TextUtils.isEmpty(result)) {
                return JSONObject(result)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Picks one of two endpoints by isGoodComment. For example, groupId 42, offset 20 and
     * isGoodComment false send item_id=42 and offset=20. With true, only item_id=42 is sent, so
     * offset is ignored.
     */
    fun getCommentList(context: Context, groupId: Long, offset: Int, isGoodComment: Boolean): TaskResult<CommentResponse> {
        Logger2.get(TAG).debug("get commentitem id"+groupId+"is-good"+isGoodComment)
        // Negative ids are rejected before any network call, with error_code 4 in the fourth
        // argument. Zero still passes this check.
        if (groupId < 0) {
            return TaskResult(false, context.getString(R.string.action_fail), null, MapUtils.buildIntArgs("error_code", 4))
        }
        var request: NetworkRequest? = null
        if (isGoodComment) {
            request = NetworkRequest.create("https://api.example/life/client/comment/star_comments")
            val params = HashMap<String, String>()
            params["item_id"] = groupId.toString()
            request!!.setParams(params)
        } else {
            request = NetworkRequest.create("https://api.example/life/client/comment/comment_list")
            val params = HashMap<String, String>()
            params["item_id"] = groupId.toString()
            params["offset"] = offset.toString()
            request!!.setParams(params)
        }


        // A null json here covers both an empty body and a network or parse exception; both fall
        // through to the error_code 5 result at the end.
        val json = fetchJson(request)
        if (json != null) {
            // A missing status_code defaults to -1, so a malformed envelope takes the failure
            // branch and not the success one.
            val status = json.optInt("status_code", -1)
            val statusMessage = json.optString("status_message")
            if (status == 0) {
                val data = json.optJSONObject("data")
                // Starts from hasMore false, count 0 and a null list. Any of these that the try
                // block doesn't reach stays at its starting value.
                val commentResponse = CommentResponse(false, 0, null)
                val commentList = ArrayList<Comment>()

                try {
                    // Only the paged endpoint's hasMore is read, so the star list always reports
                    // hasMore false.
                    if (!isGoodComment) {
                        commentResponse.hasMore = data.optBoolean("has_more")
                    }
                    val total = data.optInt("total")
                    val comments = data.optJSONArray("comments")
                    var commentJson: JSONObject?

                    comments?.let {
                        // getJSONObject throws if an element isn't an object. The throw skips the
                        // count and list assignments below, so one bad element leaves count 0 and
                        // a null list rather than a partial list.
                        for (i in 0 until comments.length()) {
                            commentJson = comments.getJSONObject(i)
                            commentJson?.let {
                                val comment = Gson().fromJson(it.toString(), Comment::class.java)
                                if (comment != null) {
                                    commentList.add(comment)
                                }
                            }

                        }
                    }

                    commentResponse.count = total
                    commentResponse.commentList = commentList
                } catch (e: Exception) {
                    Logger2.get(TAG).error(e)
                }
                // Returns success whenever status is 0, even if the try block threw, so callers
                // can get a successful result carrying the default response.
                return TaskResult(true, statusMessage, commentResponse)
            } else {
                return TaskResult(false, statusMessage, null, MapUtils.buildIntArgs("error_code", 5))
            }
        }
        // Reached only when fetchJson returned null; the message comes from resources because
        // there is no server message to show.
        return TaskResult(false, context.getString(R.string.action_fail), null, MapUtils.buildIntArgs("error_code", 5))
    }


    /**
     * Mirrors getCommentList's paged branch but keys on comment_id, always sends offset, and reads
     * replies from reply_list instead of comments.
     */
    fun getReplyList(context: Context, commentId: Long, offset: Int): TaskResult<CommentResponse>? {
        Logger2.get(TAG).info("getReplyList() called with: context = [$context], commentId = [$commentId], offset = [$offset]")
        if (commentId < 0) {
            return TaskResult(false, context.getString(R.string.action_fail), null, MapUtils.buildIntArgs("error_code", 4))
        }
        val request = NetworkRequest.create("https://api.example/life/client/comment/reply_list")

        val params = HashMap<String, String>()
        params["comment_id"] = commentId.toString()
        params["offset"] = offset.toString()
        request.setParams(params)

        val json = fetchJson(request)
        json?.let {
            val status = json.optInt("status_code", -1)
            val statusMessage = json.optString("status_message")
            if (status == 0) {


                val data = json.optJSONObject("data")
                val commentResponse = CommentResponse(false, 0, null)
                val commentList = ArrayList<Comment>()

                try {
                    commentResponse.hasMore = data.optBoolean("has_more")
                    val total = data.optInt("total")
                    // A missing reply_list gives null, so the loop is skipped and the response
                    // carries an empty list with the server's total.
                    val comments = data.optJSONArray("reply_list")
                    var commentJson: JSONObject?

                    comments?.let {
                        for (i in 0 until comments.length()) {
                            commentJson = comments.getJSONObject(i)
                            commentJson?.let {
                                val comment = Gson().fromJson(it.toString(), Comment::class.java)
                                if (comment != null) {
                                    commentList.add(comment)
                                }
                            }

                        }
                    }

                    commentResponse.count = total
                    commentResponse.commentList = commentList
                } catch (e: Exception) {
                    Logger2.get(TAG).error(e)
                }
                return TaskResult(true, statusMessage, commentResponse)
            } else {
                return TaskResult(false, statusMessage, null, MapUtils.buildIntArgs("error_code", 5))
            }
        }
        return TaskResult(false, context.getString(R.string.action_fail), null, MapUtils.buildIntArgs("error_code", 5))
    }

    /**
     * The result pairs the newly created comment with referComment. Every failure path also
     * returns referComment as the pair's second value, so callers can tell which reply attempt
     * failed.
     */
    fun postComment(context: Context, itemId: Long, text: String, referComment: Comment?, isReferReply: Boolean): TaskResult<android.util.Pair<Comment, Comment>> {
        Logger2.get(TAG).debug("post commentitem id"+itemId+"text"+text)

        if (itemId < 0) {
            return TaskResult(false, context.getString(R.string.action_fail), android.util.Pair(null, referComment), MapUtils.buildIntArgs("error_code", 4))
        }
        // Passes 5 before the request; the server-rejection and exception paths below later pass 6
        // for the same item.
        FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(itemId, 5)

        val params = HashMap<String, String>()
        var url = "https://api.example/life/client/comment/post"
        params["item_id"] = java.lang.Long.toString(itemId)
        params["text"] = text
        // A non-null referComment switches to the reply endpoint, and the response key read later
        // changes from comment to reply.
        val isReply = referComment != null
        if (isReply) {
            url = "https://api.example/life/client/comment/reply"
            params["refer_uid"] = referComment!!.user_id.toString()
            params["refer_text"] = referComment.text.toString()
            // Replying to a reply refers to its root comment as well as the reply itself
            if (referComment.has_refer == true && isReferReply) {
                params["refer_comment_id"] = referComment.refer?.refer_comment_id.toString()
                params["refer_reply_id"] = referComment.id.toString()
            } else {

                params["refer_comment_id"] = referComment.id.toString()
            }
        }
        try {
            val startTime = System.currentTimeMillis()
            // The form params go in a POST capped by maxLength. The elapsed milliseconds are
            // logged under the load-time tag.
            val result = NetworkRequest.create(url).maxLength(maxLength).setParams(params).doPost()
            Logger.d("load-time",( System.currentTimeMillis()-startTime).toString() + " commment-load")
            if (TextUtils.isEmpty(result)) {
                return TaskResult(false, context.getString(R.string.post_comment_fail), Pair(null, referComment))
            }

            val json = JSONObject(result)
            val status = json.optInt("status_code", -1)
            val statusMessage = json.optString("status_message")

            if (status == 0) {
                val dataJson = json.optJSONObject("data")
                if (dataJson != null) {
                    // The key matches the endpoint picked above, reply for replies and comment for
                    // new comments. Reading the wrong key would give a null object.
                    val commentJson = dataJson.optJSONObject(if (isReply) "reply" else "comment")
                    val comment = Gson().fromJson(commentJson.toString(), Comment::class.java)
                    if (comment != null) {
                        return TaskResult(true, statusMessage, Pair(comment, referComment))
                    } else {
                        // A successful status that yields no parsed comment is still reported as
                        // failure, with error_code 5.
                        FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(itemId, 6)
                        return TaskResult(false, context.getString(R.string.action_fail), android.util.Pair(null, referComment), MapUtils.buildIntArgs("error_code", 5))
                    }
                } else {
                    FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(itemId, 6)
                    return TaskResult(false, statusMessage, android.util.Pair(null, referComment), MapUtils.buildIntArgs("error_code", 5))
                }
            } else {
                FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(itemId, 6)
                return TaskResult(false, statusMessage, android.util.Pair(null, referComment), MapUtils.buildIntArgs("error_code", 5))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(itemId, 6)
            return TaskResult(false, context.getString(R.string.action_fail), android.util.Pair(null, referComment), MapUtils.buildIntArgs("error_code", 5))
        }

    }


    /**
     * Sends a gzip-compressed JSON body instead of form params. Retries are disabled, so a failed
     * POST is not resent automatically.
     */
    fun postCommentAction(context: Context, itemId: Long, commentId: Long, actionType: Long): TaskResult<Boolean?> {
        Logger2.get(TAG).debug("post comment actionitem id"+itemId+"comment-id"+commentId+"action"+actionType)
        if (itemId < 0) {
            return TaskResult(false, context.getString(R.string.action_fail), null, MapUtils.buildIntArgs("error_code", 4))
        }

        //Create  json body.
        val requestJson = JSONObject()
        // A JSONException here is only logged, so the request still goes out with whatever fields
        // were put before the failure.
        try {
            requestJson.put("item_id", itemId)
            requestJson.put("comment_id", commentId)
            requestJson.put("action_type", actionType.toInt().toShort())
        } catch (e: JSONException) {
            Logger2.get(TAG).error(e)
        }

        try {
            // Any exception from the request or the response parsing is caught below and ends in
            // the generic failure result carrying commentId.
            val result = NetworkRequest.create("https://api.example/life/client/comment/action")
                    .setRetryCount(0)
                    .maxLength(maxLength)
                    .setBody(requestJson.toString().toByteArray())
                    .setCompress(NetworkUtils.CompressType.GZIP)
                    .setContentEncoding("gzip").setContentType("application/json; charset=utf-8")
                    .doPost()

            if (TextUtils.isEmpty(result)) {
                return TaskResult(false, context.getString(R.string.post_comment_fail), null)
            }
            val json = JSONObject(result)
            val status = json.optInt("status_code", -1)
            val statusMessage = json.optString("status_message")

            if (status == 0) {
                val dataJson = json.optJSONObject("data")
                if (dataJson != null) {
                    // The Boolean comes from data.isSuccess. Because optBoolean defaults to false,
                    // a data object without that field gives success true with a false value.
                    return TaskResult(true, statusMessage, dataJson.optBoolean("isSuccess"))
                } else {
                    // Failure results from this method carry commentId as the fourth argument,
                    // where the other methods carry an error_code map.
                    return TaskResult(false, statusMessage, null, commentId)
                }
            } else {
                return TaskResult(false, statusMessage, null, commentId)
            }
        } catch (e: Exception) {
            Logger2.get(TAG).error(e)
        }

        return TaskResult(false, context.getString(R.string.action_fail), null, commentId)
    }

    /**
     * On success, the result carries commentId as its value and the passed comment as its fourth
     * argument, so the caller gets back the deleted entry.
     */
    fun deleteComment(context: Context, itemId: Long, commentId: Long, comment: Comment?): TaskResult<Long?> {
        Logger2.get(TAG).debug("delete commentitem id"+itemId+"comment-id"+commentId)
        // Stricter than the other guards: zero is rejected here as well as negatives.
        if (commentId <= 0) {
            return TaskResult(false, context.getString(R.string.action_fail), null, MapUtils.buildIntArgs("error_code", 4))
        }
        // Passes 6 before the request, the reverse of postComment; a non-zero status or an
        // exception passes 5 afterwards.
        FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(itemId, 6)

        val params = HashMap<String, String>()
        params["comment_id"] = commentId.toString()
        try {
            val result = NetworkRequest.create("https://api.example/life/client/comment/delete").maxLength(maxLength).setParams(params).doPost()
            if (!TextUtils.isEmpty(result)) {

                val json = JSONObject(result)
                val status = json.optInt("status_code", -1)
                val statusMessage = json.optString("status_message")
                if (status != 0) {
                    FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(itemId, 5)
                }
                // Both outcomes of a non-empty body end here. Success is status == 0, and
                // commentId is returned even when the server refused.
                return TaskResult(status == 0, statusMessage, commentId, comment)
            } else {
                return TaskResult(false, context.getString(R.string.delete_comment_fail), null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            FeedDelegateService_Proxy.INSTANCE.notifyItemChanged(itemId, 5)
            return TaskResult(false, context.getString(R.string.action_fail), null, MapUtils.buildIntArgs("error_code", 5))
        }

    }

    companion object {
        /**
         * Applied to every request in this class: 500 * 1024 = 512000.
         */
        private val maxLength = 500 * 1024
        @Volatile
        private var instance: CommentNetworkHelper? = null

        /**
         * Double-checked locking: the volatile field makes the instance written inside the lock
         * visible to other threads. The second null check stops two threads that both saw null
         * from each creating an instance.
         */
        fun getInstance(): CommentNetworkHelper? {
            if (instance == null) {
                synchronized(CommentNetworkHelper::class.java) {
                    if (instance == null) {
                        instance = CommentNetworkHelper()
                    }
                }
            }
            return instance
        }
    }
}
