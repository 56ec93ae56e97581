/*
 * Exposes four media-chooser calls by reaching the chooser service class named in the constructor
 * through reflection. The enum's single constant runs the constructor once: it loads that class,
 * reads its INSTANCE field as the target object, and stores each looked-up Method in mMap under
 * the keys "0" to "3". Each public method fetches its entry by key and invokes it on that target,
 * passing its arguments through in the same order.
 */
package com.wellavio.android.auto;

import android.app.Activity;

import com.wellavio.android.auto.autochooser.ChooserCallback;
import com.wellavio.android.moblog.LogDataWrapper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public enum ChooserService_Proxy {
  INSTANCE;

  /**
   * Reflected class, which stays null until Class.forName succeeds.
   */
  Class<?> clazz = null;

  /**
   * The key each public method reads must match the key the constructor stored for the same target
   * method.
   */
  Map<String, Method> mMap = new HashMap();

  /**
   * Object that every reflective call is invoked on.
   */
  Object impl = null;

  ChooserService_Proxy() {
    // Any exception during lookup is printed and ends the constructor, so entries after the
    // failing step are not added.
    try {
      clazz = Class.forName("com.wellavio.android.module.chooser.ChooserService");
      Field instanceField = clazz.getDeclaredField("INSTANCE");
      impl =  instanceField.get(clazz);
      // Parameter types must match the target's public signature exactly; Integer.TYPE and
      // Boolean.TYPE name primitive int and boolean, because getMethod does not match boxed types
      // against primitives.
      Method selectImagesNoGifWithCamera = clazz.getMethod("selectImagesNoGifWithCamera", Activity.class, Integer.TYPE, String.class, ChooserCallback.class, String[].class, Boolean.TYPE);
      mMap.put("0", selectImagesNoGifWithCamera);
      Method select = clazz.getMethod("select", WeakReference.class, String.class, Integer.TYPE, Integer.TYPE, Boolean.TYPE, String[].class, Boolean.TYPE, LogDataWrapper.class, ChooserCallback.class, Boolean.TYPE, Boolean.TYPE);
      mMap.put("1", select);
      Method selectSingleForCrop = clazz.getMethod("selectSingleForCrop", Activity.class, Integer.TYPE, String.class, ChooserCallback.class, String[].class, Boolean.TYPE);
      mMap.put("2", selectSingleForCrop);
      Method selectVideo = clazz.getMethod("selectVideo", Activity.class, ChooserCallback.class);
      mMap.put("3", selectVideo);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void selectImagesNoGifWithCamera(Activity activity, int column, String logAction, ChooserCallback chooserCallback, String[] list, boolean isEditNotSupport) {
    try {
      // The int and boolean arguments are autoboxed for invoke, which unboxes them for the
      // primitive parameters. An exception thrown inside the target arrives wrapped in
      // InvocationTargetException and is printed, not rethrown.
      mMap.get("0").invoke(impl, activity, column, logAction, chooserCallback, list, isEditNotSupport);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public void select(WeakReference<Activity> activityWeakReference, String logAction, int count, int column, boolean includeGif, String[] list, boolean isEditNotSupport, LogDataWrapper logDataWrapper, ChooserCallback chooserCallback, boolean includeVideo, boolean hasCamera) {
    try {
      mMap.get("1").invoke(impl, activityWeakReference, logAction, count, column, includeGif, list, isEditNotSupport, logDataWrapper, chooserCallback, includeVideo, hasCamera);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public void selectSingleForCrop(Activity activity, int column, String logAction, ChooserCallback chooserCallback, String[] list, boolean isEditNotSupport) {
    try {
      mMap.get("2").invoke(impl, activity, column, logAction, chooserCallback, list, isEditNotSupport);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public void selectVideo(Activity activity, ChooserCallback chooserCallback) {
    try {
      mMap.get("3").invoke(impl, activity, chooserCallback);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }
}
