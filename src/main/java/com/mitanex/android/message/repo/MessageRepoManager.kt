/*
 * Keeps paging state for each key: a cursor, a has-more flag and a cache of messages by notify_id,
 * all in sparse arrays indexed by the RepoKey integer. loadMessages checks the has-more flag for
 * older loads and clears the key on a refresh. It then calls MessageNetworkHelper with the stored
 * cursor, and cacheResponse records the new cursor and has-more state and removes repeats.
 * setContext must run first, because every load uses the lateinit mContext.
 */
package com.mitanex.android.message.repo

import android.content.Context
import android.util.LongSparseArray
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.util.SparseLongArray
import com.bytedance.common.utility.NetworkUtils
import com.mitanex.android.message.R
import com.wellavio.android.common.utils.ErrorLogger
import com.wellavio.android.common.utils.LoadKey
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.thrift.message.Message
import com.wellavio.android.model.thrift.message.MessageResponse
import logging.core.Logger2
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicInteger

object MessageRepoManager {

    private val TAG = "MessageRepoManager"

    /**
     * Starts at 0; getAndAdd hands out 0, 1, 2 and so on, so keys stay unique across threads.
     */
    private val keySequence = AtomicInteger()

    private val messageCache = SparseArray<LongSparseArray<Message>>()//这里为什么是sparse array

    private val hasMoreByKey = SparseBooleanArray()

    private val cursorByKey = SparseLongArray()

    private lateinit var mContext: Context

    public var typeThreeFlag: Boolean = false
        private set

    /**
     * Unlike hasMoreByKey, this is one value shared by all keys, holding has_more from the last
     * cached response.
     */
    private var hasMore = true
    fun setContext(context: Context) {
        this.mContext = context
    }

    fun getHasMore() = hasMore

    fun createKey(): LoadKey {
        return RepoKey(keySequence.getAndAdd(1))
    }

    fun loadMessages(key: Int, direction: Int, msgType: Int): ModelResult<List<Message>> {
        // Unknown keys default to true, so the first older load for a key always goes to the
        // network; after a response reports has_more false, older loads return an empty success
        // with the no-more text.
        if (!hasMoreByKey.get(key, true) && direction == 1) {
            val s = mContext.getString(R.string.no_more_message)
            val data = LinkedList<Message>()
            val result = ModelResult<List<Message>>(true, 0, s, data)
            return result
        } else {

            val connectivity = NetworkUtils.isNetworkAvailable(mContext)
            if (!connectivity) {
                return ErrorLogger.INSTANCE.networkErrorResult()
            }
            // A refresh drops the key's cursor, so cursorByKey.get below returns 0 and the fetch
            // starts from the beginning.
            if (direction == 2) {
                clearKey(key)
            }
            val cursor = cursorByKey.get(key)
            // The direction is inverted for the server: 1 (older) is sent as 2, and 2 (newer) is
            // sent as 1.
            val messageResponse = MessageNetworkHelper.fetchMessages(mContext, cursor, if (direction == 1) 2 else 1, msgType)
            val modelResult: ModelResult<List<Message>>
            if (messageResponse.isSuccess && messageResponse.data != null) {
                cacheResponse(key, messageResponse.data!!)
                val parcelable = SparseArray<Any>()
                parcelable.put(ModelResult.KEY_HAS_MORE, messageResponse.data!!.has_more)
                modelResult = ModelResult<List<Message>>(true, messageResponse.code, messageResponse.message, messageResponse.data!!.notifies ?: emptyList(), parcelable)
            } else {
                modelResult = ModelResult<List<Message>>(false, messageResponse.code, messageResponse.message, emptyList(), messageResponse.extra)
            }
            return modelResult
        }
    }

    private fun cacheResponse(key: Int, messageResponse: MessageResponse) {
        cursorByKey.put(key, messageResponse.cursor)
        hasMoreByKey.put(key, messageResponse.has_more)
        hasMore = messageResponse.has_more
        // typeThreeFlag changes only for msg_type 3 or 2; any other type keeps the previous value.
        if (messageResponse.msg_type == 3) {
            Logger2.tag(TAG).debug("handleMessageResponse() called with: key = [" + key + "], messageResponse.msg_type = [" + messageResponse.msg_type + "]")
            typeThreeFlag = true
        } else if (messageResponse.msg_type == 2) {
            typeThreeFlag = false
        }
        var keyCache: LongSparseArray<Message>? = messageCache.get(key);
        if (keyCache == null) {
            keyCache = LongSparseArray<Message>().apply { messageCache.put(key, this) }
        }
        val notifies = messageResponse.notifies
        if (notifies != null) {
            // drop messages already cached under this key, cache the rest
            val iterator = (notifies as MutableList<Message>).iterator()
            while (iterator.hasNext()) {
                val message = iterator.next()
                if (keyCache.get(message.notify_id!!) != null) {
                    iterator.remove()
                } else {
                    keyCache.put(message.notify_id!!, message)
                }
            }
        }
    }

    fun clearKey(key: Int) {
        hasMoreByKey.delete(key)
        cursorByKey.delete(key)
        messageCache.delete(key)
    }

    private class RepoKey(override val key: Int) : LoadKey() {
    }
}
