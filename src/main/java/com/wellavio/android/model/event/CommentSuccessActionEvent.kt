/*
 * Carries only the id of a comment, with no other comment data.
 */
package com.wellavio.android.model.event

data class CommentSuccessActionEvent(val commentId: Long)
