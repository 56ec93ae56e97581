/*
 * Pairs a Comment with a flag telling whether the action succeeded.
 */
package com.wellavio.android.model.event

import com.wellavio.android.model.Comment

data class CommentActionEvent (
        val comment: Comment,
        val isSuccess:Boolean
)
