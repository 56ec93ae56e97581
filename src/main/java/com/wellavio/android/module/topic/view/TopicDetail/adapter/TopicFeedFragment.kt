/*
 * Shows the feed of one topic in a fragment. onActivityCreated copies launch arguments into fields
 * before base setup, then starts the first load through TopicFeedPresenter and marks it as a
 * network load. onRefreshSuccess and onLoadMoreSuccess turn the extra SparseArray into hasMore and
 * footer state, and the first network refresh then calls presenter.onVisible once.
 * setUserVisibleHint, onResume and onPause share startTime and isShown to time each visible
 * stretch, and reportStayTime sends that time as a "stay_topic" event.
 */
package com.wellavio.android.module.topic.view.TopicDetail.adapter

import android.os.Bundle
import android.util.Pair
import android.util.SparseArray
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.common.utility.collection.b_2
import com.bytedance.common.utility.k
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.ClipSupportFrameLayout
import com.wellavio.android.life.basefeed.FeedAdapter
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.FeedItemWrapper
import com.wellavio.android.life.basefeed.view.AbsFeedViewHolder
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.TabFeedInfo
import com.wellavio.android.model.Topic
import com.wellavio.android.model.event.FragmentRefreshEvent
import com.wellavio.android.module_topic.R
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class TopicFeedFragment : BaseFeedFragment() {
    /**
     * True while the fragment was last marked visible to the user; stay time is reported only
     * while this is set.
     */
    private var isShown: Boolean = false

    private var topic: Topic? = null
    private var tabFeedInfo: TabFeedInfo? = null
    private var logPb: String? = null

    /**
     * -1 means timing never started, and reportStayTime returns early while it is negative.
     */
    private var startTime: Long = -1
    /**
     * Taken from index 0 of a result's extra SparseArray; stays true until a result says
     * otherwise.
     */
    private var hasMore = true

    /**
     * -1 means no position; values of 0 or more are reported as click_pos with "topic_discovery",
     * and -2 is reported as "topic_banner".
     */
    private var clickPosition = -1
    private var fromItemId = -1L
    /**
     * A positive value is sent as the top_item_id body parameter when the presenter is built; the
     * first refresh success sets it to 0.
     */
    private var topItemId = -1L
    private var channelTopicId = -1L
    private var topicMark = -1L

    override fun initViews() {
        super.initViews()
        disableRefreshing()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // These fields are filled before super.onActivityCreated so base setup sees them.
        // createPresenter dereferences topic and tabFeedInfo with !!, so they must come from here
        // or from setTopicInfo. A topic built from only an id has a null title until setTopicInfo
        // replaces it.
        if (arguments != null && arguments?.containsKey("key_topic_id") == true) {
            topic = Topic(arguments?.getLong("key_topic_id") ?: 0, null, null)
        }

        if (arguments != null && arguments?.containsKey("key_topic_feed_info") == true) {
            tabFeedInfo = arguments?.getParcelable<TabFeedInfo>("key_topic_feed_info")
        }
        if (arguments != null && arguments?.containsKey("topic_mark") == true) {
            topicMark = arguments?.getLong("topic_mark") as Long
        }
        if (arguments != null && arguments?.containsKey("click_position") == true) {
            clickPosition = arguments?.getInt("click_position") as Int
        }
        if (arguments != null && arguments?.containsKey("from_item_id") == true) {
            fromItemId = arguments?.getLong("from_item_id") as Long
        }
        if (arguments != null && arguments?.containsKey("key_top_item_id") == true) {
            topItemId = arguments?.getLong("key_top_item_id") as Long
        }

        if(arguments != null && arguments?.containsKey("key_channel_topic_id") == true){
            channelTopicId = arguments?.getLong("key_channel_topic_id") as Long
        }

        if (arguments != null && arguments?.containsKey("key_log_pb") == true) {
            logPb = arguments?.getString("key_log_pb")
        }

        super.onActivityCreated(savedInstanceState)

        // Changes the empty view's top margin only when the view exists and its params are
        // FrameLayout.LayoutParams.
        val emptyView = view?.findViewById<TextView>(R.id.empty_view)
        val lp = emptyView?.layoutParams as? FrameLayout.LayoutParams
        if (lp != null) {
            lp.topMargin = k.b(context, 100f).toInt()
            emptyView?.layoutParams = lp
        }

        // The flag set just after submitting the load is read in onRefreshSuccess, which then
        // calls presenter.onVisible and clears it.
        presenter.loadData()
        setLoadFromNet(true)

        activity?.intent?.getParcelableExtra<LogDataWrapper>("intent_mob_constant")?.apply {
            LogDataCache.putLogData(this@TopicFeedFragment,
                    LogDataWrapper(this.page, this.from_page, getPageType(),
                    this.from_page_type))
        }
        if (LogDataCache.getLogData(this) == null) {
            LogDataCache.putLogData(this,
                    LogDataWrapper("topic", null, "topic", null))
        }
    }

    private var userVisible: Boolean = false

    /**
     * Going from shown to hidden reports the stay time, and becoming visible restarts the timer.
     * Example: shown at 1000 ms and hidden at 5000 ms reports stay_time 4000.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        userVisible = isVisibleToUser

        if (!isVisibleToUser && isShown) {
            reportStayTime()
        }

        if (isVisibleToUser) {
            startTime = System.currentTimeMillis()
        }

        isShown = isVisibleToUser
    }

    /**
     * isShown stays set here, so onResume restarts startTime and the time spent paused is not
     * counted.
     */
    override fun onPause() {
        super.onPause()
        if (isShown) {
            reportStayTime()
        }
    }

    /**
     * Read by the view holders to decide whether onHide reaches the base class.
     */
    fun isUserVisible(): Boolean {
        return userVisible
    }

    /**
     * Must run before createPresenter whenever the arguments did not supply both values.
     */
    fun setTopicInfo(topic: Topic, tabFeedInfo: TabFeedInfo) {
        this.topic = topic
        this.tabFeedInfo = tabFeedInfo
    }

    override fun onResume() {
        super.onResume()
        if (isShown) {
            startTime = System.currentTimeMillis()
        }
    }

    /**
     * Throws if topic or tabFeedInfo is null. top_item_id goes only into the presenter's typed
     * parameters, and only when topItemId is positive.
     */
    override fun createPresenter(feedType: Int): FeedItemOperations.FeedActionHandler {
        presenter = TopicFeedPresenter(topic!!, tabFeedInfo!!, feedType)
        val customBodyParams = mutableListOf<Pair<String, Any>>()
        if (topItemId > 0) {
            customBodyParams.add(Pair("top_item_id", topItemId))
        }
        (presenter as TopicFeedPresenter).addTypedBodyParams(customBodyParams)
        return presenter
    }

    override fun createAdapter(): FeedAdapter {
        return TopicDetailAdapter(this, presenter)
    }

    /**
     * extra index 1 equal to 1 removes top_item_id from later requests, and index 0 updates
     * hasMore. refreshFooter gets true only when hasMore is false and either the b_2.a check on
     * data is false or the adapter already holds items.
     */
    override fun onRefreshSuccess(data: List<FeedData>, extra: Any?, result: ModelResult<*>?) {
        topItemId = 0
        if (extra is SparseArray<*> && extra.get(1) == 1) {
            (presenter as TopicFeedPresenter).removeCustomBodyParam("top_item_id")
        }
        if (extra is SparseArray<*>) {
            extra.get(0)?.let { hasMore = it as Boolean }
        }
        (adapter as TopicDetailAdapter).refreshFooter(
                !hasMore && (!b_2.a(data) || adapter.itemCount > 0))
        // Both branches post FragmentRefreshEvent before prepending. An empty list is still
        // prepended, so the adapter gets a refresh call either way.
        if (!data.isEmpty()) {
            val items = mutableListOf<FeedItemWrapper>()

            data.forEach {
                val item = FeedItemWrapper()
                item.feedData = it
                // extra 0: list id, extra 1: page tag
                item.putExtra(0, listId)
                item.putExtra(1, this.presenter.getPageTag())
                items.add(item)
            }

            EventBus.getDefault().post(FragmentRefreshEvent(this))
            adapter.prependItems(items)
        } else {
            EventBus.getDefault().post(FragmentRefreshEvent(this))
            adapter.prependItems(arrayListOf<FeedItemWrapper>())
        }

        setRefreshing(false)
        updateEmptyState(extra, true, result)

        // Runs once per setLoadFromNet(true). presenter.onVisible submits a refresh that carries
        // the typed parameters.
        if (isLoadFromNet()) {
            presenter.onVisible()
            setLoadFromNet(false)
        }
    }

    /**
     * Uses the same hasMore and footer rule as refresh, then lets the base class add the items.
     */
    override fun onLoadMoreSuccess(data: List<FeedData>, extra: Any?, result: ModelResult<*>?) {
        if (extra is SparseArray<*>) {
            extra.get(0)?.let { hasMore = it as Boolean }
        }
        (adapter as TopicDetailAdapter).refreshFooter(
                !hasMore && (!b_2.a(data) || adapter.itemCount > 0))
        super.onLoadMoreSuccess(data, extra, result)
    }

    /**
     * Skips the report if the timer never started, if the stay is under 100 ms, or if no log data
     * is cached. Example: startTime 1000 and now 1050 give 50, which is dropped. Any exception is
     * printed and the event is not sent.
     */
    private fun reportStayTime() {
        if (startTime < 0) {
            return
        }

        val stayTime = (System.currentTimeMillis() - startTime).toInt()
        if (stayTime < 100) {
            return
        }

        try {
            val obj = JSONObject()

            val logDataWrapper = LogDataCache.getLogData(this) ?: return

            obj.put("scene_name", LogDataCache.getSource())
            logDataWrapper.from_page?.apply {
                obj.put("from_page", this)
            }

            logDataWrapper.from_page_type?.apply {
                obj.put("from_page_type", this)
            }

            obj.put("page", getEventName())
            obj.put("page_type", getPageType())

            logPb?.apply {
                obj.put("log_pb", this)
            }

            obj.put("topic_id", topic?.id)
            obj.put("topic_name", topic?.title)
            obj.put("stay_time", stayTime)

            // Each optional field is added only when its value is not negative. The exception is
            // clickPosition, where -2 adds just the banner position and other negatives add
            // nothing.
            if (topicMark >= 0) {
                obj.put("topic_mark", topicMark)
            }

            if (clickPosition >= 0) {
                obj.put("click_pos", clickPosition)
                obj.put("position", "topic_discovery")
            }

            if(clickPosition == -2){
                obj.put("position", "topic_banner")
            }


            if (fromItemId >= 0) {
                obj.put("from_item_id", fromItemId)
            }

            if (channelTopicId >= 0) {
                obj.put("channel_topic_id", channelTopicId)
            }

            EventTracker.getInstance().onEvent("stay_topic", obj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes holders whose on-screen top y is greater than k.b(context). One coordinates array is
     * reused for every holder, and context!! throws if the fragment is detached.
     */
    override fun getVisibleViewHolders(): List<AbsFeedViewHolder> {
        val viewHolders = super.getVisibleViewHolders().toMutableList()
        val iterator = viewHolders.iterator()
        val coordinates = intArrayOf(0, 0)
        while (iterator.hasNext()) {
            iterator.next().itemView.getLocationOnScreen(coordinates)
            if (coordinates[1] > k.b(context!!)) {
                iterator.remove()
            }
        }
        return viewHolders
    }

    override fun getEventName(): String {
        return "topic"
    }

    override fun getChannelType(): String {
        // Returns an empty string when no tab info is set.
        return tabFeedInfo?.page_type ?: ""
    }

    override fun getVideoHolder(): ClipSupportFrameLayout? {
        // Looked up in the hosting activity's layout, not in the fragment's own view.
        return activity?.findViewById(R.id.topic_video_holder)
    }

    override fun isSwipeEnabled(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun scrollToTop() {
        super.scrollToTop()
    }

    companion object {}
}
