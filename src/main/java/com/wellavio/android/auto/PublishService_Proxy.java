/*
 * Forwards publishing calls to a class that is looked up by name at run time, so no compile-time
 * reference to it exists here. The enum's single constructor resolves that class and reads its
 * static INSTANCE field into impl. It then stores twelve Method handles under the string keys "0"
 * to "11". Each public method fetches its handle by a fixed key and invokes it on impl with its
 * own arguments, so the key used in a wrapper must match the key under which that signature was
 * stored. Reflection failures are printed, not thrown, and the value-returning wrappers then
 * return null.
 */
package com.wellavio.android.auto;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.wellavio.android.auto.callback.ImageEditCallback;
import com.wellavio.android.common.ui.BaseActivity;
import com.wellavio.android.moblog.LogDataWrapper;
import com.wellavio.android.model.data.publish.PublishDraft;
import com.wellavio.android.model.event.PublishStatusEvent;
import com.ss.android.socialbase.mediamanager.MediaModel;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum PublishService_Proxy {
    INSTANCE;

    /**
     * Holds the class resolved in the constructor; stays null if Class.forName fails.
     */
    Class<?> cls = null;
    /**
     * Maps "0" to "11" to the reflected methods. A key whose lookup never ran is absent, so get
     * returns null for it and its wrapper throws a NullPointerException, which the catch clauses
     * do not cover.
     */
    Map<String, Method> methodMap = new HashMap<>();
    /**
     * Holds the value of the target's static INSTANCE field and is passed as the receiver of every
     * invoke.
     */
    Object impl = null;

    /**
     * Runs once, when INSTANCE is first initialized. All lookups run in order inside one try, so
     * the first failure skips every put after it.
     */
    PublishService_Proxy() {
        try {
            cls = Class.forName("com.wellavio.android.module.publish.service.PublishService");
            Field field = cls.getDeclaredField("INSTANCE");
            // The argument to get is ignored for a static field, so passing cls works the same as
            // passing null.
            impl = field.get(cls);
            // getMethod finds only public methods, and the parameter types must match exactly,
            // including int.class and long.class rather than their boxed forms.
            Method m = cls.getMethod("getPublishStatusView", BaseActivity.class, PublishDraft.class, int.class);
            methodMap.put("0", m);
            m = cls.getMethod("updatePublishStatusView", View.class, PublishStatusEvent.class);
            methodMap.put("1", m);
            m = cls.getMethod("openPublishDialog", BaseActivity.class, long.class, String.class, LogDataWrapper.class, boolean.class, boolean.class);
            methodMap.put("2", m);
            m = cls.getMethod("checkDraft", Context.class);
            methodMap.put("3", m);
            m = cls.getMethod("initPublishService", Context.class);
            methodMap.put("4", m);
            m = cls.getMethod("isPublishing");
            methodMap.put("5", m);
            m = cls.getMethod("jumpSelectImage", Activity.class, long.class, String.class, boolean.class);
            methodMap.put("6", m);
            m = cls.getMethod("jumpSelectVideo", Activity.class, long.class, String.class, boolean.class);
            methodMap.put("7", m);
            m = cls.getMethod("getDraftById", long.class);
            methodMap.put("8", m);
            m = cls.getMethod("removeDraft", PublishDraft.class);
            methodMap.put("9", m);
            m = cls.getMethod("cropImages", Activity.class, ImageEditCallback.class, List.class, int.class, int.class);
            methodMap.put("10", m);
            m = cls.getMethod("getImageEditCallbackCallback");
            methodMap.put("11", m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getPublishStatusView(BaseActivity activity, PublishDraft draft, int size) {
        try {
            // invoke boxes size as an Integer, and the target receives it unboxed. An exception
            // thrown inside the target arrives wrapped in InvocationTargetException.
            Object object = methodMap.get("0").invoke(impl, activity, draft, size);
            return (View) object;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached after either caught exception, so a null result means the call failed or the
        // target itself returned null.
        return null;
    }

    public void updatePublishStatusView(View v, PublishStatusEvent event) {
        try {
            // Void wrappers like this one return normally even when the target threw, because the
            // exception is only printed.
            methodMap.get("1").invoke(impl, v, event);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void openPublishDialog(BaseActivity activity, long categoryId, String source, LogDataWrapper wrapper, boolean dialogs, boolean b) {
        try {
            methodMap.get("2").invoke(impl, activity, categoryId, source, wrapper, dialogs, b);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void checkDraft(Context applicationContext) {
        try {
            methodMap.get("3").invoke(impl, applicationContext);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void initPublishService(Context applicationContext) {
        try {
            methodMap.get("4").invoke(impl, applicationContext);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the boxed result, or null on failure, so unboxing it straight into a boolean can
     * throw a NullPointerException.
     */
    public Boolean isPublishing() {
        try {
            Object o = methodMap.get("5").invoke(impl);
            return (Boolean) o;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void jumpSelectImage(Activity activity, long categoryId, String topicText, boolean isAutoTransaction) {
        try {
            methodMap.get("6").invoke(impl, activity, categoryId, topicText, isAutoTransaction);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void jumpSelectVideo(Activity activity, long categoryId, String topicText, boolean isAutoTransaction) {
        try {
            methodMap.get("7").invoke(impl, activity, categoryId, topicText, isAutoTransaction);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * The long draftId is boxed for invoke; the result is null when no draft comes back or the
     * call failed.
     */
    public PublishDraft getDraftById(long draftId){
        try {
            Object o = methodMap.get("8").invoke(impl, draftId);
            return (PublishDraft) o;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void removeDraft(PublishDraft draft){
        try {
            methodMap.get("9").invoke(impl, draft);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list passes through reflection as a plain List, which matches the List.class lookup
     * stored under key "10".
     */
    public void cropImages(Activity act, ImageEditCallback callback, List<MediaModel> mediaModels, int cropW, int cropH){
        try {
            methodMap.get("10").invoke(impl, act, callback, mediaModels,cropW,cropH);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public ImageEditCallback getImageEditCallbackCallback(){
        try {
            Object o = methodMap.get("11").invoke(impl);
            return (ImageEditCallback) o;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
}
