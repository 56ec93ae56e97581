package com.wellavio.android.auto;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Enum singleton that calls the push/badge service com.bratetra.module_push.EnumPushManage through
 * reflection. Only fetchBadgeData so far; while the service is absent, calls do nothing.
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
            impl = instanceField.get(cls);
            methodMap.put("0", cls.getMethod("fetchBadgeData"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchBadgeData() {
        Method targetMethod = methodMap.get("0");
        if (targetMethod == null) {
            return;
        }
        try {
            targetMethod.invoke(impl);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
