/*
 * Forwards badge and push calls to the push module's enum singleton by reflection. The constructor
 * looks up the class, its INSTANCE constant and each method once, under the keys "0" to "7". Every
 * public method then passes its key and arguments to call. If a lookup fails, the map stays empty
 * or only partly filled, and the unmapped calls return null.
 */
package com.wellavio.android.auto;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Enum singleton that calls the push/badge service com.bratetra.module_push.EnumPushManage through
 * reflection. While the service is absent, calls do nothing (getRomPrefix answers "").
 */
public enum EnumPushManage_Proxy {
    INSTANCE;
    Class<?> cls = null;
    Map<String, Method> methodMap = new HashMap<>();
    Object impl = null;

    EnumPushManage_Proxy() {
        try {
            cls = Class.forName("com.bratetra.module_push.EnumPushManage");
            Field instanceField = cls.getDeclaredField("INSTANCE");
            // For a static field, get ignores its argument, so passing the Class object still
            // returns the constant.
            impl = instanceField.get(cls);
            // The lookups run in order and the first failure ends them: if "clickTabMe" is
            // missing, keys "0" to "3" stay mapped and "4" to "7" do not.
            methodMap.put("0", cls.getMethod("fetchBadgeData"));
            methodMap.put("1", cls.getMethod("initOnAppConfigUpdate", Application.class));
            methodMap.put("2", cls.getMethod("clickMessage"));
            methodMap.put("3", cls.getMethod("clickChangeProfile"));
            methodMap.put("4", cls.getMethod("clickTabMe"));
            methodMap.put("5", cls.getMethod("clickCommunity"));
            methodMap.put("6", cls.getMethod("clickSetting", Context.class, int.class));
            methodMap.put("7", cls.getMethod("getRomPrefix"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Object call(String key, Object... args) {
        Method targetMethod = methodMap.get(key);
        if (targetMethod == null) {
            return null;
        }
        try {
            // An exception thrown inside the target arrives wrapped in InvocationTargetException
            // and is printed, so the caller gets null instead.
            return targetMethod.invoke(impl, args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void fetchBadgeData() {
        call("0");
    }

    public void initOnAppConfigUpdate(Application application) {
        call("1", application);
    }

    public void clickMessage() {
        call("2");
    }

    public void clickChangeProfile() {
        call("3");
    }

    public void clickTabMe() {
        call("4");
    }

    public void clickCommunity() {
        call("5");
    }

    public void clickSetting(Context context, int tipVersionCode) {
        // tipVersionCode is boxed into the varargs array and unboxed by invoke for the int
        // parameter.
        call("6", context, tipVersionCode);
    }

    public String getRomPrefix() {
        Object prefix = call("7");
        return prefix == null ? "" : (String) prefix;
    }
}
