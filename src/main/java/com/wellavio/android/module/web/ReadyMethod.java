package com.wellavio.android.module.web;

import com.bytedance.ies.web.jsbridge.c;
import com.bytedance.ies.web.jsbridge.g;
import com.wellavio.android.common.JsBridge;
import com.wellavio.android.common.LifeWebview;

import org.json.JSONObject;

import logging.core.Logger2;

/**
 * The page's "ready" call: its script is loaded, so work queued on the web view (rendering the
 * item, pushing native data) runs now. Answers {code: 1}.
 */
public class ReadyMethod implements c {
    private final JsBridge bridge;

    public ReadyMethod(JsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void a(g msg, JSONObject result) throws Exception {
        Logger2.tag("ReadyMethod").info("page ready: " + (bridge == null ? null : bridge.getWebView()));
        if (bridge != null && bridge.getWebView() instanceof LifeWebview) {
            ((LifeWebview) bridge.getWebView()).setReady(true);
        }
        if (result != null) {
            result.put("code", 1);
        }
    }
}
