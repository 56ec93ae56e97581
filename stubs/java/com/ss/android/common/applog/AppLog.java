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

    /** The SDK's short name for getUserId ("0" when signed out). */
    public static String k() {
        return getUserId();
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

    private static final AppLog INSTANCE = new AppLog();
    private static volatile android.accounts.Account account;

    public static AppLog getInstance(Context context) {
        init(context);
        return INSTANCE;
    }

    /** true: drops the stored device and install ids, so the device registers anew. */
    public void a(boolean clearIds) {
        if (clearIds) {
            store().edit().remove("device_id").remove("install_id").commit();
        }
    }

    /** The system account the ids are synced with (may be null). */
    public static void a(Context context, android.accounts.Account syncAccount) {
        init(context);
        account = syncAccount;
    }

    public static android.accounts.Account getAccount() {
        return account;
    }

    /** Puts the common request parameters (device_id, install_id, openudid) into params. */
    public static void a(java.util.Map<String, String> params) {
        SharedPreferences prefs = store();
        String openudid = prefs.getString("openudid", "");
        if (openudid.isEmpty()) {
            openudid = Long.toHexString(java.util.UUID.randomUUID().getLeastSignificantBits());
            prefs.edit().putString("openudid", openudid).commit();
        }
        params.put("device_id", getDeviceId());
        params.put("install_id", getInstallId());
        params.put("openudid", openudid);
    }

    /** Told when AppLog's config (the device and install ids) is updated. */
    public interface d {
        void a(boolean enabled);

        void a();
    }

    private static final java.util.List<d> configListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Adds a config listener; this stand-in has its config at hand, so the listener hears of it at once. */
    public static void addConfigUpdateListener(d listener) {
        // The app has started AppLog: the device is registered first, as the SDK does.
        com.ss.android.deviceregister.d_2.a(context != null ? context : com.wellavio.android.common.AppContext.getContext());
        com.ss.android.deviceregister.d_2.i();
        if (listener != null && !configListeners.contains(listener)) {
            configListeners.add(listener);
            listener.a();
        }
    }

    /** The install id (empty until registered). */
    public static String h() {
        return getInstallId();
    }

    /** The account SDK's name for setSessionKey. */
    public static void d(String key) {
        setSessionKey(key);
    }
}
