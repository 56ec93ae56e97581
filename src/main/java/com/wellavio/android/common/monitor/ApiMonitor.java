/*
 * Turns network-layer call results into service-monitor entries. Samples and errors share one
 * shape: a metrics object of duration and send time, and a description of url, trace code, ip and
 * optional extra. They differ only in the entry name, api_sample or api_error.
 */
package com.wellavio.android.common.monitor;

import org.json.JSONException;
import org.json.JSONObject;

/** API call samples and errors from the network layer, reported to the service monitor. */
public final class ApiMonitor {
    private ApiMonitor() {
    }

    public static void reportApiSample(long duration, long sendTime, String url, String traceCode, String ip, int status, JSONObject extra) {
        EventTracker.reportEvent("api_sample", status, metrics(duration, sendTime), describe(url, traceCode, ip, extra));
    }

    public static void reportApiError(long duration, long sendTime, String url, String traceCode, String ip, int status, JSONObject extra) {
        EventTracker.reportEvent("api_error", status, metrics(duration, sendTime), describe(url, traceCode, ip, extra));
    }

    public static void reportMonitorLog(String category, JSONObject data) {
        // The category becomes the entry name and data its extra, so the entry carries no status
        // and no metrics.
        EventTracker.trackEvent(category, null, data);
    }

    private static JSONObject metrics(long duration, long sendTime) {
        JSONObject metrics = new JSONObject();
        try {
            metrics.put("duration", duration);
            metrics.put("send_time", sendTime);
        } catch (JSONException ignored) {
        }
        return metrics;
    }

    /**
     * A null extra is left out; JSONObject.put with a null url, trace code or ip removes that key,
     * so those fields may be absent from the entry.
     */
    private static JSONObject describe(String url, String traceCode, String ip, JSONObject extra) {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("trace_code", traceCode);
            json.put("ip", ip);
            if (extra != null) {
                json.put("extra", extra);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }
}
