/*
 * Forwards update-check calls to the update service through reflection. The constructor resolves
 * the service class, the value of its static instance field, and four methods stored in methodMap
 * under keys "0" to "3". Each public method calls the target through call and ignores the result.
 * call prints the stack trace and gives null when the invocation threw.
 */
package com.wellavio.android.auto;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Reflective forwarder to settings.update.UpdateService through its static instance field.
 */
public final class UpdateService_Proxy {
        /**
         * Built during class initialization, so the reflective lookups run once, on the first use
         * of this class.
         */
        public static final UpdateService_Proxy instance = new UpdateService_Proxy();
        Class<?> cls = null;
        Map<String, Method> methodMap = new HashMap<>();
        Object impl = null;
        private UpdateService_Proxy() {
        try {
        cls = Class.forName("com.wellavio.android.module.settings.update.UpdateService");
        // If the class or this field is missing, no method is registered, and every call below
        // does nothing.
        Field field = cls.getDeclaredField("instance");
        impl = field.get(cls);
        Method method = null;

        method = cls.getMethod("startCheckUpdate", Activity.class);
        methodMap.put("0", method);
        method = cls.getMethod("releaseCheckUpdate");
        methodMap.put("1", method);
        method = cls.getMethod("tryShowVersionHint", Activity.class);
        methodMap.put("2", method);
        method = cls.getMethod("tryShowForceVersionHint", Activity.class);
        methodMap.put("3", method);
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
        // An IllegalArgumentException from mismatched arguments is not caught and reaches the
        // caller.
        return method.invoke(impl, args);
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        return null;
        }

        public void startCheckUpdate(Activity activity) {
        call("0", activity);
        }

        public void releaseCheckUpdate() {
        call("1");
        }

        public void tryShowVersionHint(Activity activity) {
        call("2", activity);
        }

        public void tryShowForceVersionHint(Activity activity) {
        call("3", activity);
        }
}
