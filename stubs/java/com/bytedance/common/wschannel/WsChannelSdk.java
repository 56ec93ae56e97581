/* Stand-in for the websocket channel library (not served): only the members this app calls. */
package com.bytedance.common.wschannel;

import android.app.Application;

import com.bytedance.common.wschannel.app.AppListener;

/** Opens no socket here: it keeps the app's listener, which the channel would call on each message. */
public final class WsChannelSdk {
    private static AppListener listener;

    private WsChannelSdk() {
    }

    public static synchronized void init(Application application, AppListener appListener) {
        listener = appListener;
    }
}
