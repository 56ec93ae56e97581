/* Stand-in for the internal app-log module (not served; analytics): only the members this app calls.
 * Events go to android.util.Log and a short in-memory list of recent events. */
package com.ss.android.essay.module_applog;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AppLogger {
    private static final int MAX_RECENT = 200;
    private static final AppLogger INSTANCE = new AppLogger();

    private final LinkedList<String[]> recent = new LinkedList<>();

    public static AppLogger getInstance() {
        return INSTANCE;
    }

    public void onEvent(String event, JSONObject params) {
        String data = params == null ? "{}" : params.toString();
        Log.i("AppLog", event + " " + data);
        synchronized (recent) {
            recent.add(new String[]{event, data});
            if (recent.size() > MAX_RECENT) {
                recent.removeFirst();
            }
        }
    }

    public void logEvent(String event, JSONObject params) {
        onEvent(event, params);
    }

    public void a(String event, JSONObject params) {
        onEvent(event, params);
    }

    /** The recent events, oldest first, as {name, params JSON}. */
    public List<String[]> getRecentEvents() {
        synchronized (recent) {
            return new ArrayList<>(recent);
        }
    }
}
