/*
 * Calls WebExtenGoodsService by reflection, so this class refers to it only by its name. The enum
 * constructor loads the class, reads its static INSTANCE and stores three public methods under the
 * keys "0" to "2". Each wrapper looks up its key and invokes that method on the instance. Access
 * and invocation failures are printed and make the wrapper return null. If loading failed, the map
 * has no entries and each wrapper throws a NullPointerException to its caller.
 */
package com.wellavio.android.auto;

import android.app.Activity;

import com.wellavio.android.common.WebBridge;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public enum WebExtenGoodsService_Proxy {
    INSTANCE;

    Class<?> cls = null;
    Map<String, Method> methodMap = new HashMap<>();
    Object impl = null;

    WebExtenGoodsService_Proxy() {
        try {
            cls = Class.forName("com.mitanex.android.extengoods.WebExtenGoodsService");
            // INSTANCE is a static field, so the argument passed to get is ignored.
            impl = cls.getDeclaredField("INSTANCE").get(cls);

            // These keys must match the ones the wrappers below look up.
            Method method0 = cls.getMethod("attach", WeakReference.class);
            methodMap.put("0", method0);

            Method method1 = cls.getMethod("attach", WeakReference.class, Map.class);
            methodMap.put("1", method1);

            Method method2 = cls.getMethod("detach", WeakReference.class);
            methodMap.put("2", method2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public WeakReference<WebBridge> attach(WeakReference<Activity> activityRef){
        try {
            return (WeakReference<WebBridge>) methodMap.get("0").invoke(impl, activityRef);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    public WeakReference<WebBridge> attach(WeakReference<Activity> activityRef, Map<String, String> headers){
        try {
            return (WeakReference<WebBridge>) methodMap.get("1").invoke(impl, activityRef, headers);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void detach(WeakReference<Activity> activityRef){
        try {
            methodMap.get("2").invoke(impl, activityRef);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
