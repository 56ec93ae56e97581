/*
 * Singleton that passes attach and detach requests to one shared WebExtenGoodsHelper; the
 * one-argument attach supplies an empty header map.
 */
package com.mitanex.android.extengoods;

import android.app.Activity;

import com.wellavio.android.common.WebBridge;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public enum WebExtenGoodsService {
    INSTANCE;

    /**
     * Created along with the enum constant, so every attach and detach goes through this same
     * helper.
     */
    WebExtenGoodsHelper constructHelper = new WebExtenGoodsHelper();

    public WeakReference<WebBridge> attach(WeakReference<Activity> activityRef) {
        return attach(activityRef, new HashMap<String, String>());
    }

    public WeakReference<WebBridge> attach(WeakReference<Activity> activityRef, Map<String, String> headers) {
        return constructHelper.attach(activityRef, headers);
    }

    public void detach(WeakReference<Activity> activityRef) {
        constructHelper.detach(activityRef);
    }
}
