/*
 * Declares the callbacks through which a detail-page view receives the results of its background
 * requests. These cover content, preview, info and CDN data, comment lists, replies, comment
 * actions, posting and deleting, follow and unfollow, and likes. The loaded-data success methods
 * may throw JSONException back to the caller. Most failure methods carry only a String.
 */
package com.wellavio.android.module.detail.view;

import android.util.Pair;

import com.wellavio.android.common.utils.task.Taggable;
import com.wellavio.android.model.ClientItem;
import com.wellavio.android.model.Comment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers pick the success or fail method of a pair to match the outcome. Because it extends
 * Taggable, implementations must also meet that contract.
 */
public interface DetailCallback extends Taggable {


    /**
     * 加载内容数据成功
     */
    void onLoadContentSuccess(ClientItem item) throws JSONException;


    /**
     * 加载内容数据失败
     */
    void onLoadContentFail(String tag);

    /**
     * 加载预览数据成功
     */
    void onLoadPreSuccess(ClientItem item) throws JSONException;


    /**
     * 加载信息数据成功
     */
    void onLoadInfoSuccess(ClientItem item) throws JSONException;


    /**
     * 加载信息数据失败
     */
    void onLoadInfoFail(String tag);


    /**
     * 加载评论列表成功
     */
    void onLoadCommentSuccess(List<Comment> data, int total, boolean refresh);

    /**
     * 加载评论列表失败
     */
    void onLoadCommentFail(String tag);

    /**
     * 评论操作成功
     */
    void onActionCommentSuccess(Long commentId, JSONObject object);

    /**
     * 评论操作失败
     */
    void onActionCommentFail(Comment comment);

    /**
     * 提交评论成功
     */
    void onPostCommentSuccess(Pair<Comment, Comment> pair);

    /**
     * 提交评论失败
     */
    void onPostCommentFail(Pair<Comment, Comment> pair, String postText);

    /**
     * 删除评论成功
     */
    void onDeleteCommentSuccess(Long commxentId, Comment comment);

    /**
     * 删除评论失败
     */
    void onDeleteCommentFail(String text);


    /**
     * 加载回复列表成功
     */
    void onLoadReplyListSuccess(List<Comment> items, boolean isFirst);


    /**
     * 加载回复列表失败
     */
    void onLoadReplyListFail(String tag);

    /**
     * 关注用户成功
     */
    void onFollowSuccess();


    /**
     * 关注用户失败
     */
    void onFollowFail(String message, int error);


    /**
     * 取消关注用户成功
     */
    void onUnFollowSuccess();


    /**
     * 取消关注用户失败
     */
    void onUnFollowFail(String message, int error);


    /**
     * 点赞成功
     */
    void onLikeSuccess();


    /**
     * 点赞失败
     */
    void onLikeFail(String type);

    /**
     * 获取cdn数据成功
     */
    void onLoadCdnSuccess(ClientItem item) throws JSONException;


    /**
     * 获取cdn数据失败
     */
    void onLoadCdnFail(String tag);

}
