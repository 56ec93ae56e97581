/* Stand-in for the internal app-log module (not served): only the members this app calls. */
package com.ss.android.essay.module_applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/** What the host app supplies to the app-log module (the app's AppLogDepend). */
public interface b_2 {
    void a(Context context);

    void a(Context context, String category, String tag, String label, long value, long extValue, JSONObject extra);

    void a(Context context, String event, String labelName);

    void a(Context context, String category, com.ss.android.common.a_2 appContext);

    String a();

    void a(Map<String, String> params, boolean replace);

    void a(String category, JSONObject data);
}
