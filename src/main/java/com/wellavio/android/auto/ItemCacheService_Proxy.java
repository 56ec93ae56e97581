/*
 * Forwards three item pre-cache calls to ItemCacheService by reflection. The enum constructor runs
 * once: it loads the class, reads the static INSTANCE field as the receiver, and stores the three
 * single-String methods under the keys "0", "1" and "2". Each public method invokes the Method
 * under its key with the given id. Setup exceptions and target exceptions are only printed, so
 * callers get no result or error signal.
 */
package com.wellavio.android.auto;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public enum ItemCacheService_Proxy {
    INSTANCE;

    Class<?> cls = null;
    Map<String, Method> methodMap = new HashMap<>();
    Object impl = null ;

    ItemCacheService_Proxy() {
        try {
            cls = Class.forName("com.wellavio.android.module.detail.service.ItemCacheService");
            impl = cls.getDeclaredField("INSTANCE").get(cls);
            Method detailMethod = cls.getMethod("preCacheDetailItem", String.class);
            methodMap.put("0", detailMethod);
            Method skuMethod = cls.getMethod("preCacheSKUItem", String.class);
            methodMap.put("1", skuMethod);
            Method poiMethod = cls.getMethod("preCachePOIItem", String.class);
            methodMap.put("2", poiMethod);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void preCacheDetailItem(String itemId) {
        try {
            // An exception thrown by the target arrives as InvocationTargetException and is
            // printed, not rethrown.
            methodMap.get("0").invoke(impl, itemId);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void preCacheSKUItem(String itemId) {
        try {
            methodMap.get("1").invoke(impl, itemId);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void preCachePOIItem(String itemId) {
        try {
            methodMap.get("2").invoke(impl, itemId);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
