/*
 * Shows the interactive messages and lets the user narrow the list by switching the presenter's
 * msgType between 2 and 3. Type 3 is used while comment-only is selected and type 2 otherwise, and
 * the adapter's selection flag is kept in step. Selecting the filter, cancelling it and a plain
 * refresh each set the type, update the flag, rebind position 0 and run the base refresh. After
 * each load the flag is re-read from MessageRepoManager and any stored interactive badge is
 * cleared.
 */
package com.mitanex.android.message

import android.support.v7.widget.RecyclerView
import logging.core.Logger2
import com.wellavio.android.auto.SettingService_Proxy
import com.wellavio.android.common.AppContext
import com.wellavio.android.common.settings.SettingsKeys
import com.wellavio.android.model.event.BadgeChangeEvent
import com.wellavio.android.model.event.BadgeData
import com.mitanex.android.message.repo.MessageRepoManager
import com.mitanex.android.message.widget.MessageAdapter
import org.greenrobot.eventbus.EventBus

class InteractMsgFragment : MessageFragment() {

    private val tag = "InterActiveMsgFragment"

    override fun createAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // The adapter is kept in the inherited field so the other methods can cast it back to
        // MessageAdapter; activity!! throws if the fragment is not attached.
        adapter = MessageAdapter(activity!!, true)
        return adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    }

    fun showCommentOnly() {
        Logger2.getInstance(tag).d("onCommentOnlySelect() called")
        mPresenter.msgType = 3

        (adapter as? MessageAdapter)?.apply {
            setCommentOnlySelected(true)
            notifyItemChanged(0)
        }

        // Calls the base refresh directly, because this class's onRefresh would reset msgType to 2
        // and undo the filter.
        super.onRefresh()
    }

    fun hideCommentOnly() {
        Logger2.getInstance(tag).d("onCancelCommentOnly() called")
        mPresenter.msgType = 2
        (adapter as? MessageAdapter)?.apply {
            setCommentOnlySelected(false)
            notifyItemChanged(0)
        }

        super.onRefresh()
    }

    override fun loadData() {
        // Only sets the type; MessageFragment calls this in onActivityCreated, before it attaches
        // the presenter listener.
        mPresenter.msgType = 2
    }

    override fun onRefresh() {
        Logger2.getInstance(tag).d("refresh() called")
        mPresenter.msgType = 2
        (adapter as? MessageAdapter)?.apply {
            setCommentOnlySelected(false)
            notifyItemChanged(0)
        }

        super.onRefresh()
    }

    override fun onDataLoaded(isError: Boolean, isEmpty: Boolean) {
        super.onDataLoaded(isError, isEmpty)
        (adapter as? MessageAdapter)?.apply {
            setCommentOnlySelected(MessageRepoManager.typeThreeFlag)
            notifyItemChanged(0)
        }
        // If the interactive badge is set, it is cleared. When the official badge is still on,
        // only the interactive dot is dropped; otherwise the overall message and tabMe badges are
        // cleared too. The settings are then saved.
        val interactMsg = SettingService_Proxy.INSTANCE.getValue(SettingsKeys.showInteractMsgRedBadge, false)
        if (interactMsg) {
            SettingService_Proxy.INSTANCE.setValue(SettingsKeys.showInteractMsgRedBadge, false)
            if (SettingService_Proxy.INSTANCE.getValue(SettingsKeys.showOfficialMsgRedBadge, false)) {
                EventBus.getDefault().post(BadgeChangeEvent(BadgeData.Builder().interactMessage(false).build()))
            } else {
                SettingService_Proxy.INSTANCE.setValue(SettingsKeys.showMsgRedBadge, false)
                EventBus.getDefault().post(
                    BadgeChangeEvent(BadgeData.Builder().interactMessage(false).msg(false).tabMe(false).build())
                )
            }
            SettingService_Proxy.INSTANCE.trySaveSetting(AppContext.getContext())
        }
    }
}
