package com.wellavio.android.module.web.jsmethod;

import android.app.Activity;

import com.bytedance.ies.web.jsbridge.c;
import com.bytedance.ies.web.jsbridge.g;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The page's "onViewportChanged" call, {width, height} (CSS pixels): hands the page's new size to
 * the hosting screen, which scales the web view to the screen width.
 */
public class ViewPortJsMethod implements c {
    private final WeakReference<Activity> activityRef;

    public ViewPortJsMethod(WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void a(g msg, JSONObject result) throws Exception {
        if (msg == null) {
            return;
        }
        double width = msg.d.optDouble("width", 0);
        double height = msg.d.optDouble("height", 0);
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity instanceof ViewPortCallback && width > 0 && height > 0) {
            ((ViewPortCallback) activity).viewSizeChangeFromJsCallBack(width, height);
        }
    }

    /** Implemented by screens that size their web view to the page. */
    public interface ViewPortCallback {
        void viewSizeChangeFromJsCallBack(double width, double height);
    }
}
