/*
 * Feed fragment for one channel. It builds a RecommendFollowLoader presenter for the channel id
 * and a FeedAdapter over it. Once the activity is created, it marks the presenter visible and
 * turns on loading from the network. The channel type is derived from the list model's event name.
 * findViewById results are cached in a map that is cleared when the view is destroyed.
 */
package com.wellavio.android.feed.view

import android.os.Bundle
import android.view.View

import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.feed.presenter.RecommendFollowLoader
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedAdapter
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.model.ListModel

class FeedChannelFragment : BaseFeedFragment() {

    private val viewCache = HashMap<Int, View?>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        presenter.onVisible()
        setLoadFromNet(true)
    }

    override fun createPresenter(channelId: Int): FeedItemOperations.FeedActionHandler = RecommendFollowLoader(channelId)

    override fun createAdapter(): FeedAdapter = FeedAdapter(this, presenter)


    /**
     * Only "follow" and "feed" pass through unchanged; any other event name, including an empty
     * one, maps to "channel".
     */
    override fun getChannelType() = if (getEventName() == "follow" || getEventName() == "feed") {
        getEventName()
    } else "channel"

    /**
     * The cached model at listId must be a ListModel or the cast throws; a null event_name becomes
     * an empty string.
     */
    override fun getEventName() = (LogDataCache.getModels()[listId] as ListModel).event_name ?: ""

    override fun getCachedView(viewId: Int): View? {
        var view = viewCache[viewId]
        // A cached null is looked up again, because null and absent entries are treated alike.
        if (view == null) {
            // Before the view exists, or after it is gone, nothing is cached and null is returned.
            val root = getView() ?: return null
            view = root.findViewById<View>(viewId)
            viewCache[viewId] = view
        }
        return view
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
