/*
 * Gives callers typed access to seven methods of a share delegate class that is loaded by name, so
 * they need no compile-time link to it. The enum constructor runs once. It fetches the class's
 * static INSTANCE and caches each Method under a string key from "0" to "6". Every public wrapper
 * boxes its primitives, invokes its cached method on that instance, and catches
 * IllegalAccessException and InvocationTargetException by printing the trace. Errors thrown inside
 * the target therefore never reach the caller.
 */
package com.wellavio.android.auto;

import android.content.Context;
import android.content.Intent;

import com.wellavio.android.auto.publish.PublishCallback;
import com.wellavio.android.moblog.LogDataWrapper;
import com.wellavio.android.model.ClientItem;
import com.wellavio.android.model.PublishResult;
import com.wellavio.android.model.ShareModel;
import com.wellavio.android.model.Topic;
import com.wellavio.android.model.share.UserReportRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public enum ShareServiceDelegate_Proxy {
    INSTANCE;
    Object impl = null;
    Class<?> cls = null;
    Map<String, Method> methodMap = new HashMap();

    private ShareServiceDelegate_Proxy() {
        // All seven lookups share one try block. If one getMethod throws, the entries after it are
        // never registered, while the earlier keys stay usable.
        try {
            this.cls = Class.forName("com.wellavio.android.module.share.base.ShareServiceDelegate");
            this.impl = this.cls.getDeclaredField("INSTANCE").get(this.cls);
            // Parameter types must match the target's declared signature exactly: Boolean.TYPE and
            // Integer.TYPE name primitive boolean and int, whereas Long.class in the sharePublish
            // lookup names the boxed Long.
            Method method = this.cls.getMethod("shareItem",
                    new Class[]{Context.class, ClientItem.class, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, UserReportRequest.ReportSource.class,
                            LogDataWrapper.class, String.class});
            this.methodMap.put("0", method);
            method = this.cls.getMethod("shareTopic", new Class[]{Context.class, Topic.class, ShareModel.class, LogDataWrapper.class, String.class});
            this.methodMap.put("1", method);
            method = this.cls.getMethod("isEntranceEnable", new Class[0]);
            this.methodMap.put("2", method);
            method = this.cls.getMethod("sharePublish", new Class[]{Context.class, PublishResult.class, Topic.class, Integer.TYPE, Long.class, LogDataWrapper.class, PublishCallback.class});
            this.methodMap.put("3", method);
            method = this.cls.getMethod("nouse", new Class[]{UserReportRequest.class});
            this.methodMap.put("4", method);
            method = this.cls.getMethod("sendShareResult", new Class[]{Boolean.TYPE});
            this.methodMap.put("5", method);
            method = this.cls.getMethod("sendQQShareResult", new Class[]{Integer.TYPE, Integer.TYPE, Intent.class});
            this.methodMap.put("6", method);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three flags are boxed for invoke, which unboxes them again because the target declares
     * primitive boolean parameters.
     */
    public void shareItem(Context context, ClientItem item, boolean need_share_topic, boolean need_share_friend,
                          boolean need_share_qzone, UserReportRequest.ReportSource reportSource,
                          LogDataWrapper logDataWrapper, String needReportList) {
        try{
            this.methodMap.get("0").invoke(this.impl, new Object[]{context, item, Boolean.valueOf(need_share_topic),
                    Boolean.valueOf(need_share_friend), Boolean.valueOf(need_share_qzone), reportSource, logDataWrapper, needReportList});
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

    public void shareTopic(Context context, Topic topic, ShareModel shareModel, LogDataWrapper logDataWrapper, String from_page) {
        try {
            this.methodMap.get("1").invoke(this.impl, new Object[]{context, topic, shareModel, logDataWrapper, from_page});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not false, when the reflective call fails, so a caller that unboxes the result
     * must check for null first.
     */
    public Boolean isEntranceEnable() {
        try {
            Object result = this.methodMap.get("2").invoke(this.impl, new Object[0]);
            return (Boolean) result;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * type autoboxes to Integer and is unboxed by invoke for the int parameter. cattegoryId is
     * passed through as a Long object and may be null.
     */
    public void sharePublish(Context context, PublishResult publishResult, Topic topic,
                             int type, Long cattegoryId, LogDataWrapper logDataWrapper, PublishCallback callback) {
        try {
            this.methodMap.get("3").invoke(this.impl, new Object[]{context, publishResult, topic,
                    type, cattegoryId, logDataWrapper, callback});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void nouse(UserReportRequest request) {
        try {
            this.methodMap.get("4").invoke(this.impl, new Object[]{request});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void sendShareResult(boolean success) {
        try {
            this.methodMap.get("5").invoke(this.impl, new Object[]{Boolean.valueOf(success)});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both codes are boxed to Integer and unboxed by invoke into the target's int parameters; data
     * is passed as is.
     */
    public void sendQQShareResult(int requestCode, int resultCode, Intent data) {
        try {
            this.methodMap.get("6").invoke(this.impl, new Object[]{Integer.valueOf(requestCode), Integer.valueOf(resultCode), data});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
