/*
 * Closes the hosting activity when the web page asks for it: a PoiPickerActivity closes through
 * its own cancelPoiPicker, and any other activity just finishes. The answer's code is 1 when an
 * activity was still held and 0 when none was.
 */
package com.wellavio.android.module.publish.jsbridge;

import android.app.Activity;

import com.bytedance.ies.web.jsbridge.c;
import com.bytedance.ies.web.jsbridge.g;
import com.wellavio.android.common.JsBridge;
import com.wellavio.android.module.publish.activity.PoiPickerActivity;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/** The picker page's "onPoiCanceled" call: closes the picker with no place (RESULT_CANCELED). */
public class PoiCancelMethod implements c {
    private final JsBridge bridge;
    private final WeakReference<Activity> activityRef;

    public PoiCancelMethod(JsBridge bridge, WeakReference<Activity> activityRef) {
        this.bridge = bridge;
        this.activityRef = activityRef;
    }

    @Override
    public void a(g msg, JSONObject result) throws Exception {
        // A null reference and an activity that has already been collected both lead to no action
        // and to code 0.
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity instanceof PoiPickerActivity) {
            ((PoiPickerActivity) activity).cancelPoiPicker();
        } else if (activity != null) {
            activity.finish();
        }
        if (result != null) {
            // The code says only whether an activity was reached, not whether it was a picker.
            result.put("code", activity != null ? 1 : 0);
        }
    }
}
