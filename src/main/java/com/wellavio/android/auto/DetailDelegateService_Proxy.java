/*
 * Forwards detail-related calls by reflection to a class loaded by name, so this code never refers
 * to that class at compile time. The enum constructor runs once, when INSTANCHE is first touched.
 * It loads the class, reads that class's static INSTANCHE field as the target object, and stores
 * each looked-up Method in methodMap under the index "0" to "4". Each public method fetches its
 * Method by index and invokes it on the target. Reflection exceptions are printed and swallowed. A
 * failure during setup is also only printed, so entries after the failing step are never added.
 */
package com.wellavio.android.auto;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public enum  DetailDelegateService_Proxy {
        INSTANCHE;
        Class<?> cls = null;
        Map<String, Method> methodMap = new HashMap<>();
        Object impl = null;
        DetailDelegateService_Proxy() {
        try {
        cls = Class.forName("com.wellavio.android.module.detail.service.DetailDelegateService");
        Field field = cls.getDeclaredField("INSTANCHE");
        // For a static field, the argument to get is ignored and the static value is returned.
        impl = field.get(cls);
        Method method = null;

        // getMethod finds only public methods, and the parameter types must match exactly: boxed
        // Long here is distinct from primitive long.
        method = cls.getMethod("notifyItemChanged", Long.class, int.class);
        methodMap.put("0", method);
        method = cls.getMethod("notifyFollowChanged", Long.class, int.class);
        methodMap.put("1", method);
        method = cls.getMethod("notifyFavourChanged", String.class, int.class, int.class);
        methodMap.put("2", method);
        method = cls.getMethod("deleteItem", Context.class, Long.class);
        methodMap.put("3", method);
        // This signature takes primitive long and boolean, unlike the boxed Long in the notify
        // methods.
        method = cls.getMethod("collectionItem", long.class, boolean.class);
        methodMap.put("4", method);
        }
        catch (Exception e) {
        e.printStackTrace();
        }
        }

        public void  notifyItemChanged(Long id, int state) {
        Method method = null;
        method = methodMap.get("0");
        try {
        // invoke boxes state to Integer and unboxes it again for the target's int parameter.
        method.invoke(impl, id, state);
        } catch (IllegalAccessException e) {
        // InvocationTargetException wraps whatever the target method threw; it is printed and not
        // rethrown, so the caller returns normally.
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        }

public void  notifyFollowChanged(Long id, int state) {
        Method method = null;
        method = methodMap.get("1");
        try {
        method.invoke(impl, id, state);
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        }

public void  notifyFavourChanged(String id, int state, int count) {
        Method method = null;
        method = methodMap.get("2");
        try {
        method.invoke(impl, id, state, count);
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        }

public void  deleteItem(Context context, Long itemId) {
        Method method = null;
        method = methodMap.get("3");
        try {
        method.invoke(impl, context, itemId);
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        }

public void  collectionItem(long itemId, boolean collected) {
        Method method = null;
        method = methodMap.get("4");
        try {
        method.invoke(impl, itemId, collected);
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        }

}
