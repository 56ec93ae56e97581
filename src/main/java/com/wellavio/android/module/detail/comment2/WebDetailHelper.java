/*
 * Attaches a JavaScript bridge for a detail web page through the shared WebService_Proxy
 * singleton, using the fixed type "DETAIL" and the "mItemId" parameter, then registers the native
 * handlers the page may call. Handlers exist only after attach succeeds, and detach releases the
 * activity's attachment through the same proxy. Handlers see the activity only through the weak
 * reference, and the fetch, openSchema, modal and openLogin handlers also receive the bridge
 * itself.
 */
package com.wellavio.android.module.detail.comment2;

import android.app.Activity;

import com.wellavio.android.auto.WebService_Proxy;
import com.wellavio.android.common.JsBridge;
import com.wellavio.android.module.detail.OpenSchemaJsMethod;
import com.wellavio.android.module.web.JsFetchMethod;
import com.wellavio.android.module.web.SupportedMethodHandler;
import com.wellavio.android.module.web.jsmethod.ActionSyncMethod;
import com.wellavio.android.module.web.jsmethod.AppLogMethod;
import com.wellavio.android.module.web.jsmethod.InvalidItemCacheMethod;
import com.wellavio.android.module.web.jsmethod.LoginMethod;
import com.wellavio.android.module.web.jsmethod.ModalMethod;
import com.wellavio.android.module.web.jsmethod.SlardarEventMethod;
import com.wellavio.android.module.web.jsmethod.ToastJsMethod;
import com.wellavio.android.module.web.jsmethod.UserInfoJsMethod;
import com.wellavio.android.module.web.jsmethod.ViewPortJsMethod;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class WebDetailHelper {
    public WeakReference<JsBridge> attach(WeakReference<Activity> activityRef, Map<String, String> params) {
        // A null params map gives the empty string as item id, while a map without "mItemId" gives
        // null.
        String itemId = params != null ? params.get("mItemId") : "";
        String itemType = "DETAIL";
        WebService_Proxy proxy = WebService_Proxy.INSTANCE;
        WeakReference<JsBridge> service = proxy.attach(activityRef, itemType, itemId);
        // Both the reference and its referent are checked, so a reference whose bridge is already
        // cleared is treated like no bridge and null is returned.
        if (service != null && service.get() != null) {
            registerBridges((JsBridge) service.get(), activityRef, params);
            return service;
        } else {
            return null;
        }
    }

    public void detach(WeakReference<Activity> activityRef) {
        WebService_Proxy proxy = WebService_Proxy.INSTANCE;
        proxy.detach(activityRef);
    }

    private void registerBridges(JsBridge two,
                                 WeakReference<Activity> activityRef, Map<String, String> params) {
        // These names are advertised to the page through setSupportedMethods at the end; the list
        // also includes "ready", beyond the twelve handlers registered below.
        ArrayList<String> list = new ArrayList<>();
        list.add("ready");
        list.add("invalidItemCache");
        list.add("isSupported");
        list.add("fetch");
        list.add("sendLog");
        list.add("userInfo");
        list.add("openSchema");
        list.add("onViewportChanged");
        list.add("modal");
        list.add("toast");
        list.add("actionSync");
        list.add("openLogin");
        list.add("slardarEvent");

        two.registerMethod("invalidItemCache", new InvalidItemCacheMethod());
        two.registerMethod("isSupported", new SupportedMethodHandler());
        two.registerMethod("fetch", new JsFetchMethod(two));
        two.registerMethod("userInfo", new UserInfoJsMethod());
        // With a null params map these lookups throw; the catch swallows it, so the remaining
        // handlers are still registered.
        try {
            Boolean.parseBoolean((String)params.get("mHasMoveToComment"));
            Boolean.parseBoolean((String)params.get("mHasMoveToGoodComment"));
        } catch (Exception ignored) {
            ;
        }

        two.registerMethod("sendLog", new AppLogMethod(activityRef));
        two.registerMethod("openSchema", new OpenSchemaJsMethod(two, activityRef));
        two.registerMethod("onViewportChanged", new ViewPortJsMethod(activityRef));
        two.registerMethod("modal", new ModalMethod(two, activityRef));
        two.registerMethod("toast", new ToastJsMethod(activityRef));
        two.registerMethod("actionSync", new ActionSyncMethod(activityRef));
        two.registerMethod("openLogin", new LoginMethod(two, activityRef));
        two.registerMethod("slardarEvent", new SlardarEventMethod(activityRef));
        // This runs after all registrations, so every advertised name except "ready" already has a
        // handler when the list is published.
        two.setSupportedMethods(list);
    }
}
