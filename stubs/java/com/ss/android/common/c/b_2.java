/* Stand-in for the internal analytics event helper (not served): only the members this app calls. A plain stand-in that logs. */
package com.ss.android.common.c;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/** onEvent(context, category, tag[, label, value, extValue, extJson]). */
public final class b_2 {
    private b_2() {
    }

    public static void a(Context context, String category, String tag) {
        Log.d("MobClick", category + "/" + tag);
    }

    public static void a(Context context, String category, String tag, String label, long value, long extValue, JSONObject extJson) {
        Log.d("MobClick", category + "/" + tag + " label=" + label + " value=" + value + " ext=" + extJson);
    }
}
