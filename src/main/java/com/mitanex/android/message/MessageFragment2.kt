/*
 * Message list screen that asks for message type 1 and clears the official-message red badge once
 * data has loaded. After the base class handles the result, it clears the stored official badge
 * flag, posts a matching BadgeChangeEvent on the default EventBus and saves the settings.
 */
package com.mitanex.android.message

import android.support.v7.widget.RecyclerView
import com.mitanex.android.message.widget.MessageAdapter
import com.wellavio.android.auto.SettingService_Proxy
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.settings.SettingsKeys
import com.wellavio.android.model.event.BadgeChangeEvent
import com.wellavio.android.model.event.BadgeData
import org.greenrobot.eventbus.EventBus

class MessageFragment2 : MessageFragment() {

    override fun createAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder>? {
        // activity!! throws if the fragment is not attached when the adapter is created.
        adapter = MessageAdapter(activity!!, false)
        return adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    override fun loadData() {
        // Sets the type that the presenter's tasks read when they run; no request is submitted
        // here.
        mPresenter.msgType = 1
    }

    override fun onDataLoaded(isSuccess: Boolean, hasMore: Boolean) {
        super.onDataLoaded(isSuccess, hasMore)

        if (SettingService_Proxy.INSTANCE.getValue(SettingsKeys.showOfficialMsgRedBadge, false)) {
            SettingService_Proxy.INSTANCE.setValue(SettingsKeys.showOfficialMsgRedBadge, false)
            // The overall message badge and the Me tab badge are cleared only when the interaction
            // badge is also off, so they stay lit while that source is still set.
            if (!SettingService_Proxy.INSTANCE.getValue(SettingsKeys.showInteractMsgRedBadge, false)) {
                SettingService_Proxy.INSTANCE.setValue(SettingsKeys.showMsgRedBadge, false)
                EventBus.getDefault().post(
                    BadgeChangeEvent(
                        BadgeData.Builder().officialMessage(false).msg(false)
                            .tabMe(false).build()
                    )
                )
            } else {
                EventBus.getDefault().post(
                    BadgeChangeEvent(BadgeData.Builder().officialMessage(false).build())
                )
            }
            SettingService_Proxy.INSTANCE.trySaveSetting(AppContext.getContext())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
