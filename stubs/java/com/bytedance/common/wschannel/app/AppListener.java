/* Stand-in for the websocket channel library (not served): only the members this app calls. */
package com.bytedance.common.wschannel.app;

import com.bytedance.common.wschannel.event.WsConnectEvent;
import com.bytedance.common.wschannel.model.WsChannelMsg;

import org.json.JSONObject;

/** Receives the channel's connection changes and the messages pushed through it. */
public interface AppListener {
    void onReceiveConnectEvent(WsConnectEvent wsConnectEvent, JSONObject connectJson);

    void onReceiveMsg(WsChannelMsg wsChannelMsg);
}
