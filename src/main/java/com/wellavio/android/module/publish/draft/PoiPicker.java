/*
 * Connects a web-based POI picker to an activity through WebService_Proxy and routes the page's
 * JavaScript calls to native handlers. attachPoiPicker takes the item id from the data map and
 * asks the proxy for a bridge under the POI_PICKER key. It registers handlers only while that
 * bridge is still reachable. detachPoiPicker passes the same activity reference back to the proxy.
 */
package com.wellavio.android.module.publish.draft;

import android.app.Activity;

import com.wellavio.android.auto.WebService_Proxy;
import com.wellavio.android.common.JsBridge;
import com.wellavio.android.module.publish.jsbridge.GetLocationMethod;
import com.wellavio.android.module.publish.jsbridge.PoiCancelMethod;
import com.wellavio.android.module.publish.jsbridge.PoiChangeMethod;
import com.wellavio.android.module.web.JsFetchMethod;
import com.wellavio.android.module.web.jsmethod.ModalMethod;
import com.wellavio.android.module.web.jsmethod.ToastJsMethod;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

/**
 * Attaches the POI picker web page and registers its JS handlers.
 */

public class PoiPicker {

    public WeakReference<JsBridge> attachPoiPicker(WeakReference<Activity> activity, Map<String, String> data) {
        // When data is null, an empty id is passed; a map without mItemId yields null instead.
        String itemId = "";
        if (data != null) {
            itemId = data.get("mItemId");
        }

        WeakReference<JsBridge> bridgeWeakReference = WebService_Proxy.INSTANCE.attach(activity, "POI_PICKER", itemId);

        // Returning null tells the caller nothing was attached, whether the proxy gave no
        // reference or its bridge was already cleared.
        if (bridgeWeakReference == null || bridgeWeakReference.get() == null) {
            return null;
        }

        registerHandlers(bridgeWeakReference.get(), activity, data);

        return bridgeWeakReference;
    }

    public void detachPoiPicker(WeakReference<Activity> activity) {
        WebService_Proxy.INSTANCE.detach(activity);
    }

    private void registerHandlers(final JsBridge bridge, WeakReference<Activity> activity, Map<String, String> data) {
        // The list given to setMethods holds the six names registered below plus ready, which gets
        // no handler in this method.
        ArrayList<String> callbacks = new ArrayList<>();
        callbacks.add("toast");
        callbacks.add("modal");
        callbacks.add("onPoiChanged");
        callbacks.add("getCurrentPosition");
        callbacks.add("onPoiCanceled");
        callbacks.add("fetch");
        callbacks.add("ready");
        //add js handle
        bridge.registerMethod("modal", new ModalMethod(bridge, activity));
        bridge.registerMethod("toast", new ToastJsMethod(activity));
        bridge.registerMethod("onPoiChanged", new PoiChangeMethod(bridge, activity));
        bridge.registerMethod("getCurrentPosition", new GetLocationMethod(bridge, activity));
        bridge.registerMethod("onPoiCanceled", new PoiCancelMethod(bridge, activity));
        bridge.registerMethod("fetch", new JsFetchMethod(bridge));
        bridge.setMethods(callbacks);
    }
}
