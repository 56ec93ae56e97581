/*
 * Connects a search web page to native code through a JsBridge, using WebHost's openPage and
 * closePage. openPage gets a bridge for the activity from WebService_Proxy under the "SEARCH" key,
 * registers the JS method handlers and sets the white list; closePage hands the activity back to
 * the proxy. Compared with the goods modules, it adds pageSync and refreshItemData and leaves out
 * invalidItemCache, onViewportChanged and slardarEvent.
 */
package com.mitanex.android.search;

import android.app.Activity;

import com.wellavio.android.auto.WebService_Proxy;
import com.wellavio.android.common.JsBridge;
import com.wellavio.android.module.web.JsFetchMethod;
import com.wellavio.android.module.web.OpenSchemaMethod;
import com.wellavio.android.module.web.SupportedMethodHandler;
import com.wellavio.android.module.web.jsmethod.ActionSyncMethod;
import com.wellavio.android.module.web.jsmethod.AppLogMethod;
import com.wellavio.android.module.web.jsmethod.LoginMethod;
import com.wellavio.android.module.web.jsmethod.ModalMethod;
import com.wellavio.android.module.web.jsmethod.PageSyncMethod;
import com.wellavio.android.module.web.jsmethod.RefreshItemMethod;
import com.wellavio.android.module.web.jsmethod.ToastJsMethod;
import com.wellavio.android.module.web.jsmethod.UserInfoJsMethod;
import com.wellavio.android.module.web.listener.WebHost;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class SearchWebModule implements WebHost {

    @Override
    public WeakReference<JsBridge> openPage(WeakReference<Activity> ref, Map<String, String> paramsMap) {
        // A null reference or a cleared bridge returns null before any handler is registered.
        WeakReference<JsBridge> bridgeRef = WebService_Proxy.INSTANCE.attach(ref, "SEARCH", "");
        if (bridgeRef == null || bridgeRef.get() == null) {
            return null;
        }
        // Handlers are registered only on this path, onto the bridge just confirmed non-null.
        registerHandlers(bridgeRef.get(), ref, paramsMap);
        return bridgeRef;
    }

    @Override
    public void closePage(WeakReference<Activity> ref) {
        // Only the activity reference is forwarded; this class unregisters no handler.
        WebService_Proxy.INSTANCE.detach(ref);
    }

    private void registerHandlers(JsBridge bridge, WeakReference<Activity> ref, Map<String, String> paramsMap) {
        // Each name is listed and registered under the same string; ready is the one listed name
        // given no handler here.
        ArrayList<String> whiteListMethods = new ArrayList<>();
        String EventName = "ready";
        whiteListMethods.add(EventName);

        String EventName5 = "isSupported";
        whiteListMethods.add(EventName5);
        bridge.registerMethod(EventName5, new SupportedMethodHandler());

        String EventName7 = "openSchema";
        whiteListMethods.add(EventName7);
        bridge.registerMethod(EventName7, new OpenSchemaMethod(ref));

        String EventName8 = "fetch";
        whiteListMethods.add(EventName8);
        // fetch, modal and openLogin receive the bridge itself; most other handlers that take an
        // argument receive the weak activity reference.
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

        String EventName16 = "pageSync";
        whiteListMethods.add(EventName16);
        bridge.registerMethod(EventName16, new PageSyncMethod(ref));

        String EventName17 = "refreshItemData";
        whiteListMethods.add(EventName17);
        // RefreshItemMethod, like UserInfoJsMethod and SupportedMethodHandler, is built without
        // the bridge or activity.
        bridge.registerMethod(EventName17, new RefreshItemMethod());

        // The white list is set once, after all handlers are registered, from the list built
        // above.
        bridge.setWhiteList(whiteListMethods);
    }
}
