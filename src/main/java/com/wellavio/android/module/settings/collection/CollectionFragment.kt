/*
 * Shows the current user's collected items as a feed, backed by a `CollectionPresenter` and drawn
 * by `CollectionAdapter`. Refresh and load-more results update a has-more flag and send a
 * "refresh" log event built from the first row's log_pb. Collection events from the event bus
 * either show a toast and notify the presenter, or cancel an item and then load more rows or show
 * the empty state. `setUserVisibleHint`, `onPause` and `onResume` share `visibleToUser` and
 * `stayStartTime` to time each visible stay. `reportEvent` reads that start time and the cached
 * log data to send stay and favourite-cancel events.
 */
package com.wellavio.android.module.settings.collection

import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import logging.core.Logger2
import com.bytedance.common.utility.collection.CollectionUtils
import com.wellavio.android.auto.FeedDelegateService_Proxy
import com.wellavio.android.auto.FixedListServiceDelegate_Proxy
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedAdapter
import com.wellavio.android.life.basefeed.FeedItemOperations
import com.wellavio.android.life.basefeed.IMobLogFragment
import com.wellavio.android.model.ClientItem
import com.wellavio.android.model.FeedData
import com.wellavio.android.model.ListModel
import com.wellavio.android.model.ModelResult
import com.wellavio.android.model.event.CollectionActionEvent
import com.wellavio.android.module.settings.R
import com.wellavio.android.moblog.LogDataWrapper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class CollectionFragment : BaseFeedFragment(), IMobLogFragment{
    private val logTag = "CollectionFragment"
    /**
     * Selects which event `reportEvent` builds and which fields it adds.
     */
    enum class MOB_TYPE { STAY_TAB,COLLECTION_CANCEL }
    /**
     * Set from entry 0 of the extra data on refresh and load-more. It decides whether a cancel
     * triggers `loadMore` or the empty state.
     */
    private var hasMore = false
    /**
     * Holds the last value given to `setUserVisibleHint`, so the pause and resume hooks only time
     * stays while the tab is shown.
     */
    private var visibleToUser = false
    /**
     * Start of the current visible stay in epoch milliseconds, and the base that `reportEvent`
     * subtracts from the current time.
     */
    private var stayStartTime : Long = -1

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Starts the first load through the presenter as soon as the activity exists.
        presenter.loadData()
        setLoadFromNet(true)
        // Log data is stored only when none is cached for this fragment, so a context already put
        // there is kept.
        if (LogDataCache.getLogData(this) == null) {
            LogDataCache.putLogData(this, LogDataWrapper("favourite_list",
                "settings", "favourite_list", "settings"))
        }
    }

    override fun createPresenter(feedType: Int): FeedItemOperations.FeedActionHandler {
        val userId = PersonService_Proxy.INSTANCHE.getMyUserId()
        // The presenter is given the current user's id from `PersonService_Proxy`.
        return CollectionPresenter(1,userId,0)
    }

    override fun createAdapter(): FeedAdapter = CollectionAdapter(this,presenter)

    override fun getEmptyHint() = getResources().getString(R.string.not_has_collection)


    override fun getChannelType(): String {
        return "collection"
    }

    /**
     * After the base handling, `hasMore` changes only when the extra data is a `SparseArray` with
     * a non-null entry 0, and otherwise keeps its old value. A pull refresh is then logged with
     * the first row's log_pb.
     */
    override fun onRefreshSuccess(feedResult: List<FeedData>, context: Any?, modelResult: ModelResult<*>?) {
        super.onRefreshSuccess(feedResult, context, modelResult)
        // Index 0 of the extra data carries the has-more flag
        if (context is SparseArray<*>) {
            val hasMore = context[0]
            if (hasMore != null)
                this.hasMore = hasMore as Boolean
        }
        // An empty result maps to null so the block below is skipped and `it[0]` is never read on
        // an empty list.
        var nonEmptyResult: List<FeedData>?
        if (feedResult.isNotEmpty()) {
            nonEmptyResult = feedResult
        } else {
            nonEmptyResult = null
        }
        nonEmptyResult?.let {
            val item: FeedData? = it[0]
            if (item != null) {
                // The cell type chooses where log_pb comes from: the item for 1, the topic card
                // for 5. Any other type sends nothing.
                when (item.cell_type.toInt()) {
                    1 -> {
                        item.item?.log_pb?.let { logPb -> reportRefresh(true, logPb) }
                    }

                    5 -> {
                        item.topic_card?.log_pb?.let { logPb -> reportRefresh(true, logPb) }
                    }
                }
            }
        }
        Logger2.tag(logTag).log("refresh success list size is"+feedResult.size)
    }


    /**
     * A change from visible to hidden sends the stay event. Every other change, including hidden
     * to hidden, restarts the timer. For example, if the tab is shown at 5,000 ms and hidden at
     * 8,000 ms, a stay of 3,000 ms is reported.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser && visibleToUser) {
            reportEvent(MOB_TYPE.STAY_TAB,null)
        }else {
            stayStartTime = System.currentTimeMillis()
        }
        visibleToUser = isVisibleToUser
    }

    /**
     * Leaving the screen while the tab is shown ends the stay and reports it.
     */
    override fun onPause() {
        super.onPause()
        if (visibleToUser) {
            reportEvent(MOB_TYPE.STAY_TAB,null)
        }
    }

    /**
     * Restarting the timer on resume keeps time spent in the background out of the next stay.
     */
    override fun onResume() {
        super.onResume()
        if (visibleToUser) {
            stayStartTime = System.currentTimeMillis()
        }
    }

    /**
     * Works like `onRefreshSuccess`, but it only reads log_pb from the first row's item, with no
     * topic-card case, and logs the refresh method as "loadmore".
     */
    override fun onLoadMoreSuccess(feedResult: List<FeedData>, context: Any?, modelResult: ModelResult<*>?) {
        super.onLoadMoreSuccess(feedResult, context, modelResult)
        // Index 0 of the extra data carries the has-more flag
        if (context is SparseArray<*>) {
            val hasMore = context[0]
            if (hasMore != null)
                this.hasMore = hasMore as Boolean
        }
        var nonEmptyResult: List<FeedData>?
        if (feedResult.isNotEmpty()) {
            nonEmptyResult = feedResult
        } else {
            nonEmptyResult = null
        }
        nonEmptyResult?.let {
            val item: FeedData? = it[0]
            if (item != null) {
                item.item?.log_pb?.let { logPb -> reportRefresh(false, logPb) }
            }
        }
        Logger2.tag(logTag).log("load more success list size is"+feedResult.size)
    }

    /**
     * The toast is skipped once the view is no longer valid.
     */
    fun showToast(tipStrId: Int) {
        if (isViewValid()) {
            ToastManager.showCentered(activity, getResources().getString(tipStrId))
        }
    }


    /**
     * Delivered on the main thread, so the toast and the list updates below run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onItemCollectionChanged(actionEvent: CollectionActionEvent?) {

        // Events with a null or empty item id are ignored. Action types other than 12 and 13 only
        // reach the log line.
        if (actionEvent?.itemId != null && !TextUtils.isEmpty(actionEvent?.itemId.toString())) {
            Logger2.tag(logTag).log("onItemCollectionChanged itemid is "+actionEvent?.itemId + " actiontype"+ actionEvent.actionType)
            when(actionEvent.actionType) {
                12 -> {
                    showToast(R.string.collection_success)
                    // After a collect, the presenter's `onVisible` is called along with the
                    // success toast.
                    presenter.onVisible()
                }
                13 -> {
                    // A cancel is passed to the feed service, and the fixed list is notified with
                    // the same action type, 13, before the row count is checked.
                    FeedDelegateService_Proxy.INSTANCE.cancelCollectionItem(actionEvent.itemId)
                    FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(actionEvent.itemId,13)
                    // If more pages remain and two or fewer rows are left, more rows are
                    // loaded. If none remain and no rows are left, the empty state is shown.
                    if (hasMore && adapter.itemCount <= 2) {
                        presenter.loadMore()
                    }
                    if (!hasMore && adapter.itemCount <= 0) {
                        updateEmptyState(null,false,null)
                    }
                    Logger2.tag(logTag).log("onItemCollectionChanged itemid is "+actionEvent?.itemId + "hasmore is "+hasMore+" item count is "+adapter.itemCount)
                }
            }
        }
    }

    /**
     * Sends a "refresh" event only when log data is cached for this fragment. Page and page_type
     * are added only when they are non-null. Any exception while building or sending the event is
     * swallowed.
     */
    private fun reportRefresh(isPull: Boolean, logPb: String?) {
        try {
            val logWrapper: LogDataWrapper? = LogDataCache.getLogData(this)
            logWrapper?.let {
                val logger = EventTracker.getLogger()
                val json = JSONObject()
                json.put("scene_name", LogDataCache.getSource())
                json.put("log_pb", logPb)
                logWrapper!!.page?.let {
                    json.put("page", logWrapper.page)
                }
                logWrapper!!.page_type?.let {
                    json.put("page_type", logWrapper.page_type)
                }
                val refreshMethod = if (isPull) "pull" else "loadmore"
                json.put("refresh_method", refreshMethod)
                logger.onEvent("refresh",json)
            }
        }catch (e : Exception){

        }

    }

    /**
     * Sends the favourite-cancel event for the given item through `reportEvent`.
     */
    fun onOpenCollection(clientItem2: ClientItem?) {
        reportEvent(MOB_TYPE.COLLECTION_CANCEL,clientItem2)
    }


    /**
     * The duration is measured from `stayStartTime` for both event types, so a cancel is dropped
     * too if it comes within 100 ms of the last timer start. For example, with a start at 10,000
     * ms and a call at 10,050 ms, the duration is 50 and nothing is sent.
     */
    fun reportEvent(mobType: MOB_TYPE,etraData: Any?) {
        val duration = (System.currentTimeMillis() - stayStartTime).toInt()
        // Stays shorter than 100 ms are not reported
        if (duration < 100) {
            return
        }
        try {
            val json = JSONObject()
            val logWrapper: LogDataWrapper? = LogDataCache.getLogData(this)
            // Without cached log data no event of either type is sent.
            if(logWrapper == null) {
                return
            }
            json.put("scene_name", LogDataCache.getSource())
            logWrapper!!.from_page?.let {
                json.put("from_page", logWrapper.from_page)
            }
            logWrapper!!.from_page_type?.let {
                json.put("from_page_type", logWrapper.from_page_type)
            }
            logWrapper!!.page?.let {
                json.put("page", logWrapper.page)
            }
            logWrapper!!.page_type?.let {
                json.put("page_type", logWrapper.page_type)
            }
            when(mobType){
                MOB_TYPE.STAY_TAB -> {
                    json.put("bottom_tab","discovery")
                    // The top_tab name comes from the model stored under `listId`, cast to
                    // `ListModel`. A failed lookup or cast lands in the catch below.
                    json.put("top_tab",(LogDataCache.getModels().get(listId) as ListModel).event_name)
                    json.put("stay_time",duration)
                    EventTracker.getLogger().onEvent("stay_tab",json)
                }
                MOB_TYPE.COLLECTION_CANCEL -> {
                    // For a cancel, log_pb is the channel value from `LogDataCache`, not a
                    // per-item value.
                    json.put("log_pb",LogDataCache.getChannel())
                    // Only a `ClientItem` produces the cancel event, so null or any other extra
                    // data sends nothing.
                    when(etraData){
                        is ClientItem -> {
                            json.put("item_id", etraData.item_id)
                            json.put("item_type",getItemTypeName(etraData.item_type))
                            json.put("author_id",etraData.author?.id)
                            json.put("item_level",etraData.level)
                            // When topics exist, only the first topic's id and title are sent.
                            if (!CollectionUtils.isEmpty(etraData.topic_list)) {
                                json.put("topic_id", etraData.topic_list?.get(0)?.id)
                                json.put("topic_name", etraData.topic_list?.get(0)?.title)
                            }
                            EventTracker.getLogger().onEvent("item_favourite_cancel", json)
                        }
                    }
                }
            }

        }catch (e : Exception){
            // Errors are printed and not rethrown, so the caller carries on.
            e.printStackTrace()
        }

    }

    private fun getItemTypeName(itemType: Long): String {
        // Maps item types to names: 1 is "note", 2 is "video" and 6 is "article". Any other type,
        // for example 3, gives an empty string.
        return if (itemType == 1L) "note" else if (itemType == 2L) "video" else if (itemType == 6L) "article" else ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun getEventName(): String {
        return "collection"
    }

}
