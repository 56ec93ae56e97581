/*
 * Forwards goToSearchActivity(Activity) to the static INSTANCE of a class loaded by name at run
 * time. The method is looked up once in the enum constructor and cached under key "0", and
 * failures there are only printed.
 */
package com.wellavio.android.auto;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public enum SearchService_Proxy {
    INSTANCE;
    Class<?> cls = null;
    Map<String, Method> methodMap = new HashMap();
    Object impl = null;

    private SearchService_Proxy() {
        Method method;
        try
        {
            this.cls = Class.forName("com.mitanex.android.search.service.SearchService");
            this.impl = this.cls.getDeclaredField("INSTANCE").get(this.cls);
            method = this.cls.getMethod("goToSearchActivity", new Class[] { Activity.class });
            this.methodMap.put("0", method);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * InvocationTargetException wraps whatever the target threw, so errors from the search call
     * are printed here rather than passed to the caller.
     */
    public void goToSearchActivity(Activity activity)
    {
        try{
            this.methodMap.get("0").invoke(this.impl, new Object[] { activity });

        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
    }
}
