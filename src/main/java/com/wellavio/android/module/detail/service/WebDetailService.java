/*
 * Enum singleton that logs attach calls and hands attach and detach to one WebDetailHelper shared
 * by all callers.
 */
package com.wellavio.android.module.detail.service;

import android.app.Activity;

import logging.core.Logger2;

import com.wellavio.android.common.JsBridge;
import com.wellavio.android.module.detail.comment2.WebDetailHelper;

import java.lang.ref.WeakReference;
import java.util.Map;

public enum WebDetailService {
    INSTANCE;

    WebDetailHelper constructHelper = new WebDetailHelper();

    public WeakReference<JsBridge> attach(WeakReference<Activity> activityRef) {
        // Passing null params makes the helper use an empty item id and skip the flag lookups
        // through its caught exception.
        return this.attach(activityRef, (Map) null);
    }

    public WeakReference<JsBridge> attach(WeakReference<Activity> activityRef, Map<String, String> params) {
        Logger2.tag("WebDetailService").log("attach"+params);
        return constructHelper.attach(activityRef, params);
    }

    public void detach(WeakReference<Activity> activityRef) {
        constructHelper.detach(activityRef);
    }

}
