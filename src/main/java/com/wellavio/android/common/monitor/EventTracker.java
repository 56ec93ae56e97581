/*
 * Every public report method funnels into record. It builds one JSON entry of name, optional
 * status, metrics and extra plus the current time. It writes the entry to the debug log and
 * appends it to a bounded in-memory list. The list is shared across threads under its own lock,
 * and readers get copies.
 */
package com.wellavio.android.common.monitor;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Service monitor: load times, statuses and failures of feeds, images, web pages and logins are
 * reported here as (name, status, metrics, extra). Entries go to the log and a short list of recent
 * entries.
 */
public final class EventTracker {
    private static final String TAG = "Monitor";
    /**
     * Cap of RECENT: when an add makes it 201 entries the oldest is dropped, so at most 200
     * remain.
     */
    private static final int MAX_RECENT = 200;
    private static final LinkedList<JSONObject> RECENT = new LinkedList<>();
    private static volatile Context appContext;

    private EventTracker() {
    }

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in; a null argument clears it.
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static void track(String name, int status, JSONObject extra) {
        record(name, status, null, extra);
    }

    public static void logEvent(String name, int status, JSONObject extra) {
        record(name, status, null, extra);
    }

    public static void reportStatus(String name, int status, JSONObject extra) {
        record(name, status, null, extra);
    }

    public static void trackStatusEvent(String name, int status, JSONObject extra) {
        record(name, status, null, extra);
    }

    public static void reportEvent(String name, int status, JSONObject metrics, JSONObject extra) {
        record(name, status, metrics, extra);
    }

    public static void trackEvent(String name, JSONObject metrics, JSONObject extra) {
        // A null status, unlike 0, leaves the status key out of the entry entirely.
        record(name, null, metrics, extra);
    }

    /** Recent entries, oldest first. */
    public static List<JSONObject> getRecent() {
        synchronized (RECENT) {
            // A copy is returned so callers can iterate it without the lock while record keeps
            // adding.
            return new ArrayList<>(RECENT);
        }
    }

    private static void record(String name, Integer status, JSONObject metrics, JSONObject extra) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("name", name);
            if (status != null) {
                entry.put("status", status.intValue());
            }
            if (metrics != null) {
                entry.put("metrics", metrics);
            }
            if (extra != null) {
                entry.put("extra", extra);
            }
            // Stamped when recorded, in wall-clock milliseconds, not when the measured event
            // happened.
            entry.put("time", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }
        // Logged before taking the lock, so other threads recording are not held up by logging.
        Log.d(TAG, entry.toString());
        synchronized (RECENT) {
            RECENT.add(entry);
            // Checked after every add, so the list never grows past the cap; removeFirst drops the
            // oldest entry.
            if (RECENT.size() > MAX_RECENT) {
                RECENT.removeFirst();
            }
        }
    }
}
