package com.wellavio.android.module.topic.view.TopicGroup

import com.wellavio.android.common.utils.ChannelListConfig
import com.wellavio.android.model.ChannelListResponse

import java.util.concurrent.Callable

/**
 * Runs on TaskManager's worker, and its result becomes msg.obj. The result may be null.
 */
internal object ChannelLoader : Callable<Any?> {
    override fun call() = fetchChannels()

    fun fetchChannels(): ChannelListResponse? {
        return ChannelListConfig.instance.loadChannelList()
    }
}
