/* Stand-in for the websocket channel library (not served): only the members this app calls. */
package com.bytedance.common.wschannel.model;

/** One message pushed through the channel. */
public class WsChannelMsg {
}
