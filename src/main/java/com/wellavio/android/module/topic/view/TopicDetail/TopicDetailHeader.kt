package com.wellavio.android.module.topic.view.TopicDetail

import android.support.design.widget.AppBarLayout
import android.view.View
import android.view.ViewStub
import com.wellavio.android.model.TopicDetail

/**
 * The head of the topic detail screen: the native header (TopicDetailHeaderImpl) or the web page
 * of an activity topic (WebviewHeader). The activity inflates it into its ViewStub, binds each
 * loaded detail and passes on follow changes and its own life cycle.
 */
interface TopicDetailHeader {
    fun init(activity: TopicDetailActivity, viewStub: ViewStub)

    fun bindDetail(detail: TopicDetail?, autoFollow: Boolean)

    fun getOffsetListener(): AppBarLayout.OnOffsetChangedListener?

    /** The view that grows when the list is pulled down; null when the header has none. */
    fun getZoomView(): View? = null

    fun getEmptyView(): View? = null

    fun showFollowed(detail: TopicDetail?) {}

    fun showUnfollowed(detail: TopicDetail?) {}

    fun onDetailLoaded(detail: TopicDetail?) {}

    fun onDetailChanged(detail: TopicDetail?) {}

    fun onHeaderShow() {}

    fun onHeaderHide() {}

    fun onStart() {}

    fun onStop() {}

    fun onPause() {}

    fun onResume() {}

    fun onDetach() {}

    fun onDestroy() {}
}
