/*
 * Shows one page of topic groups inside a paged container. The values given to newInstance are
 * read back in onActivityCreated before the base feed setup runs, so createPresenter and
 * createAdapter see the right list id and flags. A refresh arrives in onRefreshSuccess as a feed
 * list plus a SparseArray of extras. With fetchRecent set, the list at index 5 fills a second
 * recycler under its own header, and the main list gets a separate header. Scrolling the outer
 * NestedScrollView drives paging, refresh-layout callbacks pass page moves to a
 * PageChangeListener, and follow or account-change events call reload.
 */
package com.wellavio.android.module.topic.view.TopicGroup

import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.common.utility.NetworkUtils
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedAdapter
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.ListModel
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.event.AccountChangeEvent
import com.wellavio.android.model.event.FragmentRefreshEvent
import com.wellavio.android.model.event.TopicFollowSuccessEvent
import com.wellavio.android.module_topic.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.a.j
import com.scwang.smartrefresh.layout.c.e
import kotlinx.android.synthetic.main.fragment_topic_channel.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TopicGroupFragment : BaseFeedFragment() {

    companion object {

        /**
         * Packs every argument into the fragment's Bundle under the companion keys.
         * onActivityCreated reads them back with the same keys, so the two places must stay
         * paired.
         */
        fun newInstance(
            listId: Int,
            position: Int,
            count: Int,
            fromPublish: Boolean,
            fetchRecent: Boolean,
            special: Boolean
        ): TopicGroupFragment {
            val bundle = Bundle()
            bundle.putInt(listIdKey, listId)
            bundle.putInt(positionKey, position)
            bundle.putInt(countKey, count)
            bundle.putBoolean(PUBLISH, fromPublish)
            bundle.putBoolean(fetchRecentKey, fetchRecent)
            bundle.putBoolean(SPECIAL, special)
            val fragment = TopicGroupFragment()
            fragment.arguments = bundle
            return fragment
        }

        private val listIdKey = "list_id"
        private val positionKey = "position"
        private val countKey = "count"
        val PUBLISH = "bundle_from_publish"
        private val fetchRecentKey = "bundle_fetch_recent"
        val SPECIAL = "is_special"
    }

    /**
     * Adapter for topic_recycler, which holds the recent list. It is set only in createAdapter
     * when fromPublish is true; otherwise it stays null and every call made through it below does
     * nothing.
     */
    private var topicAdapter: FeedAdapter? = null
    private var fromPublish = false
    private var fetchRecent = false
    private var special = false
    private var recentHeader: View? = null
    private var officialHeader: View? = null

    private var listener: PageChangeListener? = null
    /**
     * Index of this page and the total page count. They stay null until onActivityCreated, and the
     * later !! uses assume that method has already run.
     */
    private var position: Int? = null
    private var count: Int? = null

    /**
     * userVisible mirrors the last setUserVisibleHint value; lastVisibleTime holds epoch millis,
     * or -1 before any stamp.
     */
    private var userVisible = false
    private var lastVisibleTime = -1L

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Fields are filled before the base call, so factory methods reached from it already see
        // the argument values. arguments!! throws if the fragment was built without newInstance.
        listId = arguments!!.getInt(listIdKey)
        position = arguments!!.getInt(positionKey)
        count = arguments!!.getInt(countKey)
        fromPublish = arguments!!.getBoolean(PUBLISH)
        special = arguments!!.getBoolean(SPECIAL)
        fetchRecent = arguments!!.getBoolean(fetchRecentKey)
        super.onActivityCreated(savedInstanceState)
        // Marks the load as coming from the network, so the first refresh callback calls
        // presenter.onVisible once and then clears the mark.
        presenter.loadData()
        setLoadFromNet(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Two independent headers are inflated from the same layout without being attached to
        // container: one for the recent list and one for the main list. Each gets its own label in
        // onRefreshSuccess.
        LayoutInflater.from(this.context)?.inflate(R.layout.topic_channel_header, container, false)
            ?.run {
                recentHeader = this
            }
        LayoutInflater.from(this.context)?.inflate(R.layout.topic_channel_header, container, false)
            ?.run {
                officialHeader = this
            }
        return inflater?.inflate(R.layout.fragment_topic_channel, container, false)
    }

    /**
     * With fromPublish, a second TopicGroupAdapter is stored in topicAdapter for topic_recycler,
     * while the returned instance becomes the main adapter for recyler_view.
     */
    override fun createAdapter(): FeedAdapter {
        if (fromPublish) {
            topicAdapter =
                TopicGroupAdapter(this, presenter, listId, fromPublish, special)
        }
        return TopicGroupAdapter(
            this,
            presenter,
            listId,
            fromPublish,
            special
        )
    }

    /**
     * index is ignored; the presenter is keyed only by listId and the two flags.
     */
    override fun createPresenter(index: Int) =
        TopicChannelPresenter(listId, fromPublish, fetchRecent)

    override fun initViews() {
        smart_refresh_layout.d(false)
        smart_refresh_layout.b(false)
        // This is the only refresh-layout setting that depends on the page: it is true for any
        // position other than 0.
        smart_refresh_layout.c(position != 0)
        smart_refresh_layout.e(false)
        // Both callbacks forward this page's position to the listener. They do nothing when no
        // listener has been set.
        smart_refresh_layout.a(object : e {
            override fun a(refreshLayout: j) {
                listener?.onPageUp(position!!)
            }

            override fun b(refreshLayout: j) {
                listener?.onPageDown(position!!)
            }
        })
        ns_view.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(
                v: NestedScrollView?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                // Load the next page once the last item is shown and the scroll view can still move down
                recyler_view?.let {
                    // targetView is null when the recycler is empty, or when it holds a single
                    // child while a header is set. In either case that child cannot trigger
                    // paging.
                    val targetView = if (it.childCount > 0) {
                        if (it.childCount == 1 && adapter.getHeaderView() != null) {
                            null
                        } else {
                            it
                        }
                    } else {
                        null
                    }
                    targetView?.let {
                        it.getChildAt(it.childCount - 1)?.let {
                            // This check can pass on many scroll events in a row. The loading flag
                            // in loadNextPage filters the repeats, so only one loadMore is in
                            // flight.
                            if (recyler_view.getChildAdapterPosition(it) == adapter.itemCount - 1 && ViewCompat.canScrollVertically(
                                    ns_view,
                                    1
                                )
                            ) {
                                loadNextPage()
                            }
                        }
                    }
                }

            }
        })
        recyler_view.setLayoutManager(LinearLayoutManager(recyler_view.context))
        recyler_view.setAdapter(adapter)
        if (fromPublish) {
            topic_recycler.setLayoutManager(LinearLayoutManager(topic_recycler.context))
            topic_recycler.setAdapter(topicAdapter)
        }
        // Nested scrolling is off for both lists, so ns_view does the scrolling and its listener
        // above sees the moves.
        topic_recycler.isNestedScrollingEnabled = false
        recyler_view.isNestedScrollingEnabled = false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Stamps the time when the page becomes visible, and also on a hide call while already
        // hidden. A visible-to-hidden change leaves the stamp unchanged. Example: a call with true
        // followed by one with false stamps only once.
        if (isVisibleToUser || !userVisible) {
            lastVisibleTime = System.currentTimeMillis()
        }
        userVisible = isVisibleToUser
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Resuming while visible restarts the visibility clock.
        if (userVisible) {
            lastVisibleTime = System.currentTimeMillis()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTopicFollowSuccessEvent(event: TopicFollowSuccessEvent) {
        // Reloads only when this channel's cached entry is a ListModel whose event_name is
        // "follow". A missing entry, or one of another type, casts to null and is skipped.
        val model = ChannelCache.channelMap[listId] as? ListModel
        if (model?.event_name == "follow") {
            reload(true)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountChanged(event: AccountChangeEvent) {
        reload(true)
    }

    fun setListener(listener: PageChangeListener) {
        this.listener = listener
    }

    override fun getEmptyHint(): String {
        return resources.getString(R.string.topic_group_empty_tips)
    }

    /**
     * Resets the refresh layout every time. The scroll to the top happens only when the adapter
     * has items, and the presenter call happens only when forceRefresh is true. Both steps are
     * skipped while recyler_view is null.
     */
    fun reload(forceRefresh: Boolean) {
        smart_refresh_layout?.run {
            this.b(0)
            this.c(0)
        }

        recyler_view?.let {
            ns_view?.let {
                if (adapter.itemCount > 0) {
                    it
                } else {
                    null
                }
            }?.apply {
                this.scrollTo(0, 0)
            }
            if (forceRefresh) {
                presenter.onVisible()
            }
        }
    }


    private fun loadNextPage() {
        // The loading flag blocks a second loadMore until onLoadMoreSuccess or
        // onLoadMoreTagSuccess clears it.
        if (!isLoadingMore()) {
            presenter.loadMore()
            setLoadingMore(true)
        }
    }


    override fun getEventName(): String {
        // Reads this channel's ListModel from ChannelCache; a null event_name becomes an empty
        // string.
        val model = ChannelCache.channelMap[listId] as ListModel
        return model.event_name ?: ""
    }

    override fun getChannelType(): String = getEventName()


    override fun getPageName() = "topic_group"

    override fun onRefreshSuccess(list: List<FeedData>, extra: Any?, modelResult: ModelResult<*>?) {
        @Suppress("UNCHECKED_CAST")
        val sparseArray: SparseArray<Any?>? = if (extra is SparseArray<*>) extra as SparseArray<Any?> else null

        sparseArray?.let {
            it.get(0)?.run {
                // The argument is true only when the Boolean at index 0 is false and this is not
                // the last page. Example: with count 4 and position 3 it is false whatever the
                // flag.
                smart_refresh_layout.b(!(this as Boolean) && position != count!! - 1)
            }
        }

        sparseArray?.run {
            // The recent list is handled only with fetchRecent. Index 5 must hold a List of
            // FeedData, and an empty list is treated like a missing one.
            if (fetchRecent) this else null
        }?.run {
            @Suppress("UNCHECKED_CAST")
            (get(5) as? List<FeedData>)?.run {
                if (this.isEmpty()) null else this
            }?.map {
                // Each item gets listId at extra 0 and the presenter's page tag at extra 1, the
                // same as main-list and load-more items.
                FeedWrapper().apply {
                    feedData = it
                    putExtra(0, listId)
                    putExtra(1, presenter.getPageTag())
                }
            }?.let { recentList ->
                EventBus.getDefault().post(FragmentRefreshEvent(this@TopicGroupFragment))
                topic_recycler.visibility = View.VISIBLE
                recentHeader?.findViewById<TextView>(R.id.text)?.text = "最近参与"
                recentHeader?.apply {
                    topicAdapter?.updateHeader(FeedWrapper(), this)
                }
                (topicAdapter as? TopicGroupAdapter)?.renderFixedList(recentList)
            } ?: run {
                // With no recent items, the second adapter is cleared so entries from an earlier
                // refresh disappear. topic_recycler keeps its current visibility.
                topicAdapter?.clearDataList()
            }
        }

        if (list.isNotEmpty()) {
            list.map { FeedWrapper().apply { feedData = it; putExtra(0, listId); putExtra(1, presenter.getPageTag()) } }
                .let { dataList ->
                    EventBus.getDefault().post(FragmentRefreshEvent(this@TopicGroupFragment))
                    if (fetchRecent) {
                        // The main list gets its header only with fetchRecent, so the header
                        // appears only when both sections do.
                        officialHeader?.findViewById<TextView>(R.id.text)?.text = "官方推荐"
                        officialHeader?.apply {
                            adapter.updateHeader(FeedWrapper(), this)
                        }
                    }
                    (this@TopicGroupFragment.adapter as? TopicGroupAdapter)?.apply {
                        this.renderFixedList(dataList)
                    } ?: Unit
                }
        } else {
            // An empty result still posts the refresh event, removes the header and renders an
            // empty list, so no rows from an earlier refresh remain.
            EventBus.getDefault().post(FragmentRefreshEvent(this@TopicGroupFragment))
            adapter.removeHeader()
            (this@TopicGroupFragment.adapter as? TopicGroupAdapter)?.apply {
                this.renderFixedList(ArrayList())
            } ?: Unit
        }

        // Index 6 tells whether both lists ended up empty
        sparseArray?.run {
            // The flag is written into the same extras before updateEmptyState reads them. Without
            // fetchRecent or a second adapter, index 6 stays as the presenter left it.
            if (fetchRecent && topicAdapter != null) {
                this
            } else {
                null
            }
        }?.put(6, adapter.itemCount == 0 && topicAdapter!!.itemCount == 0)

        setRefreshing(false)
        // Passes extra on unchanged, with true as the success argument.
        updateEmptyState(extra, true, modelResult)
        if (isLoadFromNet()) {
            presenter.onVisible()
            setLoadFromNet(false)
        }
    }

    override fun onLoadMoreSuccess(
        list: List<FeedData>,
        extra: Any?,
        modelResult: ModelResult<*>?
    ) {
        if (extra is SparseArray<*>) {
            extra.get(0)?.run {
                // Applies the same page-end rule as onRefreshSuccess.
                smart_refresh_layout.b(!(this as Boolean) && position != count!! - 1)
            }
        }

        // The loading flag is cleared before anything is appended, so even an empty page lets the
        // next scroll ask for more.
        setLoadingMore(false)

        // An empty page appends nothing.
        list.takeIf {
            it.isNotEmpty()
        }?.map {
            FeedWrapper().apply {
                feedData = it
                putExtra(0, listId)
                putExtra(1, presenter.getPageTag())
            }
        }
            ?.run {
                adapter.appendItems(this)
            }
        setLoadingMore(false)
        updateEmptyState(extra, true, modelResult)
    }

    override fun onRefreshTagSuccess(tag: String, extra: Any?, modelResult: ModelResult<*>?) {
        // On the tag path the refresh layout gets true on every page but the last. A toast appears
        // only when NetworkUtils.c(activity) returns false, and updateEmptyState receives false,
        // unlike the list callbacks.
        smart_refresh_layout.b(position != count!! - 1)
        setRefreshing(false)
        if (!NetworkUtils.c(activity)) {
            ToastManager.showCentered(
                activity,
                getString(R.string.network_available_error)
            )
        }
        updateEmptyState(extra, false, modelResult)
        if (isLoadFromNet()) {
            presenter.onVisible()
            setLoadFromNet(false)
        }
        setLoadingMore(false)
    }

    override fun onLoadMoreTagSuccess(tag: String, extra: Any?, modelResult: ModelResult<*>?) {
        // Releases the loading flag first, so a later scroll can retry the load.
        setLoadingMore(false)
        if (!NetworkUtils.c(activity)) {
            ToastManager.showCentered(
                activity,
                getString(R.string.network_available_error)
            )
        }
        updateEmptyState(extra, false, modelResult)
    }


}
