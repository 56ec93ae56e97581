/*
 * Forwards settings calls to the settings service's INSTANCE through reflection. The constructor
 * fills methodMap once, keying thirteen Method objects "0" to "12". Each public method passes its
 * arguments to call under its own key. call yields null when a lookup failed, the target returned
 * null or threw. getValue, getLastLaunchTime and isCollectionFragment turn that null into a
 * fallback, while the void wrappers drop the result.
 */
package com.wellavio.android.auto;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Reflective forwarder to SettingService through its static INSTANCE field.
 * Getters return the caller's default (or null) when the call fails.
 */
public enum SettingService_Proxy {
        INSTANCE;
        Class<?> cls = null;
        Map<String, Method> methodMap = new HashMap<>();
        Object impl = null;
        SettingService_Proxy() {
        try {
        // One try block covers every lookup, so the first failure stops all later registrations.
        // For example, if trySaveSetting is missing, keys "0" to "4" still work and "5" to "12"
        // return null.
        cls = Class.forName("com.wellavio.android.module.settings.SettingService");
        Field field = cls.getDeclaredField("INSTANCE");
        impl = field.get(cls);
        Method method = null;

        method = cls.getMethod("init", Context.class);
        methodMap.put("0", method);
        method = cls.getMethod("initSettingKeyValues");
        methodMap.put("1", method);
        // The generic value parameters erase to Object.
        method = cls.getMethod("getValue", String.class, Object.class);
        methodMap.put("2", method);
        method = cls.getMethod("setValue", String.class, Object.class);
        methodMap.put("3", method);
        method = cls.getMethod("setLocalSettingValue", Context.class, String.class, Object.class);
        methodMap.put("4", method);
        method = cls.getMethod("trySaveSetting", Context.class);
        methodMap.put("5", method);
        method = cls.getMethod("getUploadSetting");
        methodMap.put("6", method);
        method = cls.getMethod("getLastLaunchTime");
        methodMap.put("7", method);
        method = cls.getMethod("onApplogConfigUpdate");
        methodMap.put("8", method);
        method = cls.getMethod("goToSettingActivity", Activity.class);
        methodMap.put("9", method);
        method = cls.getMethod("goDebugPage", Context.class);
        methodMap.put("10", method);
        method = cls.getMethod("getABTestSetting");
        methodMap.put("11", method);
        method = cls.getMethod("isCollectionFragment", com.bytedance.ies.uikit.base.AbsFragment.class);
        methodMap.put("12", method);
        }
        catch (Exception e) {
        e.printStackTrace();
        }
        }

        private Object call(String key, Object... args) {
        Method method = methodMap.get(key);
        if (method == null) {
        return null;
        }
        try {
        // A void target method gives null here.
        return method.invoke(impl, args);
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        return null;
        }

        public void init(Context context) {
        call("0", context);
        }

        public void initSettingKeyValues() {
        call("1");
        }

        public <T> T getValue(String key, T defaultValue) {
        Object value = call("2", key, defaultValue);
        // A null setting also comes back as defaultValue, so a null setting and a failed call look
        // the same. The cast is unchecked, and a value of another type fails only where the caller
        // uses it as T.
        return value == null ? defaultValue : (T) value;
        }

        public <T> void setValue(String key, T value) {
        call("3", key, value);
        }

        public <T> void setLocalSettingValue(Context context, String key, T value) {
        call("4", context, key, value);
        }

        public void trySaveSetting(Context context) {
        call("5", context);
        }

        public JSONObject getUploadSetting() {
        // Null when the call failed. A result that is not a JSONObject throws ClassCastException
        // here.
        return (JSONObject) call("6");
        }

        public Long getLastLaunchTime() {
        Object value = call("7");
        // Any Number is narrowed to long, so an Integer 42 gives 42L. Null or a non-number gives
        // 0L.
        return value instanceof Number ? ((Number) value).longValue() : 0L;
        }

        public void onApplogConfigUpdate() {
        call("8");
        }

        public void goToSettingActivity(Activity context) {
        call("9", context);
        }

        public void goDebugPage(Context context) {
        call("10", context);
        }

        /**
         * Whatever the target returns is dropped.
         */
        public void getABTestSetting() {
        call("11");
        }

        public Boolean isCollectionFragment(com.bytedance.ies.uikit.base.AbsFragment fragment) {
        Object value = call("12", fragment);
        // Null becomes FALSE. A non-Boolean result throws ClassCastException here.
        return value == null ? Boolean.FALSE : (Boolean) value;
        }

}
