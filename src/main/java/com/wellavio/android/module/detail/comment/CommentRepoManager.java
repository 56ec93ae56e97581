/*
 * Process-wide singleton that loads, pages, posts, acts on and deletes comments through
 * CommentNetworkHelper, keeping in-memory state per item id and integer key. A load reads the
 * stored offset for that item and key and fetches a page. It merges the page into the cache,
 * dropping comments already cached from the returned list in place, and advances the offset and
 * has-more flag. It retries when the server reports more but the page is judged empty. Posting and
 * deleting update the cache, report +1 or -1 to the item's count listener, and deletion also posts
 * a message so comment listeners are called on the handler's thread. setContext must run before
 * any network method, since each one dereferences the context.
 */
package com.wellavio.android.module.detail.comment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.LongSparseArray;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.g;
import com.wellavio.android.common.utils.MapUtils;
import com.wellavio.android.common.utils.task.TaskResult;
import com.wellavio.android.model.Comment;
import com.wellavio.android.module.detail.R;
import com.wellavio.android.module.detail.model.CommentCount;
import com.wellavio.android.module.detail.model.CommentResponse;
import com.wellavio.android.module.detail.comment2.CommentNetworkHelper;

import logging.core.Logger2;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Triple;

public class CommentRepoManager {
    private static final String TAG = "CommentRepoManager";

    /**
     * volatile is needed by the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile CommentRepoManager instance;
    /**
     * Null until setContext is called; every load, post, action and delete reads it for
     * NetworkUtils.c and for message strings.
     */
    private Context context;

    //评论缓存 Item Key Comment
    private LongSparseArray<SparseArray<LongSparseArray<Comment>>> comments = new LongSparseArray<>();
    //is has more
    private LongSparseArray<SparseBooleanArray> hasMoreByKey = new LongSparseArray<>();
    //number of loaded comments per item and key, used as the request offset
    private LongSparseArray<SparseIntArray> offsetByKey = new LongSparseArray<>();
    //count listener
    private LongSparseArray<CountListener> countListeners = new LongSparseArray<>();
    //Comment Listener
    private LongSparseArray<List<CommentListener>> commentListeners = new LongSparseArray<>();

    /**
     * Supplies ids for createRequest; addAndGet makes the first id 1, the next 2, and keeps ids
     * distinct across threads.
     */
    private final AtomicInteger requestCounter = new AtomicInteger(0);
    /**
     * Created in the constructor, so deletion notifications run on the looper of whichever thread
     * first calls getInstance.
     */
    private Handler handler;

    private final static int MESSAGE_COMMENT_DEL = 0;

    private CommentRepoManager() {
        // Handler's no-argument constructor binds to the current thread's Looper, so that thread
        // must have one when the singleton is first built.
        handler = new MessageHandler();
    }

    public static CommentRepoManager getInstance() {
        // The unlocked check skips synchronization once built; the second check inside the lock
        // stops two racing threads from each constructing an instance.
        if (instance == null) {
            synchronized (CommentRepoManager.class) {
                if (instance == null) {
                    instance = new CommentRepoManager();
                }
            }
        }

        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public CommentCount createRequest() {
        int requestId = requestCounter.addAndGet(1);
        return new CommentCount(requestId);
    }

    /**
     * Skips the network only when a false has-more flag is recorded for this item and key,
     * returning failure with has_more=false. An unknown item or key counts as having more, so the
     * first load always fetches.
     */
    public TaskResult<CommentResponse> loadComments(long itemId, int key, boolean useCache) {
        SparseBooleanArray itemHasMore = hasMoreByKey.get(itemId);
        if (itemHasMore != null) {
            boolean hasMore = itemHasMore.get(key, true);
            if (!hasMore) {
                Logger2.tag(TAG).info("itemId id " + itemId + " key " + key + " has no more comments");
                return new TaskResult<>(false, context.getString(R.string.no_more_comments), null, MapUtils.buildBooleanArgs("has_more", false));
            } else
                return loadCommentsWithRetry(itemId, key, 0, useCache);
        } else
            return loadCommentsWithRetry(itemId, key, 0, useCache);
    }

    /**
     * times counts retries already made: callers start at 0 and recursion stops once it reaches 3,
     * so at most four requests are sent per call.
     */
    private TaskResult<CommentResponse> loadCommentsWithRetry(long itemId, int key, int times, boolean useCache) {
        // When NetworkUtils.c(context) is false, failure returns with error_code 2 and neither
        // offsets nor cache are touched.
        if (!NetworkUtils.c(context)) {
            return new TaskResult<>(false, context.getString(R.string.network_unavailable), null, MapUtils.buildIntArgs("error_code", 2));
        }

        SparseIntArray currentByKey = offsetByKey.get(itemId);
        // SparseIntArray.get yields 0 for a missing key, so the first page of a new item or key is
        // requested from offset 0.
        int offset = currentByKey == null ? 0 : currentByKey.get(key);
        //实际执行获取评论列表
        TaskResult<CommentResponse> responseResult = CommentNetworkHelper.Companion.getInstance().getCommentList(context, itemId, offset, useCache);
        if (!responseResult.isSuccess()) {
            return new TaskResult<>(false, responseResult.getMessage(), null, responseResult.getExtra());
        }

        CommentResponse response = responseResult.getData();
        // Merging happens before the retry check, so every attempt advances the offset even when
        // all its comments were duplicates. The next retry therefore asks for the following page.
        mergeComments(itemId, key, response, useCache);

        // retry when nothing new was left although the server reports more
        if (response == null || (response.getHasMore() && g.a(response.getCommentList()))) {
            // Retries pass useCache=false, so later attempts are merged into the comment cache and
            // record has-more. Once three retries are used, failure is returned with
            // has_more=false in the extras.
            if (times < 3) {
                return loadCommentsWithRetry(itemId, key, times + 1, false);
            }

            Logger2.tag(TAG).info("itemId id " + itemId + " key " + key + " retry complete");
            return new TaskResult<>(false, context.getString(R.string.retry_complete), null, MapUtils.buildBooleanArgs("has_more", false));
        }

        // The returned response holds only comments that were new to the cache, because
        // mergeComments removed the others from its list.
        return new TaskResult<>(true, "success", response, MapUtils.buildBooleanArgs("has_more", response.getHasMore()));
    }

    /**
     * Loads one page of replies to a comment without touching offsets or the cache. Each retry
     * asks for the same page again, and callers pass times=0.
     */
    public TaskResult<CommentResponse> fetchComments(long commentId, int times, int page) {
        if (!NetworkUtils.c(context)) {
            return new TaskResult<>(false, context.getString(R.string.network_unavailable), null, MapUtils.buildIntArgs("error_code", 2));
        }

        TaskResult<CommentResponse> response = CommentNetworkHelper.Companion.getInstance().getReplyList(context, commentId, page);
        if (!response.isSuccess()) {
            return new TaskResult<>(false, response.getMessage(), null, response.getExtra());
        }

        CommentResponse data = response.getData();

        if (data == null || (data.getHasMore() && g.a(data.getCommentList()))) {
            if (times < 3) {
                return fetchComments(commentId, times + 1, page);
            }

            Logger2.tag(TAG).info("commentId=" + commentId + " retry complete");
            return new TaskResult<>(false, context.getString(R.string.retry_complete), null, MapUtils.buildBooleanArgs("has_more", false));
        }

        return new TaskResult<>(true, "success", data, MapUtils.buildBooleanArgs("has_more", data.getHasMore()));
    }

    /**
     * Offsets are advanced for cached and network responses alike, but the comment cache and
     * duplicate removal apply only when isCache is false. Removal edits the response's own list
     * through its iterator, so that list must support remove.
     */
    private void mergeComments(long itemId, int key, CommentResponse resultData, boolean isCache) {

        if (resultData != null && !g.a(resultData.getCommentList()))
            Logger2.tag(TAG).info("before clean data item id " + itemId + " key " + key + " data size is " + resultData.getCommentList().size());
        else
            Logger2.tag(TAG).info("before clean data item id " + itemId + " key " + key + " data size is " + 0);

        // A null response leaves offset and has-more unchanged, which is why the caller's retry
        // requests the same offset again.
        if (resultData == null)
            return;

        // The cursor is advanced by the full page size before duplicates are removed. For example,
        // a 20-comment page with 5 already cached moves the offset by 20, while the caller sees
        // 15.
        updateCursor(itemId, key, resultData, isCache);

        if (!isCache) {
            SparseArray<LongSparseArray<Comment>> itemComments = comments.get(itemId);
            LongSparseArray<Comment> keyComments;

            // Nested maps are created lazily, one per item and then one per key inside it.
            if (itemComments == null) {
                itemComments = new SparseArray<>();
                keyComments = new LongSparseArray<>();
                itemComments.put(key, keyComments);
                comments.put(itemId, itemComments);
            } else {
                keyComments = itemComments.get(key);

                if (keyComments == null) {
                    keyComments = new LongSparseArray<>();
                    itemComments.put(key, keyComments);
                }
            }

            List<Comment> data = resultData.getCommentList();
            if (!g.a(data)) {
                Comment comment;
                Iterator<Comment> iterator = data.iterator();

                // clean out exists item
                while (iterator.hasNext()) {
                    comment = iterator.next();
                    // Lookup is by comment id within this item and key only. A duplicate inside
                    // the same page is dropped too, because its first occurrence was stored a
                    // moment earlier.
                    Comment existComment = keyComments.get(comment.getId());
                    if (existComment != null) {
                        iterator.remove();
                    } else {
                        keyComments.put(comment.getId(), comment);
                    }
                }
            }
        }

        if (g.a(resultData.getCommentList()))
            Logger2.tag(TAG).info("after  clean data item id " + itemId + " key " + key + " data size is " + 0);
        else
            Logger2.tag(TAG).info("after  clean data item id " + itemId + " key " + key + " data size is " + resultData.getCommentList().size());

    }

    /**
     * 根据缓存或网络缓存的数据更新游标
     */
    private void updateCursor(long itemId, int key, CommentResponse resultData, boolean isCache) {
        // For a known item the new offset is old plus page size, for example 20 + 15 = 35. A key
        // unseen for that item reads as 0 from SparseIntArray.get.
        SparseIntArray itemOffset = offsetByKey.get(itemId);

        int currentOffset;

        // A first page for an unknown item stores its size directly as the offset, while
        // currentOffset stays 0 for the log line.
        if (itemOffset == null) {
            itemOffset = new SparseIntArray();
            int size = resultData.getCommentList() == null ? 0 : resultData.getCommentList().size();
            itemOffset.put(key, size);
            offsetByKey.put(itemId, itemOffset);
            currentOffset = 0;
        } else {
            int size = resultData.getCommentList() == null ? 0 : resultData.getCommentList().size();
            currentOffset = itemOffset.get(key);
            currentOffset += size;
            itemOffset.put(key, currentOffset);
        }

        Logger2.tag(TAG).info("item " + itemId + " key " + key + " post items offset is " + currentOffset);

        // Only network responses record has-more, so a cached page never stops later loads in
        // loadComments.
        if (!isCache) {
            Boolean hasMore = resultData.getHasMore();
            SparseBooleanArray itemHasMore = hasMoreByKey.get(itemId);
            if (itemHasMore == null) {
                itemHasMore = new SparseBooleanArray();
                itemHasMore.put(key, hasMore);
                hasMoreByKey.put(itemId, itemHasMore);
            } else {
                itemHasMore.put(key, hasMore);
            }

            Logger2.tag(TAG).info("item " + itemId + " key " + key + " post items has more is " + hasMore);
        }
    }

    /**
     * On success with a posted comment, that comment is stored under the item and key and the
     * count listener gets +1. The paging offset is not changed. The offline failure still carries
     * a Pair of (null, replyComment) so the caller keeps the reply target.
     */
    public TaskResult<Pair<Comment, Comment>> postComment(long itemId, int key, String content, Comment replyComment, boolean isReply) {
        TaskResult<Pair<Comment, Comment>> pairTaskResult;
        if (!NetworkUtils.c(context)) {
            pairTaskResult = new TaskResult<>(false, context.getString(R.string.network_unavailable), new Pair<Comment, Comment>(null, replyComment), MapUtils.buildIntArgs("error_code", 2));
        } else {
            pairTaskResult = CommentNetworkHelper.Companion.getInstance().postComment(context, itemId, content, replyComment, isReply);

            if (pairTaskResult.isSuccess()) {
                Comment postedComment = pairTaskResult.getData().first;         // 评论
                if (postedComment != null) {

                    SparseArray<LongSparseArray<Comment>> itemComments = comments.get(itemId);
                    LongSparseArray<Comment> keyComments;

                    if (itemComments == null) {
                        itemComments = new SparseArray<>();
                        keyComments = new LongSparseArray<>();
                        itemComments.put(key, keyComments);
                        comments.put(itemId, itemComments);
                    } else {
                        keyComments = itemComments.get(key);

                        if (keyComments == null) {
                            keyComments = new LongSparseArray<>();
                            itemComments.put(key, keyComments);
                        }
                    }

                    keyComments.put(pairTaskResult.getData().first.getId(), pairTaskResult.getData().first);

                    notifyCountChanged(itemId, 1);
                }
            }


        }
        Logger2.tag(TAG).info("post comment " + content + " to item " + itemId + " key " + key + " " + pairTaskResult.isSuccess());
        return pairTaskResult;
    }

    public TaskResult<Boolean> performCommentAction(long itemId, long commentId, long action) {
        TaskResult<Boolean> actionResult;

        if (!NetworkUtils.c(context)) {
            actionResult = new TaskResult<>(false, context.getString(R.string.network_unavailable), null, MapUtils.buildIntArgs("error_code", 2));
        } else {
            actionResult = CommentNetworkHelper.Companion.getInstance().postCommentAction(context, itemId, commentId, action);
            if (actionResult.isSuccess()) {
                boolean actionSucceeded = actionResult.getData();
                // A successful call is rewrapped around the server's boolean result.
                actionResult = new TaskResult<>(true, "success", actionSucceeded);
            } else {
                // A failed call drops the server's message for action_comment_fail and passes
                // commentId as the extra.
                actionResult = new TaskResult<>(false, context.getString(R.string.action_comment_fail), null, commentId);
            }
        }
        Logger2.tag(TAG).info("post comment action" + actionResult.isSuccess() + "desc" + actionResult.getMessage());
        return actionResult;
    }

    /**
     * After a successful delete, the id is removed from every key cached for the item and the
     * count listener gets -1. A message is then posted, so comment listeners are called later on
     * the handler's looper rather than inside this call.
     */
    public TaskResult<Long> deleteComment(long itemid, long commentId, Comment comment) {
        TaskResult<Long> result;

        if (!NetworkUtils.c(context)) {
            result = new TaskResult<>(false, context.getString(R.string.network_unavailable), null, MapUtils.buildIntArgs("error_code", 2));
        } else {
            result = CommentNetworkHelper.Companion.getInstance().deleteComment(context, itemid, commentId, comment);
            if (result.isSuccess()) {
                SparseArray<LongSparseArray<Comment>> itemComment = comments.get(itemid);
                if (itemComment != null) {
                    for (int i = 0; i < itemComment.size(); i++) {
                        LongSparseArray<Comment> keyComments = itemComment.valueAt(i);
                        keyComments.delete(commentId);
                    }
                }
                notifyCountChanged(itemid, -1);
                //触发监听
                Message message = handler.obtainMessage(MESSAGE_COMMENT_DEL);
                // dispatchCommentDeleted reads this triple as (item id used for listener lookup,
                // id passed to listeners, comment); here both ids are itemid and the comment is
                // null.
                message.obj = new Triple<Long, Long, Comment>(itemid, itemid, null);
                handler.sendMessage(message);
            }
        }
        Logger2.tag(TAG).info("delete comment" + result.isSuccess() + "desc" + result.getMessage());
        return result;
    }

    /**
     * Each item has at most one count listener; with none registered the change is dropped.
     */
    private void notifyCountChanged(long itemId, int delta) {
        CountListener countListener = countListeners.get(itemId);
        if (countListener == null) {
            return;
        }

        countListener.onCountChanged(delta);
    }

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Only MESSAGE_COMMENT_DEL is handled; any other what value is ignored.
            switch (msg.what) {
                case MESSAGE_COMMENT_DEL:
                    dispatchCommentDeleted(msg);
                    break;
                default:
                    break;
            }
        }
    }

    private void dispatchCommentDeleted(Message msg) {
        // This unchecked cast relies on deleteComment being the only sender of
        // MESSAGE_COMMENT_DEL, and it always sends this triple shape.
        Triple<Long, Long, Comment> triple = (Triple<Long, Long, Comment>) msg.obj;
        long itemId = triple.component1();
        long commentId = triple.component2();
        Comment comment = triple.component3();
        List<CommentListener> itemCommentListeners = commentListeners.get(itemId);
        // Listeners registered for the item are called in list order, each with the same id and
        // comment.
        if (!g.a(itemCommentListeners)) {
            for (CommentListener listener : itemCommentListeners) {
                listener.onCommentDeleted(commentId, comment);
            }
        }
    }
}
