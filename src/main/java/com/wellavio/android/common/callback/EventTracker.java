package com.wellavio.android.common.callback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ss.android.essay.module_applog.AppLogger;
import com.wellavio.android.common.AppContext;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's event log: screens and actions report named events with JSON params, which go to the
 * app log. It also supplies the common parameters (device and install ids, platform) that every
 * API request carries.
 */
public final class EventTracker {

    private static final EventTracker INSTANCE = new EventTracker();

    private EventTracker() {
    }

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public static EventTracker instance() {
        return INSTANCE;
    }

    public static AppLogger getLogger() {
        return AppLogger.getInstance();
    }

    public static AppLogger getAppLogger() {
        return AppLogger.getInstance();
    }

    public static AppLogger getAppLog() {
        return AppLogger.getInstance();
    }

    public void onEvent(String event, JSONObject params) {
        if (event == null || event.isEmpty()) {
            return;
        }
        AppLogger.getInstance().onEvent(event, params == null ? new JSONObject() : params);
    }

    public void sendEvent(String event, JSONObject params) {
        onEvent(event, params);
    }

    public void trackEvent(String event, JSONObject params) {
        onEvent(event, params);
    }

    public void track(String event, JSONObject params) {
        onEvent(event, params);
    }

    public void reportEvent(String event, JSONObject params) {
        onEvent(event, params);
    }

    /** The common parameters: device_id and iid once the device is registered, and the platform. */
    public Map<String, String> getCommonParams() {
        Map<String, String> params = new LinkedHashMap<>();
        Context context = AppContext.getContext();
        SharedPreferences prefs = com.ss.android.deviceregister.a.a_2.a(context);
        String deviceId = prefs.getString("device_id", null);
        String installId = prefs.getString("install_id", null);
        if (deviceId != null && !deviceId.isEmpty()) {
            params.put("device_id", deviceId);
        }
        if (installId != null && !installId.isEmpty()) {
            params.put("iid", installId);
        }
        params.put("device_platform", "android");
        params.put("os_version", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE);
        params.put("aid", context.getPackageName());
        return params;
    }

    /** Adds the common parameters to params; with replace false, keys already there are kept. */
    public void putCommonParams(Map<String, String> params, boolean replace) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, String> entry : getCommonParams().entrySet()) {
            if (replace || !params.containsKey(entry.getKey())) {
                params.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /** The common parameters as a JSON object text, for the app-log module. */
    public String getAppLogValue() {
        return new JSONObject(getCommonParams()).toString();
    }
}
