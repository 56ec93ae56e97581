/*
 * Runs the detail screen's comment, like, follow, favourite and item-loading work, and reports
 * each outcome to a DetailCallback listener. Background loads and comment writes are wrapped in
 * Callables and handed to the TaskPresenter base with an integer code. handleResult later switches
 * on that same code to pick the listener method. A successful information load (code 10), or a
 * content load (code 12) when cacheOnLoad is set, stores the item in detailItem; the follow, goods
 * and favourite methods do nothing until then. Like, follow and favourite requests go straight to
 * service proxies with their own callbacks and never pass through handleResult.
 */
package com.wellavio.android.module.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.util.SparseArray;

import com.wellavio.android.auto.DetailDelegateService_Proxy;
import com.wellavio.android.auto.ExtenGoodService_Proxy;
import com.wellavio.android.auto.FeedDelegateService_Proxy;
import com.wellavio.android.auto.FixedListServiceDelegate_Proxy;
import com.wellavio.android.auto.LoginService_Proxy;
import com.wellavio.android.auto.PersonService_Proxy;
import com.wellavio.android.auto.TopicService_Proxy;
import com.wellavio.android.auto.route.TopicRouteBuilder;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.common.callback.LogDataCache;
import com.wellavio.android.common.ui.ToastManager;
import com.wellavio.android.common.utils.task.TaskPresenter;
import com.wellavio.android.common.utils.task.TaskResult;
import com.wellavio.android.life.basefeed.view.FollowTextView;
import com.wellavio.android.model.ClientItem;
import com.wellavio.android.model.Comment;
import com.wellavio.android.model.ExtensiveGoodsItem;
import com.wellavio.android.model.Image;
import com.wellavio.android.model.ImageUrl;
import com.wellavio.android.model.Topic;
import com.wellavio.android.module.detail.model.CommentCount;
import com.wellavio.android.module.detail.model.CommentResponse;
import com.wellavio.android.module.detail.model.CommentStatus;
import com.wellavio.android.module.detail.comment2.DetailNetHelper;
import com.wellavio.android.module.detail.comment.CommentRepoManager;
import com.wellavio.android.module.detail.view.DetailActivity;
import com.wellavio.android.module.detail.view.DetailCallback;
import com.wellavio.android.module.concurrent.MainThreadHelper;
import com.wellavio.android.tcache.callback.ResultCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import logging.core.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every listener call in this class is guarded by a null check on getListener(), so a result that
 * arrives after the listener is detached is dropped.
 */
public class DetailPresenter extends TaskPresenter<DetailCallback> {
    /**
     * When true, a successful content load (code 12) also becomes detailItem and is written to
     * DetailItemCache; only the constructor sets it.
     */
    boolean cacheOnLoad = false;
    /**
     * Maps each key made by createSessionKey to the request object it came from. It must be
     * declared above sessionKey, because field initializers run in textual order and
     * createSessionKey writes into this map.
     */
    private Map<CommentCount, CommentCount> sessionResults = new ArrayMap();
    /**
     * Handed out by getItemCache for callers to fill and read; no code in this class writes to it.
     */
    private HashMap<Long, CommentStatus> itemCache = new HashMap();
    /**
     * Item whose id, author and topics drive the follow, goods and favourite actions. It stays
     * null until an information load succeeds, or a content load succeeds with cacheOnLoad set.
     */
    private ClientItem detailItem;
    /**
     * Holds the latest item from any successful cdn, information or content load; it is only
     * written in this class.
     */
    private ClientItem loadedItem;
    /**
     * Made once per presenter during field initialization, and its value is sent with every
     * loadComments request.
     */
    private final CommentCount sessionKey = createSessionKey();

    public DetailPresenter(boolean cacheOnLoad) {
        this.cacheOnLoad = cacheOnLoad;
    }

    /**
     * Fetches an item's comments in the background. The isGood flag picks code 13 instead of 1,
     * but handleResult treats both codes the same. A success needs a CommentResponse as data and a
     * Bundle extra carrying has_more.
     */
    public void loadComments(final long itemId, final boolean isGood) {
        Logger2.tag("DetailPresenter").info("loadComments itemid" + itemId + "isGood" + isGood);
        this.submitResultTask(new Callable<TaskResult>() {
            @Override
            public TaskResult call() throws Exception {
                // sessionKey is read when the task runs, so all comment pages of this presenter
                // share one key.
                return CommentRepoManager.getInstance().loadComments(itemId, DetailPresenter.this.sessionKey.getValue(), isGood);
            }
        }, isGood ? 13 : 1);
    }

    /**
     * Loads one page of replies under a comment, starting at offset. The result comes back as code
     * 16, and handleResult reads the list and the has_more flag from its Bundle extra.
     */
    public void loadReplyList(final long commentId, final int offset) {
        Logger2.tag("DetailPresenter").info("loadReplyList() called with: commentId = [" + commentId + "], offset = [" + offset + "]");
        this.submitResultTask(new Callable<TaskResult>() {
            @Override
            public TaskResult call() throws Exception {
                return CommentRepoManager.getInstance().fetchComments(commentId, 0, offset);
            }
        }, 16);
    }

    /**
     * Asks CommentRepoManager for a new request, wraps its value in a fresh CommentCount with 0
     * replaced by -1, and records the pair in sessionResults. For example, a request value of 0
     * gives key -1, while 42 gives key 42. It runs from the sessionKey initializer, before the
     * constructor body.
     */
    public CommentCount createSessionKey() {
        CommentCount cursor = CommentRepoManager.getInstance().createRequest();
        CommentCount cCount = new CommentCount(cursor.getValue() != 0 ? cursor.getValue() : -1);
        this.sessionResults.put(cCount, cursor);
        return cCount;
    }

    public HashMap<Long, CommentStatus> getItemCache() {
        return this.itemCache;
    }

    /**
     * Likes or unlikes a comment on an item. A logged-out user is sent to the login screen and
     * failure is reported at once, with no request made. Both outcomes of either service call are
     * posted to the main thread before the listener is touched.
     */
    public void toggleLike(final Activity activity, boolean like, final long itemId, final long commentId, final String schema) {
        Logger2.tag("DetailPresenter").info("like itemid" + itemId + "userId" + commentId + "like" + like);
        if(PersonService_Proxy.INSTANCHE.isLogin()) {
            if(like) {
                PersonService_Proxy.INSTANCHE.like(itemId, true, commentId, schema, 0L, new ResultCallback<Pair<Boolean, String>>() {
                    @Override
                    public void onSuccess(Pair<Boolean, String> data, Object... extra) {
                        MainThreadHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked inside the posted runnable because the listener can be
                                // detached between the callback and the time the runnable runs.
                                if(DetailPresenter.this.getListener() != null) {
                                    DetailPresenter.this.getListener().onLikeSuccess();
                                }

                            }

                        });
                    }

                    @Override
                    public void onFail(int errorCode, String message, Object... extra) {
                        MainThreadHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if(DetailPresenter.this.getListener() != null) {
                                    DetailPresenter.this.getListener().onLikeFail(message);
                                }

                            }

                        });
                    }

                });
            } else {
                // Same call shape as the like branch; the listener gets onLikeSuccess for both
                // like and unlike.
                PersonService_Proxy.INSTANCHE.unLike(itemId, true, commentId, schema, 0L, new ResultCallback<Pair<Boolean, String>>() {
                    @Override
                    public void onSuccess(Pair<Boolean, String> data, Object... extra) {
                        MainThreadHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if(DetailPresenter.this.getListener() != null) {
                                    DetailPresenter.this.getListener().onLikeSuccess();
                                }

                            }

                        });
                    }

                    @Override
                    public void onFail(int errorCode, String message, Object... extra) {
                        MainThreadHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if(DetailPresenter.this.getListener() != null) {
                                    DetailPresenter.this.getListener().onLikeFail(message);
                                }

                            }

                        });
                    }

                });
            }
        } else {
            // The login screen opens with click_like as its source, and the failure callback gets
            // a fixed prompt string so the listener still sees an outcome.
            LoginService_Proxy.INSTANCE.goToLoginActivity(activity, "click_like", "detail", "detail");
            if(this.getListener() != null) {
                this.getListener().onLikeFail("请先登录");
            }
        }

    }

    /**
     * Follows detailItem's author and does nothing when detailItem or its author is null. A
     * logged-out user is sent to login and gets onFollowFail with code -1. These callbacks call
     * the listener directly, without the main-thread post that toggleLike uses.
     */
    public void followAuthor(final Activity activity) {
        if(this.detailItem != null && this.detailItem.getAuthor() != null) {
            long userId = this.detailItem.getAuthor().getId();
            Logger2.tag("DetailPresenter").info("follow userId" + userId);
            if(PersonService_Proxy.INSTANCHE.isLogin()) {
                PersonService_Proxy.INSTANCHE.follow(userId, new ResultCallback<Long>() {
                    @Override
                    public void onSuccess(Long data, Object... extra) {
                        if(DetailPresenter.this.getListener() != null) {
                            DetailPresenter.this.getListener().onFollowSuccess();
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String message, Object... extra) {
                        if(DetailPresenter.this.getListener() != null) {
                            DetailPresenter.this.getListener().onFollowFail(message, errorCode);
                        }

                    }

                });
            } else {
                LoginService_Proxy.INSTANCE.goToLoginActivity(activity, "click_user_follow", "detail", "detail");
                if(this.getListener() != null) {
                    this.getListener().onFollowFail("请先登录", -1);
                }
            }

        }
    }

    /**
     * Unfollows detailItem's author and does nothing when detailItem or its author is null. The
     * logged-out path differs from followAuthor: it opens the author's profile instead of the
     * login screen, then reports failure with code -100.
     */
    public void unfollowAuthor(final Context context) {
        if(this.detailItem != null && this.detailItem.getAuthor() != null) {
            long userId = this.detailItem.getAuthor().getId();
            Logger2.tag("DetailPresenter").info("unfollow userId" + userId);
            if(PersonService_Proxy.INSTANCHE.isLogin()) {
                PersonService_Proxy.INSTANCHE.cancelFollow(userId, new ResultCallback<Long>() {
                    @Override
                    public void onSuccess(Long data, Object... extra) {
                        if(DetailPresenter.this.getListener() != null) {
                            DetailPresenter.this.getListener().onUnFollowSuccess();
                        }

                    }

                    @Override
                    public void onFail(int errorCode, String message, Object... extra) {
                        if(DetailPresenter.this.getListener() != null) {
                            DetailPresenter.this.getListener().onUnFollowFail(message, errorCode);
                        }

                    }

                });
            } else {
                // The cast reads mOwnLogWrapper, so on this path context must be a DetailActivity,
                // or a ClassCastException is thrown.
                PersonService_Proxy.INSTANCHE.openProfile(((DetailActivity)context).mOwnLogWrapper, context, String.valueOf(userId), -1);
                if(this.getListener() != null) {
                    this.getListener().onUnFollowFail("请先登录", -100);
                }
            }

        }
    }

    /**
     * Opens the goods page for an entry and passes along a JSON of tracking fields taken from
     * detailItem. Nothing happens if activity, item or detailItem is null. A DetailActivity host
     * first logs a video event tagged "other".
     */
    public void openExtenGoods(Activity activity, ExtensiveGoodsItem item) {
        if(activity != null && item != null && this.detailItem != null) {
            if(activity instanceof DetailActivity) {
                ((DetailActivity)activity).logVideo("other");
            }

            JSONObject data = new JSONObject();

            // Any exception while filling the fields, including JSONException, is swallowed.
            // Navigation below still runs, with whatever fields were added before the failure.
            try {
                data.put("item_id", this.detailItem.getItem_str_id());
                if(this.detailItem.getAuthor() != null) {
                    data.put("author_id", this.detailItem.getAuthor().getId());
                }

                // Only the first topic is reported, and only when the list is non-empty and its
                // first entry is non-null.
                if(this.detailItem.getTopic_list() != null && this.detailItem.getTopic_list().size() > 0 && this.detailItem.getTopic_list().get(0) != null) {
                    data.put("topic_id", ((Topic)this.detailItem.getTopic_list().get(0)).getId());
                    data.put("topic_name", ((Topic)this.detailItem.getTopic_list().get(0)).getTitle());
                }
            } catch (Exception ignored) {
            }

            ExtenGoodService_Proxy.INSTANCE.goToExtenGoodActivity(activity, item, LogDataCache.getLogData(activity), data);
        }

    }

    /**
     * Favourites a goods entry: SKU entries go to addFavorite, POI entries go to addFavoritePoi,
     * and any other type does nothing. A logged-out user only gets the login screen, with no
     * listener call. Both requests read detailItem's author id, so detailItem must have an author
     * by then.
     */
    public void addFavorite(final Activity activity, final ExtensiveGoodsItem item) {
        if(activity != null && item != null && this.detailItem != null) {
            if(!PersonService_Proxy.INSTANCHE.isLogin()) {
                LoginService_Proxy.INSTANCE.goToLoginActivity(activity, "click_collect", "detail", "detail");
            } else if(ExtensiveGoodsItem.Companion.getEXTEN_GOOD_TYPE_SKU() == item.getType().intValue()) {
                PersonService_Proxy.INSTANCHE.addFavorite(item.getItem_id(), String.valueOf(this.detailItem.getAuthor().getId()), this.detailItem.getItem_str_id(), new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data, Object... extra) {
                        // The toast is shown only when the host is a DetailActivity, and it is
                        // posted to the main thread before the activity is touched.
                        if(activity instanceof DetailActivity) {
                            MainThreadHelper.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The toast gets the item type minus one and the first cover
                                    // URL. Any missing link in that chain throws and is only
                                    // logged; the favourite still counts as done.
                                    try {
                                        ((DetailActivity)activity).showFavourToast(item.getType().intValue() - 1, ((ImageUrl)item.getGoods_items().getCover().getUrl_list().get(0)).getUrl());
                                    } catch (Exception e) {
                                        Logger2.tag("IPresenter").warn("favour success, data error");
                                    }

                                }
                            });
                        }

                        Logger2.tag("IPresenter").info("favour success, id = " + item.getItem_id());
                    }

                    @Override
                    public void onFail(int errorCode, String message, Object... extra) {
                        Logger2.tag("IPresenter").info("favour failed, id = " + item.getItem_id());
                        // The server message is shown as a toast only in debug builds; release
                        // builds only log the failure.
                        if(AppContext.getInstance().isDebug() && !TextUtils.isEmpty(message)) {
                            ToastManager.show(activity, message);
                        }

                        // On failure, the feed, fixed-list and detail services are each told about
                        // this item id with status 11.
                        FeedDelegateService_Proxy.INSTANCE.notifyFavourChanged(item.getItem_id(), 11);
                        FixedListServiceDelegate_Proxy.INSTANCE.notifyItemFavourChanged(item.getItem_id(), 11);
                        DetailDelegateService_Proxy.INSTANCHE.notifyFavourChanged(item.getItem_id(), item.getType(), 11);
                    }

                });
            } else if(ExtensiveGoodsItem.Companion.getEXTEN_GOOD_TYPE_POI() == item.getType().intValue()) {
                // Same flow as the SKU branch, but the POI toast image is the first URL of the
                // first picture in the cover's pic_list.
                PersonService_Proxy.INSTANCHE.addFavoritePoi(item.getItem_id(), String.valueOf(this.detailItem.getAuthor().getId()), this.detailItem.getItem_str_id(), new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data, Object... extra) {
                        if(activity instanceof DetailActivity) {
                            MainThreadHelper.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ((DetailActivity)activity).showFavourToast(item.getType().intValue() - 1, ((ImageUrl)((Image)item.getPoi_items().getCover().getPic_list().get(0)).getUrl_list().get(0)).getUrl());
                                    } catch (Exception e) {
                                        Logger2.tag("IPresenter").warn("unfavour success, data error");
                                    }

                                }
                            });
                        }

                        Logger2.tag("IPresenter").info("favour success, id = " + item.getItem_id());
                    }

                    @Override
                    public void onFail(int errorCode, String message, Object... extra) {
                        Logger2.tag("IPresenter").info("favour failed, id = " + item.getItem_id());
                        if(AppContext.getInstance().isDebug() && !TextUtils.isEmpty(message)) {
                            ToastManager.show(activity, message);
                        }

                        FeedDelegateService_Proxy.INSTANCE.notifyFavourChanged(item.getItem_id(), 11);
                        FixedListServiceDelegate_Proxy.INSTANCE.notifyItemFavourChanged(item.getItem_id(), 11);
                        DetailDelegateService_Proxy.INSTANCHE.notifyFavourChanged(item.getItem_id(), item.getType(), 11);
                    }

                });
            }

        }
    }

    /**
     * Removes a favourite, branching on SKU and POI types like addFavorite, with the same login
     * and detailItem rules. Success is only logged, with no toast. Failure shows the debug toast
     * and notifies the three services with status 10, not the 11 used by addFavorite.
     */
    public void removeFavorite(final Activity activity, final ExtensiveGoodsItem item) {
        if(activity != null && item != null && this.detailItem != null) {
            if(!PersonService_Proxy.INSTANCHE.isLogin()) {
                LoginService_Proxy.INSTANCE.goToLoginActivity(activity, "click_collect", "detail", "detail");
            } else if(ExtensiveGoodsItem.Companion.getEXTEN_GOOD_TYPE_SKU() == item.getType().intValue()) {
                PersonService_Proxy.INSTANCHE.removeFavorite(item.getItem_id(), String.valueOf(this.detailItem.getAuthor().getId()), this.detailItem.getItem_str_id(), new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data, Object... extra) {
                        Logger2.tag("IPresenter").info("unfavour success, id = " + item.getItem_id());
                    }

                    @Override
                    public void onFail(int errorCode, String message, Object... extra) {
                        Logger2.tag("IPresenter").info("unfavour failed, id = " + item.getItem_id());
                        if(AppContext.getInstance().isDebug() && !TextUtils.isEmpty(message)) {
                            ToastManager.show(activity, message);
                        }

                        FeedDelegateService_Proxy.INSTANCE.notifyFavourChanged(item.getItem_id(), 10);
                        FixedListServiceDelegate_Proxy.INSTANCE.notifyItemFavourChanged(item.getItem_id(), 10);
                        DetailDelegateService_Proxy.INSTANCHE.notifyFavourChanged(item.getItem_id(), item.getType(), 10);
                    }

                });
            } else if(ExtensiveGoodsItem.Companion.getEXTEN_GOOD_TYPE_POI() == item.getType().intValue()) {
                PersonService_Proxy.INSTANCHE.removeFavoritePoi(item.getItem_id(), String.valueOf(this.detailItem.getAuthor().getId()), this.detailItem.getItem_str_id(), new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data, Object... extra) {
                        Logger2.tag("IPresenter").info("unfavour success, id = " + item.getItem_id());
                    }

                    @Override
                    public void onFail(int errorCode, String message, Object... extra) {
                        Logger2.tag("IPresenter").info("unfavour failed, id = " + item.getItem_id());
                        if(AppContext.getInstance().isDebug() && !TextUtils.isEmpty(message)) {
                            ToastManager.show(activity, message);
                        }

                        FeedDelegateService_Proxy.INSTANCE.notifyFavourChanged(item.getItem_id(), 10);
                        FixedListServiceDelegate_Proxy.INSTANCE.notifyItemFavourChanged(item.getItem_id(), 10);
                        DetailDelegateService_Proxy.INSTANCHE.notifyFavourChanged(item.getItem_id(), item.getType(), 10);
                    }

                });
            }

        }
    }

    /**
     * Posts a comment on item, passing reply along. item must be non-null, since its id is read
     * for the log before the task is built. Code 2 sends the result's Pair data to
     * onPostCommentSuccess or onPostCommentFail.
     */
    public void postComment(final ClientItem item, final String content, final Comment reply, final boolean isGood) {
        Logger2.tag("DetailPresenter").info("postComment itemId" + item.getItem_id() + "text" + content);
        this.submitUntrackedResult(new Callable<TaskResult>() {
            @Override
            public TaskResult call() throws Exception {
                return CommentRepoManager.getInstance().postComment(item.getItem_id(), 0, content, reply, isGood);
            }
        }, 2);
    }

    /**
     * Runs a comment action in the background and returns it under code 14. action, likeData and
     * comment are packed into slots 0, 1 and 2 of the result's extra, so handleResult can pair the
     * outcome with the original request.
     */
    public void postCommentAction(final long itemId, final long commentId, final long action, final Comment comment, final JSONObject likeData) {
        Logger2.tag("DetailPresenter").info("postCommentAction itemId" + itemId + "commentId" + commentId + "action" + action);
        this.submitUntrackedResult(new Callable<TaskResult>() {
            @Override
            public TaskResult call() throws Exception {
                // The repository's result object is returned as-is, except that setExtra replaces
                // its extra with the SparseArray.
                TaskResult<Boolean> result = CommentRepoManager.getInstance().performCommentAction(itemId, commentId, action);
                SparseArray extra = new SparseArray();
                // action is boxed to Long here, and handleResult's failure branch relies on that
                // type.
                extra.put(0, action);
                extra.put(1, likeData);
                extra.put(2, comment);
                result.setExtra(extra);
                return result;
            }

        }, 14);
    }

    /**
     * Deletes a comment in the background under code 6. On success, handleResult calls the
     * listener only when the result data is a Long, and passes the extra along only when it is a
     * Comment.
     */
    public void deleteComment(final long itemId, final long commentId, final Comment comment) {
        Logger2.tag("DetailPresenter").info("deleteComment itemId" + itemId + "commentId" + commentId);
        this.submitUntrackedResult(new Callable<TaskResult>() {
            @Override
            public TaskResult call() throws Exception {
                return CommentRepoManager.getInstance().deleteComment(itemId, commentId, comment);
            }
        }, 6);
    }

    /**
     * Runs each finished task's result through the listener by its code in msg.what. Nothing
     * happens unless msg.obj is a TaskResult and a listener is attached. Unknown codes fall to the
     * default branch and are ignored.
     */
    @Override
    protected void handleResult(Message msg) throws JSONException {
        if(msg.obj instanceof TaskResult && this.getListener() != null) {
            Comment comment;
            switch (msg.what) {
                // Both comment-load codes end here. A success with null data makes no callback at
                // all.
                case 13:
                case 1:
                    if (((TaskResult) msg.obj).isSuccess()) {
                        if (((TaskResult) msg.obj).getData() != null) {
                            this.getListener().onLoadCommentSuccess(((CommentResponse) ((TaskResult) msg.obj).getData()).getCommentList(), ((CommentResponse) ((TaskResult) msg.obj).getData()).getCount(), ((Bundle) ((TaskResult) msg.obj).getExtra()).getBoolean("has_more", false));
                        }
                    } else {
                        this.getListener().onLoadCommentFail(((TaskResult) msg.obj).getMessage());
                    }
                    break;
                // Code 2 hands the result data to the listener as a Pair on both success and
                // failure.
                case 2:
                    if (((TaskResult) msg.obj).isSuccess()) {
                        this.getListener().onPostCommentSuccess((Pair) ((TaskResult) msg.obj).getData());
                    } else {
                        this.getListener().onPostCommentFail((Pair) ((TaskResult) msg.obj).getData(), ((TaskResult) msg.obj).getMessage());
                    }
                    break;
                // comment stays null unless the extra is a Comment, so onDeleteCommentSuccess may
                // get a null comment.
                case 6:
                    if (((TaskResult) msg.obj).isSuccess()) {
                        comment = null;
                        if (((TaskResult) msg.obj).getExtra() instanceof Comment) {
                            comment = (Comment) ((TaskResult) msg.obj).getExtra();
                        }

                        if (((TaskResult) msg.obj).getData() instanceof Long) {
                            this.getListener().onDeleteCommentSuccess((Long) ((TaskResult) msg.obj).getData(), comment);
                        }
                    } else {
                        this.getListener().onDeleteCommentFail(((TaskResult) msg.obj).getMessage());
                    }
                    break;
                // The cdn result is reported first and then stored in loadedItem. A JSONException
                // from the listener is printed and the item is still stored. detailItem is left
                // unchanged.
                case 9:
                    if (((TaskResult) msg.obj).isSuccess()) {
                        if (((TaskResult) msg.obj).getData() instanceof ClientItem) {
                            try {
                                this.getListener().onLoadCdnSuccess((ClientItem) ((TaskResult) msg.obj).getData());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            this.loadedItem = (ClientItem) ((TaskResult) msg.obj).getData();
                        }
                    } else {
                        this.getListener().onLoadCdnFail(((TaskResult) msg.obj).getMessage());
                    }
                    break;
                // Unlike the cdn case, information also replaces detailItem, which enables the
                // follow, goods and favourite methods.
                case 10:
                    if (((TaskResult) msg.obj).isSuccess()) {
                        if (((TaskResult) msg.obj).getData() instanceof ClientItem) {
                            try {
                                this.getListener().onLoadInfoSuccess((ClientItem) ((TaskResult) msg.obj).getData());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            this.loadedItem = (ClientItem) ((TaskResult) msg.obj).getData();
                            this.detailItem = (ClientItem) ((TaskResult) msg.obj).getData();
                        }
                    } else {
                        this.getListener().onLoadInfoFail(((TaskResult) msg.obj).getMessage());
                    }
                    break;
                // The item is stored, and cached when cacheOnLoad is set, before the listener is
                // called, so the listener already sees the updated state. A failed content load
                // leaves both fields as they were.
                case 12:
                    if (((TaskResult) msg.obj).isSuccess()) {
                        if (((TaskResult) msg.obj).getData() instanceof ClientItem) {
                            this.loadedItem = (ClientItem) ((TaskResult) msg.obj).getData();
                            if (this.cacheOnLoad) {
                                this.detailItem = this.loadedItem;
                                // The cache write runs on the thread handling this message, before
                                // onLoadContentSuccess.
                                DetailItemCache.Companion.setAppContext((Context) null).cacheInfoItem(this.loadedItem);
                            }

                            this.getListener().onLoadContentSuccess((ClientItem) ((TaskResult) msg.obj).getData());
                        }
                    } else {
                        this.getListener().onLoadContentFail(((TaskResult) msg.obj).getMessage());
                    }
                    break;
                case 14:
                    // The extra is read before the success check because both branches use it:
                    // slot 0 holds the action, slot 1 the like JSON and slot 2 the Comment.
                    SparseArray extra = (SparseArray) ((TaskResult) msg.obj).getExtra();
                    if (((TaskResult) msg.obj).isSuccess()) {
                        this.getListener().onActionCommentSuccess((Long) extra.get(0), (JSONObject) extra.get(1));
                    } else {
                        // Failure is reported only when slot 0 holds a Long, which is the case
                        // whenever postCommentAction built the extra. The original Comment is
                        // passed back to the listener.
                        if (extra.get(0) instanceof Long) {
                            this.getListener().onActionCommentFail((Comment) extra.get(2));
                        }
                    }
                    break;
                // Code 16, from loadReplyList: the reply list and has_more go to
                // onLoadReplyListSuccess, and a failure passes only the message.
                case 16:
                    if (((TaskResult) msg.obj).isSuccess()) {
                        ((DetailCallback) this.getListener()).onLoadReplyListSuccess(((CommentResponse) ((TaskResult) msg.obj).getData()).getCommentList(), ((Bundle) ((TaskResult) msg.obj).getExtra()).getBoolean("has_more", false));
                    } else {
                        this.getListener().onLoadReplyListFail(((TaskResult) msg.obj).getMessage());
                    }
                    break;
                default:
                    break;
            }
        }

    }

    public void onReplyPageChanged(long commentId, int replyCount) {
    }

    public void onReplyPageReset(long commentId, int replyCount) {
    }

    public void onPlayProgress(long progress, int duration) {
        Logger2.tag("DetailPresenter").info("onPlayProgress progress" + progress + "duration" + duration);
    }

    /**
     * Fetches the item's cdn detail in the background under code 9, which updates loadedItem only.
     */
    public void loadCdnDetail(final long itemId) {
        Logger2.tag("DetailPresenter").info("loadCdnDetail itemid" + itemId);
        this.submitResultTask(new Callable<TaskResult>() {
            @Override
            public TaskResult call() throws Exception {
                return DetailNetHelper.Companion.setAppContext((Context) null).getCdnDetail(itemId);
            }
        }, 9);
    }

    /**
     * Fetches the item's information in the background under code 10, which sets both loadedItem
     * and detailItem.
     */
    public void loadInformation(final long itemId) {
        Logger2.tag("DetailPresenter").info("loadInformation itemid" + itemId);
        this.submitResultTask(new Callable<TaskResult>() {
            @Override
            public TaskResult call() throws Exception {
                return DetailNetHelper.Companion.setAppContext((Context) null).getInformation(itemId);
            }
        }, 10);
    }

    /**
     * Fetches the item's content in the background under code 12. It sets loadedItem, and sets
     * detailItem plus the local cache only when cacheOnLoad is true.
     */
    public void loadContent(final long itemId) {
        Logger2.tag("DetailPresenter").info("loadContent itemid" + itemId);
        this.submitResultTask(new Callable<TaskResult>() {
            @Override
            public TaskResult call() throws Exception {
                return DetailNetHelper.Companion.setAppContext((Context) null).getDetailContent(itemId);
            }
        }, 12);
    }

    /**
     * Reads the locally cached item synchronously on the calling thread, outside the task queue.
     * onLoadPreSuccess fires only when the read succeeds with a ClientItem and a listener is
     * attached. A miss does nothing, and a JSONException from the listener reaches the caller.
     */
    public void loadPreCache(long itemId) throws JSONException {
        TaskResult caches = DetailItemCache.Companion.setAppContext((Context) null).getItemFromCache(itemId);
        Logger2.tag("DetailPresenter").info("getPreCache itemid" + itemId + "isSuccess" + caches.isSuccess());
        if (caches.isSuccess()) {
            if (caches.getData() instanceof ClientItem) {
                if (this.getListener() == null) {
                    return;
                }

                this.getListener().onLoadPreSuccess((ClientItem) caches.getData());
            }
            return;
        }

    }

    /**
     * Builds the topic route from the activity's cached log data (page and page type), the author
     * id, the follow flag and the current channel, then opens the topic page.
     */
    public void openTopicDetail(Activity activity, long topicId, long authorId, String isFollow) {
        TopicService_Proxy.INSTANCE.goToTopicDetailActivity((new TopicRouteBuilder(activity, topicId)).page(LogDataCache.getLogData(activity).getPage()).pageType(LogDataCache.getLogData(activity).getPage_type()).authorId(authorId).isFollow(isFollow).channel(LogDataCache.getChannel()));
    }

    /**
     * Opens a user's profile using the activity's cached log data; the id is sent as a string.
     */
    public void openProfile(Activity activity, long user_id) {
        PersonService_Proxy.INSTANCHE.openProfile(LogDataCache.getLogData(activity), activity, String.valueOf(user_id), -1);
    }

    /**
     * Sets the follow button for an item's author and returns whether the author is followed. If
     * loginId is the current user's id, the button is hidden and false is returned. For example,
     * loginId 7 with my id 7 hides the button and returns false. With my id 9 and is_following
     * true, the button is hidden, marked followed and true is returned.
     */
    public boolean updateFollowView(FollowTextView v, long loginId, ClientItem detailItem) {
        boolean isFollowed;
        if(loginId == PersonService_Proxy.INSTANCHE.getMyUserId()) {
            // 4 is View.INVISIBLE, which hides the button but keeps its layout space.
            v.setVisibility(4);
            isFollowed = false;
        } else {
            // A null item or a null author counts as not followed, so the button shows.
            isFollowed = detailItem != null && detailItem.getAuthor() != null && detailItem.getAuthor().is_following();
            if(isFollowed) {
                v.setVisibility(4);
                v.setFollowed(true);
            } else {
                // 0 is View.VISIBLE, so the button can be tapped to follow.
                v.setVisibility(0);
                v.setFollowed(false);
            }
        }
        return isFollowed;
    }
}
