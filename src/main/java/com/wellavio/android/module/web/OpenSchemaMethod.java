package com.wellavio.android.module.web;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.ies.web.jsbridge.c;
import com.bytedance.ies.web.jsbridge.g;
import com.wellavio.android.auto.SchemaService_Proxy;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

import logging.core.Logger2;

/**
 * The page's "openSchema" call, {schema: "life1389://..." or an http(s) url}: opens the screen
 * through the app's schema handler. Answers {code: 1} when a screen was opened, else {code: 0}
 * with the handler's error value as "error".
 */
public class OpenSchemaMethod implements c {
    private final WeakReference<Activity> activityRef;

    public OpenSchemaMethod(WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void a(g msg, JSONObject result) throws Exception {
        if (msg == null) {
            return;
        }
        String schema = msg.d.optString("schema", "");
        Logger2.tag("OpenSchemaMethod").info("schema: " + schema);
        Activity activity = activityRef == null ? null : activityRef.get();
        Integer code = null;
        if (activity != null && !TextUtils.isEmpty(schema)) {
            code = SchemaService_Proxy.INSTANCE.handleSchema(activity, schema, false);
        }
        if (result != null) {
            result.put("code", code != null && code == 0 ? 1 : 0);
            if (code != null && code != 0) {
                result.put("error", code);
            }
        }
    }
}
