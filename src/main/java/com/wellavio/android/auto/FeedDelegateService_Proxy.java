/*
 * Forwards feed-related calls by reflection to a class loaded by name. On first use of INSTANCE,
 * the constructor loads the class, takes its static INSTANCE field as the target, and caches eight
 * Methods in methodMap under "0" to "7". Each public method looks up its index and invokes that
 * Method on the target. Most of these methods return nothing. newInstance is the exception: it
 * casts the reflected result to BaseCallbackFragment and returns null if reflection throws.
 * Reflection exceptions are printed and swallowed everywhere. Setup errors are printed too,
 * leaving methodMap with only the entries stored before the failure.
 */
package com.wellavio.android.auto;

import android.content.Context;

import com.wellavio.android.common.ui.BaseCallbackFragment;
import com.wellavio.android.moblog.LogDataWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public enum  FeedDelegateService_Proxy {
        INSTANCE;
        Class<?> cls = null;
        Map<String, Method> methodMap = new HashMap<>();
        Object impl = null;
        FeedDelegateService_Proxy() {
        try {
        cls = Class.forName("com.wellavio.android.feed.service.FeedDelegateService");
        Field field = cls.getDeclaredField("INSTANCE");
        impl = field.get(cls);
        Method method = null;

        // This lookup uses primitive long ids, so the target must declare long, not Long.
        method = cls.getMethod("notifyItemChanged", long.class, int.class);
        methodMap.put("0", method);
        method = cls.getMethod("notifyFollowChanged", long.class, int.class);
        methodMap.put("1", method);
        // Takes two arguments, String and int; a target with a different parameter list makes
        // getMethod throw.
        method = cls.getMethod("notifyFavourChanged", String.class, int.class);
        methodMap.put("2", method);
        method = cls.getMethod("deleteFeedItem", long.class);
        methodMap.put("3", method);
        method = cls.getMethod("cancelCollectionItem", long.class);
        methodMap.put("4", method);
        // newInstance here is an ordinary public method on the target object, looked up by name;
        // it is not a constructor.
        method = cls.getMethod("newInstance", int.class);
        methodMap.put("5", method);
        method = cls.getMethod("startRecommendActivity", Context.class, LogDataWrapper.class);
        methodMap.put("6", method);
        method = cls.getMethod("showCommunityRank", Context.class, String.class, String.class, int.class);
        methodMap.put("7", method);
        }
        catch (Exception e) {
        e.printStackTrace();
        }
        }

        public void  notifyItemChanged(long id, int state) {
        Method method = null;
        method = methodMap.get("0");
        try {
        method.invoke(impl, id, state);
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        }

public void  notifyFollowChanged(long id, int state) {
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

public void  notifyFavourChanged(String id, int state) {
        Method method = null;
        method = methodMap.get("2");
        try {
        method.invoke(impl, id, state);
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        }

public void  deleteFeedItem(long id) {
        Method method = null;
        method = methodMap.get("3");
        try {
        method.invoke(impl, id);
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        }

public void  cancelCollectionItem(long id) {
        Method method = null;
        method = methodMap.get("4");
        try {
        method.invoke(impl, id);
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        }

public BaseCallbackFragment  newInstance(int type) {
        Method method = null;
        method = methodMap.get("5");
        try {
        // invoke boxes type to Integer and returns the target's result as an Object.
        Object ret = method.invoke(impl, type);
        // The cast is not caught: if the target returns another type, ClassCastException
        // propagates to the caller.
        return (BaseCallbackFragment) ret;
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        // Reached only after a printed reflection exception, so callers must handle a null
        // fragment.
        return null;
        }

public void  startRecommendActivity(Context context, LogDataWrapper logData) {
        Method method = null;
        method = methodMap.get("6");
        try {
        method.invoke(impl, context, logData);
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        }

public void  showCommunityRank(Context context, String id, String title, int type) {
        Method method = null;
        method = methodMap.get("7");
        try {
        // Arguments are passed as context, id, title, type, matching the lookup order.
        method.invoke(impl, context, id, title, type);
        } catch (IllegalAccessException e) {
        e.printStackTrace();
        } catch (InvocationTargetException e) {
        e.printStackTrace();
        }
        }

}
