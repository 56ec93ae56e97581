/*
 * Forwards detail-screen navigation calls to the GoDetailService class by reflection, so this file
 * never refers to that type at compile time. The enum constructor runs once: it loads the class,
 * reads its static INSTANCHE field as the receiver, looks up six public methods by exact parameter
 * lists and stores them under the keys "0" to "5". Each public method here then invokes the Method
 * under its key on that receiver, passing its arguments in the target's order. Any exception
 * during setup is caught and printed, which leaves every lookup from the failing step onward
 * unset.
 */
package com.wellavio.android.auto;

import android.app.Activity;

import com.wellavio.android.moblog.LogDataWrapper;
import com.wellavio.android.model.ClientItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public enum GoDetailService_Proxy {
    INSTANCHE;

    /**
     * Loaded target class, the Method table keyed by lookup order, and the receiver read from the
     * static field; the constructor fills all three and nothing changes them afterwards.
     */
    Class<?> cls = null;
    Map<String, Method> methodMap = new HashMap<>();
    Object impl = null ;

    GoDetailService_Proxy() {
        try {
            cls = Class.forName("com.wellavio.android.module.detail.service.GoDetailService");
            // For a static field, the object passed to Field.get is ignored, so passing cls here
            // just reads the static value.
            impl = cls.getDeclaredField("INSTANCHE").get(cls);
            // getMethod finds only public methods. long.class and boolean.class must match
            // primitive parameters exactly, and a boxed Long or Boolean parameter would not match.
            Method detailMethod = cls.getMethod("startDetail", LogDataWrapper.class, Activity.class, long.class, long.class, long.class, String.class, ClientItem.class, boolean.class, String.class, String.class);
            methodMap.put("0", detailMethod);
            // This overload differs from key "0" only by having one String fewer at the end, so
            // the two startDetail overloads here pick different Methods by parameter count alone.
            Method shortDetailMethod = cls.getMethod("startDetail", LogDataWrapper.class, Activity.class, long.class, long.class, long.class, String.class, ClientItem.class, boolean.class, String.class);
            methodMap.put("1", shortDetailMethod);
            Method topicCardMethod = cls.getMethod("startDetailFromTopicCard", LogDataWrapper.class, Activity.class, long.class, long.class, long.class, String.class, boolean.class, ClientItem.class);
            methodMap.put("2", topicCardMethod);
            Method actionSourceMethod = cls.getMethod("startDetailWithActionSource", LogDataWrapper.class, Activity.class, long.class, long.class, long.class, String.class, String.class, ClientItem.class);
            methodMap.put("3", actionSourceMethod);
            Method webDetailMethod = cls.getMethod("startWebDetail", Activity.class, String.class);
            methodMap.put("4", webDetailMethod);
            Method commentMethod = cls.getMethod("startDetailToComment", LogDataWrapper.class, Activity.class, long.class, long.class, long.class, boolean.class, String.class, ClientItem.class, String.class);
            methodMap.put("5", commentMethod);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startDetail(LogDataWrapper logData, Activity activity, long firstValue, long secondValue, long thirdValue, String text, ClientItem item, boolean flag, String firstExtra, String secondExtra) {
        try {
            // invoke boxes the longs and the boolean and unboxes them for the target. Anything the
            // target throws arrives wrapped in InvocationTargetException and is only printed, so
            // the caller gets no return value and no signal. An IllegalArgumentException from a
            // type mismatch is not caught here.
            methodMap.get("0").invoke(impl, logData, activity, firstValue, secondValue, thirdValue, text, item, flag, firstExtra, secondExtra);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void startDetail(LogDataWrapper logData, Activity activity, long firstValue, long secondValue, long thirdValue, String text, ClientItem item, boolean flag, String extra) {
        try {
            methodMap.get("1").invoke(impl, logData, activity, firstValue, secondValue, thirdValue, text, item, flag, extra);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void startDetailFromTopicCard(LogDataWrapper logData, Activity activity, long firstValue, long secondValue, long thirdValue, String text, boolean flag, ClientItem item) {
        try {
            // The boolean comes before the ClientItem here, matching the parameter list looked up
            // for key "2".
            methodMap.get("2").invoke(impl, logData, activity, firstValue, secondValue, thirdValue, text, flag, item);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void startDetailWithActionSource(LogDataWrapper logData, Activity activity, long firstValue, long secondValue, long thirdValue, String text, String actionSource, ClientItem item) {
        try {
            methodMap.get("3").invoke(impl, logData, activity, firstValue, secondValue, thirdValue, text, actionSource, item);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void startWebDetail(Activity activity, String url) {
        try {
            // This target takes only the Activity and a String, with no LogDataWrapper.
            methodMap.get("4").invoke(impl, activity, url);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void startDetailToComment(LogDataWrapper logData, Activity activity, long firstValue, long secondValue, long thirdValue, boolean flag, String text, ClientItem item, String extra) {
        try {
            // Here the boolean comes before the String, the reverse of startDetail, matching the
            // lookup for key "5".
            methodMap.get("5").invoke(impl, logData, activity, firstValue, secondValue, thirdValue, flag, text, item, extra);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
