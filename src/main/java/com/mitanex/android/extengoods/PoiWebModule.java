/*
 * Connects a POI web page to native code through a JsBridge. attach asks WebService_Proxy for a
 * bridge bound to the activity under the "POI" key, registers a handler for each allowed JS
 * method, then sets the white list. detach hands the activity reference back to WebService_Proxy.
 * Handlers are added only when attach gets a live bridge.
 */
package com.mitanex.android.extengoods;

import android.app.Activity;

import com.wellavio.android.auto.WebService_Proxy;
import com.wellavio.android.common.JsBridge;
import com.wellavio.android.module.web.JsFetchMethod;
import com.wellavio.android.module.web.OpenSchemaMethod;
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

public class PoiWebModule implements WebModuleProvider {

    @Override
    public WeakReference<JsBridge> attach(WeakReference<Activity> ref, Map<String, String> paramsMap) {
        // The proxy returns a weak reference, so both a null reference and a cleared referent are
        // checked; either case returns null with no handler registered.
        WeakReference<JsBridge> bridgeRef = WebService_Proxy.INSTANCE.attach(ref, "POI", "");
        if (bridgeRef == null || bridgeRef.get() == null) {
            return null;
        }
        // The same weak reference the proxy returned is passed back, so the caller works with the
        // bridge the handlers were registered on.
        registerHandlers(bridgeRef.get(), ref, paramsMap);
        return bridgeRef;
    }

    @Override
    public void detach(WeakReference<Activity> ref) {
        // This class unregisters no handler; detach only forwards the activity reference to
        // WebService_Proxy.
        WebService_Proxy.INSTANCE.detach(ref);
    }

    private void registerHandlers(JsBridge bridge, WeakReference<Activity> ref, Map<String, String> paramsMap) {
        // Each JS method name is added to this list and registered under the same string; ready is
        // the one name listed without a handler here.
        ArrayList<String> whiteListMethods = new ArrayList<>();

        whiteListMethods.add("ready");

        String EventName = "invalidItemCache";
        whiteListMethods.add(EventName);
        bridge.registerMethod(EventName, new InvalidItemCacheMethod());

        String EventName5 = "isSupported";
        whiteListMethods.add(EventName5);
        bridge.registerMethod(EventName5, new SupportedMethodHandler());


        whiteListMethods.add("openSchema");
        // The schema, viewport, actionSync, toast, sendLog and slardarEvent handlers get the weak
        // activity reference, while fetch, modal and openLogin get the bridge itself.
        bridge.registerMethod("openSchema", new OpenSchemaMethod(ref));


        whiteListMethods.add("onViewportChanged");
        bridge.registerMethod("onViewportChanged", new ViewPortJsMethod(ref));

        String EventName8 = "fetch";
        whiteListMethods.add(EventName8);
        bridge.registerMethod(EventName8, new JsFetchMethod(bridge));

        String EventName10 = "actionSync";
        whiteListMethods.add(EventName10);
        bridge.registerMethod(EventName10, new ActionSyncMethod(ref));


        String EventName12 = "toast";
        whiteListMethods.add(EventName12);
        bridge.registerMethod(EventName12, new ToastJsMethod(ref));

        String EventName13 = "modal";
        whiteListMethods.add(EventName13);
        bridge.registerMethod(EventName13, new ModalMethod(bridge, ref));


        String EventName14 = "openLogin";
        whiteListMethods.add(EventName14);
        bridge.registerMethod(EventName14, new LoginMethod(bridge, ref));


        String EventName15 = "userInfo";
        whiteListMethods.add(EventName15);
        bridge.registerMethod(EventName15, new UserInfoJsMethod());

        whiteListMethods.add("sendLog");
        bridge.registerMethod("sendLog", new AppLogMethod(ref));

        whiteListMethods.add("slardarEvent");
        bridge.registerMethod("slardarEvent", new SlardarEventMethod(ref));

        // The white list is set once, after every registration, from the full list built above.
        bridge.setWhiteList(whiteListMethods);
    }
}
