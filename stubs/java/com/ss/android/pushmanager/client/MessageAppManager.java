/* Stand-in for the push SDK's message manager (not served): only the members this app calls. A plain stand-in that logs. */
package com.ss.android.pushmanager.client;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class MessageAppManager {
    private static final MessageAppManager INSTANCE = new MessageAppManager();

    public static MessageAppManager inst() {
        return INSTANCE;
    }

    /** The AppLog ids changed: the push channel reports under the new common params. */
    public void handleAppLogUpdate(Context context, java.util.Map<String, String> params) {
        Log.d("MessageAppManager", "handleAppLogUpdate " + params);
    }

    public void trackPush(Context context, int from, String extra) {
        Log.d("MessageAppManager", "trackPush from=" + from + " extra=" + extra);
    }

    public void trackClickPush(Context context, long id, boolean click, String extra, JSONObject params) {
        Log.d("MessageAppManager", "trackClickPush id=" + id + " params=" + params);
    }
}
