/*
 * Relays image preloading, attach, detach and page navigation to a WebService instance that is
 * looked up by class name at run time rather than referenced directly. The enum constructor runs
 * once, takes the target's static INSTANCE field and caches four public methods, matched by exact
 * parameter types, under string keys "0" to "3". Each public wrapper invokes the cached method on
 * that instance and prints any reflection or target exception instead of throwing it.
 */
package com.wellavio.android.auto;

import android.app.Activity;
import android.net.Uri;

import com.wellavio.android.common.JsBridge;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// Forwards calls to the web module's WebService singleton, looked up by reflection.
public enum WebService_Proxy {
    INSTANCE;

    Class<?> cls = null;
    Map<String, Method> methodMap = new HashMap<String, Method>();
    Object impl = null;

	 WebService_Proxy() {
        try {
            cls = Class.forName("com.wellavio.android.module.web.WebService");
            Field field = cls.getDeclaredField("INSTANCE");
            // INSTANCE is static, so the object passed to get is ignored.
            impl = field.get(cls);

            Method method = null;
            // getMethod finds only public methods whose parameter types match exactly. If it fails
            // here, none of the later keys are stored, because the catch ends the constructor.
            method = cls.getMethod("preloadImage", Set.class);
            methodMap.put("0", method);
            method = cls.getMethod("attach", WeakReference.class, String.class, String.class);
            methodMap.put("1", method);
            method = cls.getMethod("detach", WeakReference.class);
            methodMap.put("2", method);
            method = cls.getMethod("goWebPage", Activity.class, Uri.class, String.class);
            methodMap.put("3", method);

        } catch (Exception e) {
            // Failures are printed and not rethrown; a wrapper whose key was never stored throws
            // NullPointerException from the map lookup.
            e.printStackTrace();
        }
    }

    public void preloadImage(Set<String> urls) {
        try {
            methodMap.get("0").invoke(impl, urls);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    public WeakReference<com.wellavio.android.common.JsBridge> attach(WeakReference reference, String firstValue, String secondValue) {
        WeakReference<JsBridge> ret = null;
        try {
            // The unchecked cast assumes the target returns a WeakReference. A target exception is
            // printed and null is returned.
            ret = (WeakReference<JsBridge>) methodMap.get("1").invoke(impl, reference, firstValue, secondValue);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }
    public void detach(WeakReference reference) {
        try {
            methodMap.get("2").invoke(impl, reference);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    public void goWebPage(Activity activity, Uri uri, String value) {
        try {
            // A target exception is only printed, so the caller cannot tell whether the page was
            // opened.
            methodMap.get("3").invoke(impl, activity, uri, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
