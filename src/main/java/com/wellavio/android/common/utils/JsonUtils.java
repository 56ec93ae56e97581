/*
 * Small JSON helpers: a success check on the message field and a guarded int lookup.
 */
package com.wellavio.android.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static boolean isSuccess(JSONObject j) throws JSONException {
        // optString gives "" for a missing key, so a missing message counts as failure.
        return j != null && "success".equals(j.optString("message"));
    }

    public static int getIntOrDefault(JSONObject jsonObject, String key, int defaultValue) {
        // A key that isNullString rejects, such as "" or "null", returns the default, and optInt
        // also falls back to it for values that are not numbers.
        if (jsonObject != null && !TimeFormatter.isNullString(key)) {
            try {
                if (jsonObject.has(key)) {
                    return jsonObject.optInt(key, defaultValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return defaultValue;
        }
        return defaultValue;
    }
}
