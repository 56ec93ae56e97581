package com.wellavio.android.auto.bridge;

import android.webkit.JavascriptInterface;

import com.wellavio.android.common.JsBridge;

import java.util.List;

/**
 * The object a page's script reaches under the bridge namespace (window.bytedance): the page posts
 * each call as a JSON message, {"__msg_type":"call","__callback_id":id,"func":name,"params":{...}},
 * and the bridge runs the native method and answers through the page's callback.
 */
public abstract class BridgeHandler {
    protected JsBridge jsBridge;

    public void setJsBridge(JsBridge bridge) {
        this.jsBridge = bridge;
    }

    public JsBridge getJsBridge() {
        return jsBridge;
    }

    /** Methods every page may call, whatever its host. */
    public abstract List<String> getMethods();

    /** Called by the page (on the web view's script thread). */
    @JavascriptInterface
    public void postMessage(String message) {
        JsBridge bridge = jsBridge;
        if (bridge != null) {
            bridge.handleMessage(message);
        }
    }
}
