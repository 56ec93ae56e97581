/* Stand-in for the internal analytics SDK AppLog (not served): only the members this app calls.
 * It keeps the ids the app sets and reads the device ids from the device register's store. */
package com.ss.android.common.applog;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppLog {
    private static volatile Context context;
    private static volatile long userId;
    private static volatile String sessionKey = "";
    private static volatile String channelName = "local";

    private AppLog() {
    }

    public static void init(Context appContext) {
        context = appContext == null ? null : appContext.getApplicationContext();
    }

    private static SharedPreferences store() {
        Context current = context;
        if (current == null) {
            current = com.wellavio.android.common.AppContext.getContext();
        }
        return com.ss.android.deviceregister.a.a_2.a(current);
    }

    public static String getDeviceId() {
        return store().getString("device_id", "");
    }

    /** The server device id (empty until registered). */
    public static String l() {
        return getDeviceId();
    }

    public static String getDid() {
        return getDeviceId();
    }

    public static String getInstallId() {
        return store().getString("install_id", "");
    }

    public static String getChannelName() {
        return channelName;
    }

    public static void setChannelName(String name) {
        channelName = name;
    }

    /** The signed-in user id, read back as a string ("0" when signed out). */
    public static String getUserId() {
        return String.valueOf(userId);
    }

    public static void setUserId(long id) {
        userId = id;
    }

    /** Sends one analytics event with its parameters (here: written to the log). */
    public static void a(Context context, String event, org.json.JSONObject params) {
        android.util.Log.d("AppLog", event + " " + params);
    }

    /** The account SDK's name for setUserId. */
    public static void a(long id) {
        setUserId(id);
    }

    public static String getSessionKey() {
        return sessionKey;
    }

    public static void setSessionKey(String key) {
        sessionKey = key == null ? "" : key;
    }

    /** The account SDK's name for setSessionKey. */
    public static void d(String key) {
        setSessionKey(key);
    }
}
