/*
 * Forwards attach and detach calls to a WebDetailService instance that is found by class name at
 * run time, so this code names no detail-module type directly. The enum constructor runs once,
 * reads the target's static INSTANCE field and caches three public methods under string keys. Each
 * wrapper then invokes its cached method on that instance.
 */
package com.wellavio.android.auto;

import android.app.Activity;

import com.wellavio.android.common.JsBridge;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

// Forwards calls to the detail module's WebDetailService singleton, looked up by reflection.
public enum WebDetailService_Proxy {
    INSTANCE;

    Class<?> cls = null;
    /**
     * Keys "0" to "2" belong to the wrappers below. A key is present only if its own getMethod
     * call and every earlier lookup succeeded.
     */
    Map<String, Method> methodMap = new HashMap<String, Method>();
    Object impl = null;

    WebDetailService_Proxy() {
        try {
            cls = Class.forName("com.wellavio.android.module.detail.service.WebDetailService");
            Field field = cls.getDeclaredField("INSTANCE");
            // INSTANCE is read as a static field, so the argument given to get is ignored.
            impl = field.get(cls);

            Method method = null;
            method = cls.getMethod("attach", WeakReference.class);
            methodMap.put("0", method);
            method = cls.getMethod("attach", WeakReference.class,Map.class);
            methodMap.put("1", method);
            method = cls.getMethod("detach", WeakReference.class);
            methodMap.put("2", method);

        } catch (Exception e) {
            // A lookup failure is only printed. A wrapper whose key was never stored then throws
            // NullPointerException from the map lookup, which its catch clauses do not handle.
            e.printStackTrace();
        }
    }

    public WeakReference<JsBridge> attach(WeakReference<Activity> activityRef) {
        WeakReference<JsBridge> ret = null;
        try {
            // The cast is unchecked. An exception thrown inside the target arrives wrapped in
            // InvocationTargetException, is printed, and null is returned.
            ret = (WeakReference<JsBridge>) methodMap.get("0").invoke(impl, activityRef);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }
    public WeakReference<JsBridge> attach(WeakReference<Activity> activityRef, Map<String, String> params) {
        WeakReference<JsBridge> ret = null;
        try {
            ret = (WeakReference<JsBridge>) methodMap.get("1").invoke(impl, activityRef, params);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }
    public void detach(WeakReference<Activity> activityRef) {
        try {
            // detach returns nothing, so an exception from the target is only visible in the
            // printed stack trace.
            methodMap.get("2").invoke(impl, activityRef);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
