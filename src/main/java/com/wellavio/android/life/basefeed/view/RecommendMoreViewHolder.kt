/*
 * Holds the trailing "more" cell view for RecommendFeedAdapter. It keeps the fragment, handler and
 * wrapper but binds nothing and sets no listeners.
 */
package com.wellavio.android.life.basefeed.view

import android.support.v7.widget.RecyclerView
import android.view.View
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedWrapper

internal class RecommendMoreViewHolder(private val mFragment: BaseFeedFragment, private val mPresenter: FeedItemOperations.FeedActionHandler, private val mFeedViewItem: FeedWrapper, view: View) : RecyclerView.ViewHolder(view) {

}
