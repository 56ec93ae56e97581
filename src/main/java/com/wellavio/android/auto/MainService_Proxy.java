/*
 * Resolves the target class, its INSTANCE field and four public methods once, when the enum
 * constant is created. Each wrapper then looks up its Method by key and invokes it on that
 * instance. Reflection failures in the constructor are only printed, which can leave cls, impl or
 * methodMap partly filled. Exceptions thrown by the target arrive wrapped in
 * InvocationTargetException and are printed, not rethrown.
 */
package com.wellavio.android.auto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Enum singleton that calls com.wellavio.android.module.main.MainService through reflection. Its
 * methods are keyed in methodMap by the strings "0" to "3".
 */
public  enum MainService_Proxy{
    INSTANCE;
    Class<?> cls = null;
    Map<String, Method> methodMap = new HashMap<>();
    Object impl = null;
    MainService_Proxy(){
        try {
            cls = Class.forName("com.wellavio.android.module.main.MainService");
            Field instanceField = cls.getDeclaredField("INSTANCE");
            // For a static field, Field.get ignores its argument, so passing cls reads the static
            // INSTANCE value.
            impl = instanceField.get(cls);

             // getMethod finds only public methods, and the parameter types must match the target
             // signatures exactly. Otherwise NoSuchMethodException stops the remaining lookups.
             Method _startMainActivity_0_MainService =  cls.getMethod("startMainActivity",Context.class , Intent.class );
             methodMap.put("0", _startMainActivity_0_MainService);
             Method _switchToTopicGroup_1_MainService =  cls.getMethod("switchToTopicGroup",String.class );
             methodMap.put("1", _switchToTopicGroup_1_MainService);
             Method _openPublishDialog_2_MainService =  cls.getMethod("openPublishDialog",Activity.class );
             methodMap.put("2", _openPublishDialog_2_MainService);
             Method _isMainActivity_3_MainService =  cls.getMethod("isMainActivity",Activity.class );
             methodMap.put("3", _isMainActivity_3_MainService);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
public void startMainActivity(Context context, Intent intent){
        try {
            // If the constructor's lookup failed, get returns null and the call throws
            // NullPointerException, which these catch blocks do not handle.
            Method targetMethod = methodMap.get("0");
            targetMethod.invoke(impl,context , intent );
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

public void switchToTopicGroup(String tabId){
    try {
        Method targetMethod = methodMap.get("1");
        targetMethod.invoke(impl,tabId );
    } catch (IllegalAccessException e) {
        e.printStackTrace();
    } catch (InvocationTargetException e) {
        e.printStackTrace();
    }
}

public void openPublishDialog(Activity mainActivity){
    try {
        Method targetMethod = methodMap.get("2");
        targetMethod.invoke(impl,mainActivity );
    } catch (IllegalAccessException e) {
        e.printStackTrace();
    } catch (InvocationTargetException e) {
        e.printStackTrace();
    }
}

public Boolean isMainActivity(Activity activity){
    try {
        Method targetMethod = methodMap.get("3");
        // The cast expects the target to return boolean, which invoke boxes as Boolean. On either
        // caught exception the method falls through to return null, so callers have to handle
        // null.
        return (Boolean) targetMethod.invoke(impl,activity );
    } catch (IllegalAccessException e) {
        e.printStackTrace();
    } catch (InvocationTargetException e) {
        e.printStackTrace();
    }
    return null ;
}

}
