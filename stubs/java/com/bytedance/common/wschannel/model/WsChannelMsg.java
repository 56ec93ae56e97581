/* Stand-in for the websocket channel library (not served): only the members this app calls. */
package com.bytedance.common.wschannel.model;

import java.nio.charset.StandardCharsets;

/** One message pushed through the channel: its payload as the server sent it. */
public class WsChannelMsg {
    private final byte[] payload;

    public WsChannelMsg(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "WsChannelMsg{payload=" + new String(payload, StandardCharsets.UTF_8) + "}";
    }
}
