/* Stand-in for the internal performance monitor (not served): only the members this app calls. A plain stand-in that logs. */
package com.bytedance.article.common.a;

import android.util.Log;

import org.json.JSONObject;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 b() {
        return INSTANCE;
    }

    /** Image latency: url, status, trace id, duration in ms, extra. */
    public void a(String url, int status, String traceId, long duration, JSONObject extra) {
        Log.d("ImageMonitor", url + " status=" + status + " duration=" + duration);
    }
}
