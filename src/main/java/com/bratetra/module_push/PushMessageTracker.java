/*
 * Records the ids of tapped push notifications and, on flush, reports each one as a "push_click"
 * event with the id under "rule_id", then empties the list. One lazily built instance serves the
 * whole app, and every method locks on it.
 */
package com.bratetra.module_push;

import android.content.Context;

import com.wellavio.android.common.callback.EventTracker;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts taps on push notifications: each tapped message id is kept until flush, which reports
 * them as "push_click" events.
 */
public final class PushMessageTracker {
    private static PushMessageTracker instance;

    private final Context context;
    private final List<Integer> clicked = new ArrayList<>();

    private PushMessageTracker(Context context) {
        // Keeps the application context, so the shared instance holds no reference to the caller's
        // Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context builds the instance; later calls ignore their argument.
     */
    public static synchronized PushMessageTracker getInstance(Context context) {
        if (instance == null) {
            instance = new PushMessageTracker(context);
        }
        return instance;
    }

    public synchronized void onPushClicked(int msgId) {
        // Ids of 0 or below are dropped, and a repeated id is kept once per tap.
        if (msgId > 0) {
            clicked.add(msgId);
        }
    }

    public synchronized void flush() {
        for (Integer id : clicked) {
            JSONObject params = new JSONObject();
            try {
                params.put("rule_id", id);
            } catch (Exception ignored) {
            }
            EventTracker.getInstance().onEvent("push_click", params);
        }
        clicked.clear();
    }
}
