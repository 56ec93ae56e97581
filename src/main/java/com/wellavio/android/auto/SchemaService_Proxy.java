/*
 * Forwards handleSchema calls to a class that it loads by name at run time. The enum constructor
 * runs once. It fetches that class's static INSTANCE object and caches its handleSchema(Activity,
 * String, boolean) method under key "0". Any lookup failure is only printed.
 */
package com.wellavio.android.auto;

import android.app.Activity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public enum SchemaService_Proxy {
    INSTANCE;
    Class<?> cls = null;
    Map<String, Method> methodMap = new HashMap();
    Object impl = null;

    private SchemaService_Proxy() {
        Method method;
        try
        {
            this.cls = Class.forName("com.mitanex.android.schema.SchemaService");
            // Field.get ignores its object argument for a static field, so passing the Class
            // object here still yields the singleton.
            this.impl = this.cls.getDeclaredField("INSTANCE").get(this.cls);
            method = this.cls.getMethod("handleSchema", new Class[] { Activity.class, String.class, Boolean.TYPE });
            this.methodMap.put("0", method);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Boxes flag for invoke and casts the result to Integer. If either reflective exception
     * occurs, the trace is printed and null is returned.
     */
    public Integer handleSchema(Activity activity, String ulr, boolean flag)
    {
        try{

            Object result = this.methodMap.get("0").invoke(this.impl, new Object[] { activity, ulr, Boolean.valueOf(flag) });
            return (Integer)result;
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
