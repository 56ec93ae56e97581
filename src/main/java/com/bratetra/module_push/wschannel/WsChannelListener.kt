/*
 * Listens to the WebSocket channel. Connect events are only logged, and any non-null incoming
 * message, whatever it contains, triggers a badge refresh by running BadgeManager.checkBadge on
 * the main thread.
 */
package com.bratetra.module_push.wschannel

import com.bytedance.common.utility.Logger
import com.bytedance.common.wschannel.app.AppListener
import com.bytedance.common.wschannel.event.WsConnectEvent
import com.bytedance.common.wschannel.model.WsChannelMsg
import com.bratetra.module_push.BadgeManager
import com.wellavio.android.module.concurrent.MainThreadHelper
import org.json.JSONObject

object WsChannelListener : AppListener {

    override fun onReceiveConnectEvent(wsConnectEvent: WsConnectEvent?, connectJson: JSONObject) {
        wsConnectEvent ?: return
        Logger.i("WsChannel", "onReceiveConnectEvent: $connectJson")
    }

    override fun onReceiveMsg(wsChannelMsg: WsChannelMsg?) {
        wsChannelMsg ?: return
        Logger.i("WsChannel", "onReceiveMsg: $wsChannelMsg")
        // Running on the main thread means the BadgeHandler that checkBadge creates is built on a
        // thread with a Looper.
        MainThreadHelper.runOnMainThread(CheckBadgeRunnable)
    }

    private object CheckBadgeRunnable : Runnable {
        override fun run() {
            BadgeManager.checkBadge()
        }
    }
}
