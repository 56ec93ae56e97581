/*
 * Carries one page of comments: a nullable more-pages flag, a count and the list itself.
 */
package com.wellavio.android.module.detail.model

import com.wellavio.android.model.Comment

data class CommentResponse(var hasMore: Boolean?, var count: Int?, var commentList: List<Comment>?) {
  override fun toString(): String {
    return "CommentResponse(mHasMore=$hasMore, mCount=$count, mCommentList=$commentList)"
  }
}
