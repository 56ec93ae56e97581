/*
 * A feed fragment whose list loads from the network as soon as its activity is created.
 * Pull-to-refresh and swipe are both turned off. It pairs a CollectingTopicList presenter with a
 * TopicNewestAdapter and reports "topic_collecting" as its page, channel and event name.
 */
package com.wellavio.android.module.topic.view.newest

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView

import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedAdapter
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.view.LeftSpacingDecoration

class TopicNewestFragment : BaseFeedFragment() {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Refresh is disabled and network loading is set before loadData, so the first load
        // already runs with these settings.
        disableRefreshing()
        setLoadFromNet(true)
        presenter.loadData()
    }

    /**
     * The index argument is ignored, and a new CollectingTopicList is returned each time.
     */
    override fun createPresenter(i: Int): FeedItemOperations.FeedActionHandler {
        return CollectingTopicList()
    }

    override fun createAdapter(): FeedAdapter {
        // Tab index 0 and enabled false are passed as fixed values.
        return TopicNewestAdapter(
            this, presenter, 0,  false
        )
    }

    override fun initViews() {
        super.initViews()
    }

    override fun createItemDecoration(context: Context): RecyclerView.ItemDecoration {
        return LeftSpacingDecoration(
            1L, 15f,
            0f, 0f, context.resources.getColor(com.wellavio.android.common.R.color.transparent))
    }

    override fun isSwipeEnabled(): Boolean {
        return false
    }

    override fun getPageName(): String {
        return "topic_collecting"
    }

    override fun getChannelType(): String {
        return "topic_collecting"
    }

    /**
     * Mirrors the page name, so page and event stay the same string.
     */
    override fun getEventName(): String {
        return getPageName()
    }

}
