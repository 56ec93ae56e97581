/*
 * Callback through which a comment deletion, and an accompanying comment, is reported.
 */
package com.wellavio.android.module.detail.comment;

import com.wellavio.android.model.Comment;

public interface CommentListener {
    void onCommentDeleted(long commentId, Comment replyComment);
}
