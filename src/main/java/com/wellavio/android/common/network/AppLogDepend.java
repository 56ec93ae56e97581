/*
 * Adapts the app-log callback interface b_2 to EventTracker. Event calls become tracker events,
 * and the app-log value and common parameters come from the tracker. The remaining callbacks do
 * nothing.
 */
package com.wellavio.android.common.network;

import android.content.Context;

import com.wellavio.android.common.callback.EventTracker;

import java.util.Map;

import org.json.JSONObject;

public class AppLogDepend implements com.ss.android.essay.module_applog.b_2 {

    @Override
    public void a(Context context) {

    }

    @Override
    public void a(Context context, String category, String tag, String label, long value, long extValue, JSONObject extra) {
        // Only tag and extra reach the tracker; category, label, value and extValue are dropped.
        EventTracker.getInstance().onEvent(tag, extra);
    }

    @Override
    public void a(Context context, String event, String labelName) {
        // The label is sent under the key labelName. Any exception, whether from building the JSON
        // or from the tracker, is printed rather than thrown.
        try {
            JSONObject params = new JSONObject();
            params.put("labelName", labelName);
            EventTracker.getInstance().onEvent(event, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void a(Context context, String category, com.ss.android.common.a_2 appContext) {

    }

    @Override
    public String a() {
        return EventTracker.getInstance().getAppLogValue();
    }

    @Override
    public void a(Map<String, String> params, boolean replace) {
        EventTracker.getInstance().putCommonParams(params, replace);
    }

    @Override
    public void a(String category, JSONObject data) {

    }
}
