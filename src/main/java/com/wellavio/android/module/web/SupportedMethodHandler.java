/*
 * A bridge handler that logs each call. For a non-null message it sets the message's f flag and
 * reads the "method" and "isSupported" values from its d object, and it puts nothing into res.
 */
package com.wellavio.android.module.web;

import org.json.JSONObject;

import com.bytedance.ies.web.jsbridge.c;
import com.bytedance.ies.web.jsbridge.g;

import logging.core.Logger2;

public final class SupportedMethodHandler implements c {
    private final String logTag = "SupportedMethod";

    @Override
    public void a(g msg, JSONObject res) {
        Logger2.tag(this.logTag).debug("call() called with: msg = [" + msg + "], res = [" + res + "]");
        if (msg != null) {
            msg.f = true;
            String statusCodeValue = msg.d.optString("method");
            boolean result = msg.d.optBoolean("isSupported");
        }

    }
}
