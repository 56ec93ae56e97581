/*
 * Forwards message-service calls by reflection to a class loaded by name. On first use of
 * INSTANCE, the constructor loads that class, reads its static INSTANCE field as the target, and
 * stores four Methods in methodMap under the indexes "0" to "3". Each public method looks up its
 * index and invokes that Method on the target. Reflection exceptions are printed and swallowed.
 * Setup errors are also only printed, leaving methodMap with whatever entries were stored before
 * the failure.
 */
package com.wellavio.android.auto;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public enum  EnumMessageService_Proxy {
        INSTANCE;
        Class<?> cls = null;
        Map<String, Method> methodMap = new HashMap<>();
        Object impl = null;
        EnumMessageService_Proxy() {
        try {
        cls = Class.forName("com.mitanex.android.message.EnumMessageService");
        Field field = cls.getDeclaredField("INSTANCE");
        impl = field.get(cls);
        Method method = null;

        // Looked up with no parameter types, so it matches only the public no-argument overload.
        method = cls.getMethod("initMessageService");
        methodMap.put("0", method);
        method = cls.getMethod("initMessageRepoService", Context.class);
        methodMap.put("1", method);
        method = cls.getMethod("gotoMessageActivity", Activity.class);
        methodMap.put("2", method);
        // The two gotoMessageActivity overloads share a name, so they are stored under separate
        // indexes. This one requires a public overload taking the support-library Fragment type.
        method = cls.getMethod("gotoMessageActivity", Fragment.class);
        methodMap.put("3", method);
        }
        catch (Exception e) {
        e.printStackTrace();
        }
        }

        public void  initMessageService() {
        Method method = null;
        method = methodMap.get("0");
        try {
        method.invoke(impl);
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        }

public void  initMessageRepoService(Context context) {
        Method method = null;
        method = methodMap.get("1");
        try {
        method.invoke(impl, context);
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        }

public void  gotoMessageActivity(Activity activity) {
        Method method = null;
        method = methodMap.get("2");
        try {
        method.invoke(impl, activity);
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        }

/**
 * The compiler picks between the two overloads by the argument's static type, which decides
 * whether index "2" or "3" is used.
 */
public void  gotoMessageActivity(Fragment fragment) {
        Method method = null;
        method = methodMap.get("3");
        try {
        method.invoke(impl, fragment);
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        }

}
