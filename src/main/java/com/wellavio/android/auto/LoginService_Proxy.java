/*
 * Forwards login and account calls to the login module's enum singleton by reflection. The
 * constructor resolves the class, its INSTANCE constant and nine methods by their exact parameter
 * types. Each public method hands a key and its arguments to call, which returns null when the key
 * is unmapped or the invocation fails. The service's three goToLoginActivity overloads map to "0",
 * "1" and "2", and this proxy adds a fourth form that reuses "1".
 */
package com.wellavio.android.auto;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellavio.android.model.ModelResult;
import com.wellavio.android.moblog.LogDataWrapper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Enum singleton that calls com.wellavio.android.module.login.impl.LoginService through
 * reflection. Its methods are keyed in methodMap by the strings "0" to "8".
 */
public enum LoginService_Proxy {
    INSTANCE;
    Class<?> cls = null;
    Map<String, Method> methodMap = new HashMap<>();
    Object impl = null;

    LoginService_Proxy() {
        try {
            cls = Class.forName("com.wellavio.android.module.login.impl.LoginService");
            Field instanceField = cls.getDeclaredField("INSTANCE");
            // The field is static, so the object passed to get is ignored.
            impl = instanceField.get(cls);

            // The goToLoginActivity overloads differ only in their parameter types, so "0" (four
            // arguments) and "1" (the same four plus an int request code) depend on these exact
            // class lists.
            methodMap.put("0", cls.getMethod("goToLoginActivity", Activity.class, String.class, String.class, String.class));
            methodMap.put("1", cls.getMethod("goToLoginActivity", Activity.class, String.class, String.class, String.class, int.class));
            methodMap.put("2", cls.getMethod("goToLoginActivity", Fragment.class, int.class, Bundle.class, String.class, String.class, String.class));
            methodMap.put("3", cls.getMethod("goToModifyMySelfActivity", Activity.class, int.class, LogDataWrapper.class));
            methodMap.put("4", cls.getMethod("goToModifyMySelfActivity", Fragment.class, int.class, LogDataWrapper.class));
            methodMap.put("5", cls.getMethod("goToAccountActivity", Activity.class));
            methodMap.put("6", cls.getMethod("logout"));
            methodMap.put("7", cls.getMethod("onApplogConfigUpdate"));
            // A missing method stops the lookups at that point, leaving every later key unmapped
            // and its calls returning null.
            methodMap.put("8", cls.getMethod("init", Context.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Object call(String key, Object... args) {
        try {
            Method targetMethod = methodMap.get(key);
            if (targetMethod == null) {
                return null;
            }
            // Any exception thrown by the service itself comes back wrapped in
            // InvocationTargetException, which is printed, and the call then returns null.
            return targetMethod.invoke(impl, args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void goToLoginActivity(Activity activity, String actionSource, String fromPage, String fromPageType) {
        call("0", activity, actionSource, fromPage, fromPageType);
    }

    public void goToLoginActivity(Activity activity, String actionSource, String fromPage, String fromPageType,
                                  int requestCode) {
        call("1", activity, actionSource, fromPage, fromPageType, requestCode);
    }

    /** The main screen's form: only a request code, no log sources. */
    public void goToLoginActivity(Activity activity, int requestCode) {
        // The three log sources are passed as null strings, and the request code is boxed into the
        // array and unboxed again by invoke.
        call("1", activity, null, null, null, requestCode);
    }

    public void goToLoginActivity(Fragment fragment, int requestCode, Bundle bundle, String actionSource,
                                  String fromPage, String fromPageType) {
        // The argument order must match key "2": fragment, request code, bundle, then the three
        // log sources.
        call("2", fragment, requestCode, bundle, actionSource, fromPage, fromPageType);
    }

    public void goToModifyMySelfActivity(Activity activity, int requestCode, LogDataWrapper logDataWrapper) {
        call("3", activity, requestCode, logDataWrapper);
    }

    public void goToModifyMySelfActivity(Fragment fragment, int requestCode, LogDataWrapper logDataWrapper) {
        call("4", fragment, requestCode, logDataWrapper);
    }

    public void goToAccountActivity(Activity activity) {
        call("5", activity);
    }

    /** Returns null, not a result, when the invocation fails. */
    public ModelResult logout() {
        return (ModelResult) call("6");
    }

    public void onApplogConfigUpdate() {
        call("7");
    }

    public void init(Context context) {
        call("8", context);
    }
}
