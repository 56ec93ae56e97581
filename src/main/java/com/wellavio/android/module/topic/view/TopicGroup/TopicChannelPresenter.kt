/*
 * Presents a paged topic list and lets the user follow or unfollow topics from it. The constructor
 * flags become fixed body params, and refresh and paging run service calls through TaskManager
 * under cancelKey with results posted to handler. Item clicks subscribe to the item's topic and
 * comment clicks unsubscribe. Success tracks a follow or cancel event; failure shows the message
 * as a toast while foreground and reports the item changed.
 */
package com.wellavio.android.module.topic.view.TopicGroup

import android.content.Context
import android.util.Pair
import com.wellavio.android.auto.FixedListServiceDelegate_Proxy
import com.wellavio.android.auto.PersonService_Proxy
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.callback.EventTracker
import com.wellavio.android.common.callback.LogDataCache
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.common.utils.ListCacheKeys
import com.wellavio.android.life.basefeed.BaseFeedFragment
import com.wellavio.android.life.basefeed.FeedWrapper
import com.wellavio.android.life.task.TaskManager
import com.wellavio.android.moblog.LogDataWrapper
import com.wellavio.android.module.fixedlist_common.AbsFixedListPresenter
import com.wellavio.android.tcache.callback.Logger2
import org.json.JSONObject
import java.util.concurrent.Callable

/**
 * Both flags are read again after construction: withRecentUseTopics picks acquireRecentTypes on
 * each refresh and load.
 */
class TopicChannelPresenter(
    listType: Int,
    private val querySourceFlag: Boolean,
    private val withRecentUseTopics: Boolean
) : AbsFixedListPresenter(
    listType
) {

    init {
        // These pairs go with every request: for example listType 3 with both flags true yields
        // list_type=3, count=20, with_recent_use_topics=1, query_source=1, while false flags give
        // 0 and 255.
        val params = ArrayList<Pair<String, String>>()
        params.add(Pair("list_type", listType.toString()))
        params.add(Pair("count", 20.toString()))
        params.add(
            Pair(
                "with_recent_use_topics",
                if (withRecentUseTopics) "1" else "0"
            )
        )
        params.add(
            Pair(
                "query_source",
                if (querySourceFlag) "1" else "255"
            )
        )
        addCustomBodyParams(params)
    }

    companion object {
        private val TAG = "TopicChannelPresenter"
    }

    /**
     * The key is the feed type's topic list key plus "_" plus the current user id, so two accounts
     * on one device never share a cached list.
     */
    override fun getBizType(): String {
        return ListCacheKeys.instance.topicListKey(getFeedType()).plus("_")
            .plus(PersonService_Proxy.INSTANCHE.myUserId)
    }

    /**
     * Item clicks follow the topic. The topic id is forced with !!, so an item without feedData or
     * topic throws NullPointerException before any request is made.
     */
    override fun onItemClick(fragment: BaseFeedFragment, context: Context, item: FeedWrapper) {
        PersonService_Proxy.INSTANCHE.subscribeTopic(item.feedData?.topic?.id!!,
            object : Logger2<Boolean>() {
                override fun log(i: Int, message: String?, vararg params: Any?) {
                    b.a.a_2.a(TAG)
                        .c("follow topic failed,topic_id = ${item.feedData?.topic?.id!!},error_message = $message")
                    message?.run {
                        // The toast runs through handler. Foreground is checked when the post
                        // runs, not when the failure arrived.
                        handler.post {
                            if (AppContext.getInstance().isForeground()) {
                                ToastManager.showCentered(AppContext.getContext(), message)
                            }
                        }
                    }
                    // Runs whether or not message is null. Follow failures report 15 and unfollow
                    // failures report 14.
                    FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(
                        item.feedData?.topic?.id!!,
                        15
                    )
                }

                override fun logEntry(result: Boolean?, vararg params: Any?) {
                    b.a.a_2.a(TAG)
                        .c("follow topic success,topic_id = ${item.feedData?.topic?.id!!}")
                    // Tracking happens only on success, so a failed follow emits no event.
                    reportFollowEvent(true, fragment, item)
                }

            })
    }

    /**
     * Does nothing when the fragment has no cached log data. from_page and from_page_type are
     * added only when non-null. Any exception from building or tracking is printed and swallowed,
     * so the subscribe callback never fails because of it.
     */
    private fun reportFollowEvent(follow: Boolean, fragment: BaseFeedFragment, item: FeedWrapper) {
        val logData: LogDataWrapper? = LogDataCache.getLogData(fragment)
        if (logData == null) {
            return
        }
        try {
            val event = JSONObject()
            event.put("scene_name", LogDataCache.getSource())
            event.put("log_pb", LogDataCache.getChannel())
            logData.from_page?.run {
                event.put("from_page", this)
            }
            logData.from_page_type?.run {
                event.put("from_page_type", this)
            }
            event.put("page", fragment.getPageName())
            event.put("page_type", fragment.getPageType())
            event.put("topic_id", item.feedData?.topic?.id)
            event.put("topic_name", item.feedData?.topic?.title)
            EventTracker.getInstance()
                .trackEvent(if (follow) "topic_follow" else "topic_follow_cancel", event)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Mirrors onItemClick with unSubscribeTopic, so comment clicks unfollow.
     */
    override fun onCommentClick(fragment: BaseFeedFragment, context: Context, item: FeedWrapper) {
        PersonService_Proxy.INSTANCHE.unSubscribeTopic(item.feedData?.topic?.id!!,
            object : Logger2<Boolean>() {
                override fun log(i: Int, message: String?, vararg params: Any?) {
                    b.a.a_2.a(TAG)
                        .c("unfollow topic failed,topic_id = ${item.feedData?.topic?.id!!},error_message = $message")
                    message?.run {
                        handler.post {
                            if (AppContext.getInstance().isForeground()) {
                                ToastManager.showCentered(AppContext.getContext(), message)
                            }
                        }
                    }
                    FixedListServiceDelegate_Proxy.INSTANCE.notifyItemChanged(
                        item.feedData?.topic?.id!!,
                        14
                    )
                }

                override fun logEntry(result: Boolean?, vararg params: Any?) {
                    b.a.a_2.a(TAG)
                        .c("unfollow topic success,topic_id = ${item.feedData?.topic?.id!!}")
                    reportFollowEvent(false, fragment, item)
                }

            })
    }

    /**
     * Recent-topic type 5 is requested only when withRecentUseTopics is set; otherwise null is
     * passed. The task shares cancelKey with loadData.
     */
    override fun onVisible() {
        val acquireRecentTypes = if (withRecentUseTopics) listOf(5) else null
        TaskManager.getInstance()
            .submitWithCallback(
                cancelKey,
                handler,
            Callable { service.refresh(getBizType(), bodyParams, customBodyParams, acquireRecentTypes) },
                1
            )
    }

    /**
     * Passes shouldUseCache(), which this class fixes to false, so paging never asks the service
     * to use its cache.
     */
    override fun loadData() {
        val acquireRecentTypes = if (withRecentUseTopics) listOf(5) else null
        TaskManager.getInstance()
            .submitWithCallback(
                cancelKey,
                handler,
            Callable {
                service.loadData(
                    getBizType(),
                    bodyParams,
                    customBodyParams,
                    shouldUseCache(),
                    acquireRecentTypes
                )
            },
                1
            )
    }

    /**
     * Overrides the base choice, so loadData always passes false.
     */
    override fun shouldUseCache(): Boolean {
        return false
    }
}
