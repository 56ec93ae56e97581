/*
 * Callbacks for selecting or cancelling a comment-only option.
 */
package com.mitanex.android.message.widget;

public interface CommentOnlyListener {
    void onCancelCommentOnly();

    void onCommentOnlySelect();
}
