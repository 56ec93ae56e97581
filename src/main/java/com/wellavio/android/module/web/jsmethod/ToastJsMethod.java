/*
 * Shows a page-supplied text as a native toast over the hosting activity and writes into the
 * result whether it was shown.
 */
package com.wellavio.android.module.web.jsmethod;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.ies.web.jsbridge.c;
import com.bytedance.ies.web.jsbridge.g;
import com.wellavio.android.common.ui.ToastManager;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The page's "toast" call, {text}: shows the text as a native toast. Answers {code: 1} when shown.
 */
public class ToastJsMethod implements c {
    /**
     * Held weakly, so this handler does not keep a closed activity in memory.
     */
    private final WeakReference<Activity> activityRef;

    public ToastJsMethod(WeakReference<Activity> activityRef) {
        this.activityRef = activityRef;
    }

    @Override
    public void a(g msg, JSONObject result) throws Exception {
        // With no message, the result is left unwritten.
        if (msg == null) {
            return;
        }
        // "message" is read only when "text" is missing. {"text": "", "message": "Hi"} gives ""
        // and no toast.
        String text = msg.d.optString("text", msg.d.optString("message", ""));
        Activity activity = activityRef == null ? null : activityRef.get();
        // If the activity is gone or the text is empty, the answer is code 0.
        boolean shown = activity != null && !TextUtils.isEmpty(text);
        if (shown) {
            ToastManager.show(activity, text);
        }
        if (result != null) {
            result.put("code", shown ? 1 : 0);
        }
    }
}
