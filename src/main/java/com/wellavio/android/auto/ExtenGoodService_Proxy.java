/*
 * Forwards goods-page launch calls by reflection to a class loaded by name. The enum constructor
 * runs once, on first use of INSTANCE. It reads the class's static INSTANCE field as the target
 * and caches three Methods in methodMap under "0" to "2". Each public method passes its arguments,
 * in declared order, to the cached Method on the target. Reflection exceptions are printed and not
 * rethrown, so a failed launch returns normally to the caller.
 */
package com.wellavio.android.auto;

import android.app.Activity;

import com.wellavio.android.moblog.LogDataWrapper;
import com.wellavio.android.model.ExtensiveGoodsItem;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public enum  ExtenGoodService_Proxy {
        INSTANCE;
        Class<?> cls = null;
        Map<String, Method> methodMap = new HashMap<>();
        Object impl = null;
        ExtenGoodService_Proxy() {
        try {
        cls = Class.forName("com.mitanex.android.extengoods.service.ExtenGoodService");
        Field field = cls.getDeclaredField("INSTANCE");
        impl = field.get(cls);
        Method method = null;

        // The four parameter types, JSONObject included, must match the target's public signature
        // exactly, or getMethod throws and the remaining lookups are skipped.
        method = cls.getMethod("goToExtenGoodActivity", Activity.class, ExtensiveGoodsItem.class, LogDataWrapper.class, JSONObject.class);
        methodMap.put("0", method);
        // type is primitive int here, so the target must declare int rather than Integer.
        method = cls.getMethod("goToExtenGoodActivityWithId", Activity.class, int.class, String.class, LogDataWrapper.class, JSONObject.class);
        methodMap.put("1", method);
        method = cls.getMethod("goToExtenGoodActivityWithPayload", Activity.class, int.class, String.class, String.class, LogDataWrapper.class, JSONObject.class);
        methodMap.put("2", method);
        }
        catch (Exception e) {
        e.printStackTrace();
        }
        }

        public void  goToExtenGoodActivity(Activity activity, ExtensiveGoodsItem item, LogDataWrapper logData, JSONObject extra) {
        Method method = null;
        method = methodMap.get("0");
        try {
        method.invoke(impl, activity, item, logData, extra);
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        }

public void  goToExtenGoodActivityWithId(Activity activity, int type, String id, LogDataWrapper logData, JSONObject extra) {
        Method method = null;
        method = methodMap.get("1");
        try {
        // Argument order must match the lookup order above: activity, type, id, logData, extra.
        method.invoke(impl, activity, type, id, logData, extra);
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        }

/**
 * Differs from the WithId variant only by the extra payload string placed after id.
 */
public void  goToExtenGoodActivityWithPayload(Activity activity, int type, String id, String payload, LogDataWrapper logData, JSONObject extra) {
        Method method = null;
        method = methodMap.get("2");
        try {
        method.invoke(impl, activity, type, id, payload, logData, extra);
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        }

}
