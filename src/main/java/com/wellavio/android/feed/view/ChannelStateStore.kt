/*
 * Keeps a ChannelState for each channel in memory, keyed by channel id, inside a process-wide
 * singleton. On first use the singleton registers itself with the default EventBus. A
 * ChannelListChangedEvent whose isLogin is false only raises a flag. The whole map is then emptied
 * on the next getState call, so states put between the event and that lookup are also lost.
 */
package com.wellavio.android.feed.view

import android.util.SparseArray

import com.wellavio.android.model.event.ChannelListChangedEvent
import logging.core.Logger2 as Logger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object ChannelStateStore {
    private val TAG = "ChannelStateStore"

    private val states = SparseArray<ChannelState>()

    /**
     * Set by onChannelListChanged; read and reset only inside getState.
     */
    private var clearPending = false

    fun putState(channelId: Int, state: ChannelState) {
        states.put(channelId, state)
    }

    fun getState(channelId: Int): ChannelState? {
        if (clearPending) {
            Logger.tag(TAG).d("jdoe clear all channel state NOW!")
            states.clear()
            clearPending = false
        }
        return states.get(channelId)
    }

    init {
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    fun onChannelListChanged(event: ChannelListChangedEvent) {
        try {
            if (!event.isLogin) {
                // cached states are dropped on the next lookup
                clearPending = true
            }
        } catch (ex: Exception) {
            Logger.tag(TAG).e(ex)
        }
    }
}
