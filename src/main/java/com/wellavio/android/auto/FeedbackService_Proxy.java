/*
 * Opens feedback screens by reflectively calling a class loaded by name. The enum constructor
 * loads the class, reads its static INSTANCE field as the target, and caches two Methods under "0"
 * and "1". The two public methods invoke those Methods and print any reflection exception instead
 * of rethrowing it.
 */
package com.wellavio.android.auto;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public enum  FeedbackService_Proxy {
        INSTANCE;
        Class<?> cls = null;
        Map<String, Method> methodMap = new HashMap<>();
        Object impl = null;
        FeedbackService_Proxy() {
        try {
        cls = Class.forName("com.wellavio.android.module.feedback.FeedbackService");
        Field field = cls.getDeclaredField("INSTANCE");
        impl = field.get(cls);
        Method method = null;

        // Both methods take (Context, int), so only the name tells them apart during lookup.
        method = cls.getMethod("openFeedBackList", Context.class, int.class);
        methodMap.put("0", method);
        method = cls.getMethod("openFeedBack", Context.class, int.class);
        methodMap.put("1", method);
        }
        catch (Exception e) {
        e.printStackTrace();
        }
        }

        public void  openFeedBackList(Context context, int type) {
        Method method = null;
        method = methodMap.get("0");
        try {
        method.invoke(impl, context, type);
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        }

/**
 * Same shape as openFeedBackList, but it uses the Method cached under "1".
 */
public void  openFeedBack(Context context, int type) {
        Method method = null;
        method = methodMap.get("1");
        try {
        method.invoke(impl, context, type);
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        }

}
