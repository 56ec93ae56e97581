package com.wellavio.android.common.monitor;

import android.util.Log;

import org.json.JSONObject;

/**
 * Status monitoring of a service (e.g. "life_publish_status"): status 0 is success, others are
 * failures; the category and metric objects go with it. Kept in the log.
 */
public final class MonitorHelper {

    private static final String TAG = "MonitorHelper";

    private MonitorHelper() {
    }

    public static void monitorStatus(String service, int status, JSONObject category, JSONObject metric) {
        Log.i(TAG, service + " status=" + status + " category=" + category + " metric=" + metric);
    }
}
