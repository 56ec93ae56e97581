package com.mitanex.android.extengoods;

import android.app.Activity;

import com.wellavio.android.common.JsBridge;
import com.wellavio.android.common.WebBridge;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Gives WebExtenGoodsService the goods page: the preloaded "SKU" web view with the goods page's
 * JS methods (SkuWebModule), handed out as a WebBridge.
 */
class WebExtenGoodsHelper {

    private final WebModuleProvider module = new SkuWebModule();

    /** Null referent when no bridge could be attached. */
    WeakReference<WebBridge> attach(WeakReference<Activity> activityRef, Map<String, String> params) {
        WeakReference<JsBridge> bridge = module.attach(activityRef, params);
        return new WeakReference<WebBridge>(bridge == null ? null : bridge.get());
    }

    void detach(WeakReference<Activity> activityRef) {
        module.detach(activityRef);
    }
}
