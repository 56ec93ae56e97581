/*
 * Loads a topic's feed list for TopicFeedFragment by submitting service calls to TaskManager under
 * the presenter's cancelKey and handler. Every call builds the request target from
 * tabFeedInfo.path plus list_type and topic_id. loadData and onVisible use task type 1. The
 * fragment adds or removes typed parameters, such as top_item_id, between calls.
 */
package com.wellavio.android.module.topic.view.TopicDetail.adapter

import android.text.TextUtils
import android.util.Pair
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.ui.ToastManager
import com.wellavio.android.life.task.TaskManager
import com.wellavio.android.model.TabFeedInfo
import com.wellavio.android.model.Topic
import com.wellavio.android.module.concurrent.MainThreadHelper
import com.wellavio.android.module.fixedlist_common.AbsFixedListPresenter
import java.util.concurrent.Callable

/**
 * Keeps two parameter lists. The inherited customBodyParams holds values as strings and is used by
 * refresh. typedBodyParams holds raw values and is used by onVisible and loadMore.
 */
class TopicFeedPresenter(private val topic: Topic, private val tabFeedInfo: TabFeedInfo,
                         feedType: Int) : AbsFixedListPresenter(feedType) {
    /**
     * Starts with topic_id and list_type. After that, it changes only through addTypedBodyParams
     * and removeCustomBodyParam.
     */
    val typedBodyParams: MutableList<Pair<String, Any>> = ArrayList()

    /**
     * The same keys go into both lists, as strings in the base list and as raw values in
     * typedBodyParams.
     */
    init {
        val customBodyParams = ArrayList<Pair<String, String>>()
        customBodyParams.add(Pair("topic_id", topic.id.toString()))
        customBodyParams.add(Pair("list_type", tabFeedInfo.list_type.toString()))
        addCustomBodyParams(customBodyParams)
        typedBodyParams.add(Pair("topic_id", topic.id))
        typedBodyParams.add(Pair("list_type", tabFeedInfo.list_type))
    }

    /**
     * Appends every pair without checking keys, so a repeated key ends up in the list twice.
     */
    fun addTypedBodyParams(customBodyParams: List<Pair<String, Any>>) {
        customBodyParams.forEach {
            typedBodyParams.add(it)
        }

    }

    /**
     * Removes only the first pair in typedBodyParams with this key, leaving the base
     * customBodyParams unchanged. index stays -1 when the key is absent, and the list is then left
     * as is.
     */
    fun removeCustomBodyParam(key: String) {
        var index = -1
        for (i in typedBodyParams.indices) {
            if (typedBodyParams.get(i).first == key) {
                index = i
                break
            }
        }

        if (index in 0..(typedBodyParams.size - 1)) {
            typedBodyParams.removeAt(index)
        }

    }

    /**
     * The UrlBuilder result from tabFeedInfo.path, with list_type and topic_id passed to it, is
     * the biz type for every service call below.
     */
    override fun getBizType(): String {
            val builder = UrlBuilder(tabFeedInfo.path)
            builder.a("list_type", tabFeedInfo.list_type)
            builder.a("topic_id", topic.id)
            return builder.build()
    }


    /**
     * Passed to loadData, so the initial load does not request cached data.
     */
    override fun shouldUseCache(): Boolean {
        return false
    }

    /**
     * The initial load sends no typedBodyParams; top_item_id reaches the server only through
     * onVisible and loadMore.
     */
    override fun loadData() {
        TaskManager.getInstance().submitWithCallback(cancelKey, handler,
                Callable { service.loadData(getBizType(), bodyParams, customBodyParams, shouldUseCache()) },
                1)
    }

    /**
     * TopicFeedFragment calls this once after the first network refresh succeeds.
     */
    override fun onVisible() {
        TaskManager.getInstance().submitWithCallback(cancelKey, handler,
                Callable {
                    service.refresh(getBizType(), bodyParams, customBodyParams, null, true, false, typedBodyParams)
                },
                1)
    }

    /**
     * Submits a loadMore with typedBodyParams under task type 2, unlike the type-1 refresh
     * paths.
     */
    override fun loadMore() {
        TaskManager.getInstance().submitWithCallback(cancelKey, handler,
                Callable {
                    service.loadMore(getBizType(), bodyParams, customBodyParams, true, false, typedBodyParams)
                },
                2)
    }

    /**
     * Reports the topic id as the list's source.
     */
    override val sourceId: Long
        get() = topic.id

    /**
     * Shows a centered toast only when extraData is present, the topic id is positive, first is
     * true and second is non-empty. The toast is posted through MainThreadHelper so it runs on the
     * main thread.
     */
    override fun onLikeResult(id: Long, extraData: Pair<Boolean, String>?) {
        if (extraData != null
                && topic.id > 0
                && extraData.first && !TextUtils.isEmpty(extraData.second)) {
            MainThreadHelper.runOnMainThread(Runnable { ToastManager.showCentered(AppContext.getContext(), extraData.second) })
        }
    }

}
