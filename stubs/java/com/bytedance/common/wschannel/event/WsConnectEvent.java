/* Stand-in for the websocket channel library (not served): only the members this app calls. */
package com.bytedance.common.wschannel.event;

/** A change of the channel's connection. */
public class WsConnectEvent {
}
