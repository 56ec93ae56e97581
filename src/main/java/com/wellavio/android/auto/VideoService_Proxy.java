/*
 * Forwards calls to a video module class that is loaded by name at runtime, with no compile-time
 * reference to it. The enum's single constant builds a table of reflected Method objects once,
 * keyed by index strings. Each public method looks up its index, invokes that method on the
 * module's singleton and casts any result. The class, the receiver and the method table set in the
 * constructor are the only shared state, and every wrapper depends on that table being filled.
 * Checked reflection failures are printed and swallowed, so void calls then do nothing and
 * value-returning calls give null.
 */
package com.wellavio.android.auto;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.wellavio.android.auto.video.PlayListener;
import com.wellavio.android.model.ItemVideo;
import com.wellavio.android.model.LifeVideo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * An enum with one constant gives a single instance that the JVM creates during class
 * initialization, once and without extra locking.
 */
public enum VideoService_Proxy {

  /**
   * Constructing this constant runs every reflective lookup, so the first access to INSTANCE pays
   * the cost of loading the module class.
   */
  INSTANCE;

  /**
   * Stays null when Class.forName throws, and in that case no methods are registered.
   */
  Class<?> cls = null;
  /**
   * Receiver of every invoke. It stays null if the field read throws, and invoking an instance
   * method on a null receiver throws NullPointerException.
   */
  Object impl = null;
  /**
   * Keys are positional, "0" through "34", one per wrapper below. Overloads with the same name get
   * separate keys because getMethod resolves by exact parameter types: playVideo at 2, 3 and 6;
   * clickCover at 1 and 20; unbindVideo at 15 and 25; hasBind at 26 and 28. Only the constructor
   * writes this map.
   */
  Map<String, Method> methodMap = new HashMap<String, Method>();

  // Looks up the video module's singleton and its methods by reflection, keyed by index.
  VideoService_Proxy() {
    // One try covers every lookup, so the first exception stops registration. Entries added before
    // it remain, all later keys stay absent, and their wrappers get null from the map.
    try {
      // Uses the caller's class loader and throws ClassNotFoundException when no class of that
      // name is present.
      cls = Class.forName("com.wellavio.android.module.VideoService");
      // Field.get ignores its object argument for a static field, which is what lets the Class
      // object be passed here.
      impl = cls.getDeclaredField("INSTANCE").get(cls);

      // getMethod sees only public methods, including inherited ones, and needs an exact parameter
      // match. Boolean.TYPE and Integer.TYPE denote primitive boolean and int, so the target must
      // declare primitives, not wrapper types.
      Method methodInitService = cls.getMethod("initService", Context.class);
      methodMap.put("0", methodInitService);
      Method methodClickCover = cls.getMethod("clickCover", LifeVideo.class);
      methodMap.put("1", methodClickCover);
      // This overload takes 15 parameters and the one at key 3 takes 12. The two also differ in
      // whether Context or the second boolean comes third, so the exact order of this type list is
      // what selects the right target.
      Method methodPlayVideo = cls.getMethod("playVideo", Boolean.TYPE, View.class, Context.class,
          Boolean.TYPE, View.class, LifeVideo.class, Integer.TYPE, Integer.TYPE, Integer.TYPE,
          PlayListener.class, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, Integer.TYPE, Boolean.TYPE);
      methodMap.put("2", methodPlayVideo);
      Method methodPlayVideo1 = cls.getMethod("playVideo", Boolean.TYPE, View.class, Boolean.TYPE,
          Context.class, View.class, LifeVideo.class, Integer.TYPE, Integer.TYPE, Integer.TYPE,
          PlayListener.class, Boolean.TYPE, Boolean.TYPE);
      methodMap.put("3", methodPlayVideo1);
      Method methodSetDy = cls.getMethod("setDy", Integer.TYPE);
      methodMap.put("4", methodSetDy);
      Method methodGetVideoId = cls.getMethod("getVideoId", String.class, LifeVideo.class);
      methodMap.put("5", methodGetVideoId);
      // The third playVideo overload takes a FrameLayout and an ItemVideo rather than a LifeVideo.
      Method methodPlayVideo2 = cls.getMethod("playVideo", Context.class, FrameLayout.class, Boolean.TYPE, View.class, ItemVideo.class, Boolean.TYPE, Boolean.TYPE, Integer.TYPE,
          Integer.TYPE, Integer.TYPE, PlayListener.class, Boolean.TYPE);
      methodMap.put("6", methodPlayVideo2);
      Method methodShowNoWifiNoticeDialog = cls.getMethod("showNoWifiNoticeDialog", Context.class, DialogInterface.OnClickListener.class, Boolean.TYPE, PlayListener.class);
      methodMap.put("7", methodShowNoWifiNoticeDialog);
      Method methodGetCurrentPosition = cls.getMethod("getCurrentPosition");
      methodMap.put("8", methodGetCurrentPosition);
      Method methodResumeVideo = cls.getMethod("resumeVideo");
      methodMap.put("9", methodResumeVideo);
      Method methodPauseVideo = cls.getMethod("pauseVideo");
      methodMap.put("10", methodPauseVideo);
      Method methodStartPreloadService = cls.getMethod("startPreloadService");
      methodMap.put("11", methodStartPreloadService);
      Method methodClearProgress = cls.getMethod("clearProgress");
      methodMap.put("12", methodClearProgress);
      Method methodPreloadVideo = cls.getMethod("preloadVideo", String.class, String.class, Integer.TYPE);
      methodMap.put("13", methodPreloadVideo);
      Method methodCleanEnv = cls.getMethod("cleanEnv", Activity.class);
      methodMap.put("14", methodCleanEnv);
      Method methodUnbindVideo = cls.getMethod("unbindVideo", Activity.class);
      methodMap.put("15", methodUnbindVideo);
      Method methodSyncPosition = cls.getMethod("syncPosition");
      methodMap.put("16", methodSyncPosition);
      // The third parameter is looked up as Object, so the target must declare exactly Object
      // there; a narrower type makes getMethod throw NoSuchMethodException.
      Method methodInitVideo = cls.getMethod("initVideo", Activity.class, FrameLayout.class, Object.class, Boolean.TYPE);
      methodMap.put("17", methodInitVideo);
      Method methodStopVideo = cls.getMethod("stopVideo", Activity.class);
      methodMap.put("18", methodStopVideo);
      Method methodReplayVideo = cls.getMethod("replayVideo");
      methodMap.put("19", methodReplayVideo);
      // This parameter list is identical to the one for autoPlay at key 22, so only the method
      // name tells the two apart.
      Method methodClickCover1 = cls.getMethod("clickCover", Activity.class, FrameLayout.class, Boolean.TYPE, View.class, Boolean.TYPE, Boolean.TYPE, ItemVideo.class, Integer.TYPE,
          Integer.TYPE, Integer.TYPE, PlayListener.class);
      methodMap.put("20", methodClickCover1);
      Method methodCleanVideo = cls.getMethod("cleanVideo", Context.class);
      methodMap.put("21", methodCleanVideo);
      Method methodAutoPlay = cls.getMethod("autoPlay", Activity.class, FrameLayout.class, Boolean.TYPE, View.class, Boolean.TYPE, Boolean.TYPE, ItemVideo.class, Integer.TYPE, Integer.TYPE,
          Integer.TYPE, PlayListener.class);
      methodMap.put("22", methodAutoPlay);
      Method methodTryExitFullScreen = cls.getMethod("tryExitFullScreen");
      methodMap.put("23", methodTryExitFullScreen);
      Method methodIsFullScreen = cls.getMethod("isFullScreen");
      methodMap.put("24", methodIsFullScreen);
      // Shares its name with key 15 but takes Context. Activity extends Context, so a proxy call
      // with an Activity-typed argument resolves to the Activity wrapper at compile time.
      Method methodUnbindVideo1 = cls.getMethod("unbindVideo", Context.class);
      methodMap.put("25", methodUnbindVideo1);
      Method methodHasBind = cls.getMethod("hasBind", Object.class);
      methodMap.put("26", methodHasBind);
      Method methodSetActiveRegion = cls.getMethod("setActiveRegion", Rect.class);
      methodMap.put("27", methodSetActiveRegion);
      // The no-argument hasBind, separate from the Object overload at key 26.
      Method methodHasBind1 = cls.getMethod("hasBind");
      methodMap.put("28", methodHasBind1);
      Method methodEnvSetup = cls.getMethod("envSetup", Context.class);
      methodMap.put("29", methodEnvSetup);
      Method methodAdjustVideoSize = cls.getMethod("adjustVideoSize", Float.TYPE, Float.TYPE, Float.TYPE);
      methodMap.put("30", methodAdjustVideoSize);
      Method methodGetControllerState = cls.getMethod("getControllerState");
      methodMap.put("31", methodGetControllerState);
      Method methodHideVideoView = cls.getMethod("hideVideoView", Boolean.TYPE, Boolean.TYPE);
      methodMap.put("32", methodHideVideoView);
      Method methodGetCurFrame = cls.getMethod("getCurFrame");
      methodMap.put("33", methodGetCurFrame);
      Method methodClearPlayState = cls.getMethod("clearPlayState");
      methodMap.put("34", methodClearPlayState);
    } catch (Exception e) {
      // The exception is printed and construction still completes. A missing entry only shows up
      // later, when a wrapper reads null from the map or the receiver.
      e.printStackTrace();
    }
  }


  public void initService(Context context) {
    try {
      // If key "0" was never registered, get returns null and this call throws
      // NullPointerException, which neither catch clause handles.
      methodMap.get("0").invoke(impl, context);
    } catch (IllegalAccessException e) {
      // InvocationTargetException wraps whatever the target threw. Printing it without rethrowing
      // makes the caller see a normal return.
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }
  

  public void clickCover(LifeVideo video) {
    try {
      methodMap.get("1").invoke(impl, video);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }
  

  public void playVideo(boolean firstFlag, View view, Context context, boolean secondFlag, View secondView, LifeVideo video, int firstValue, int secondValue,
      int thirdValue, PlayListener listener, boolean thirdFlag, boolean fourthFlag, boolean fifthFlag, int fourthValue, boolean sixthFlag) {
    try {
      // Primitive arguments are autoboxed into invoke's Object varargs and unboxed again to match
      // the reflected primitive types. The order must mirror the type list registered at key 2.
      methodMap.get("2").invoke(impl, firstFlag, view, context, secondFlag, secondView, video, firstValue, secondValue, thirdValue, listener, thirdFlag, fourthFlag, fifthFlag, fourthValue, sixthFlag);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }
  

  public void playVideo(boolean firstFlag, View view, boolean secondFlag, Context context, View secondView, LifeVideo video, int firstValue, int secondValue,
      int thirdValue, PlayListener listener, boolean thirdFlag, boolean fourthFlag) {
    try {
      // The arguments follow key 3's order, with the second boolean before Context, which differs
      // from the 15-argument overload.
      methodMap.get("3").invoke(impl, firstFlag, view, secondFlag, context, secondView, video, firstValue, secondValue, thirdValue, listener, thirdFlag, fourthFlag);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }
  

  public void setDy(int dy) {
    try {
      // dy is boxed to Integer, and invoke unboxes it to match Integer.TYPE.
      methodMap.get("4").invoke(impl, dy);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }
  

  public String getVideoId(String text, LifeVideo video) {
    try {
      // A non-String result would throw ClassCastException here, and that exception is not caught.
      // When a checked reflection exception is caught, control falls through to return null.
      return (String) methodMap.get("5").invoke(impl, text, video);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    // A null result can mean the target returned null or the call failed, and the caller cannot
    // tell which.
    return null;
  }


  public void playVideo(Context context, FrameLayout container, boolean firstFlag, View view, ItemVideo video, boolean secondFlag, boolean thirdFlag, int firstValue,
                        int secondValue, int thirdValue, PlayListener listener, boolean fourthFlag) {
    try {
      // The twelve arguments are passed in key 6's order, with the Context first and the listener
      // eleventh.
      methodMap.get("6").invoke(impl, context, container, firstFlag, view, video, secondFlag, thirdFlag, firstValue, secondValue, thirdValue, listener, fourthFlag);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public void showNoWifiNoticeDialog(Context context, DialogInterface.OnClickListener clickListener, boolean flag, PlayListener listener) {
    try {
      // The click listener and the PlayListener are handed straight to the target; this proxy
      // keeps no reference to either.
      methodMap.get("7").invoke(impl, context, clickListener, flag, listener);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public Integer getCurrentPosition() {
    try {
      // invoke boxes the target's int result into Integer, which this cast accepts. The return
      // type is Integer so that a failure can come back as null, and a caller assigning the result
      // to int then throws NullPointerException on unboxing.
      return (Integer) methodMap.get("8").invoke(impl);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return null;
  }

  public void resumeVideo() {
    try {
      // The call takes no arguments, so only the receiver is passed to invoke.
      methodMap.get("9").invoke(impl);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public void pauseVideo() {
    try {
      // Like the other no-argument wrappers, this does nothing beyond printing when the lookup or
      // the invocation throws a checked reflection exception.
      methodMap.get("10").invoke(impl);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public void startPreloadService() {
    try {
      // The target is invoked once per call; this proxy keeps no record of whether it has already
      // run.
      methodMap.get("11").invoke(impl);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public void clearProgress() {
    try {
      // Invokes key 12 with no arguments.
      methodMap.get("12").invoke(impl);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public void preloadVideo(String firstText, String secondText, int value) {
    try {
      // Passes the arguments in the (String, String, int) order registered at key 13, with the int
      // boxed and then unboxed.
      methodMap.get("13").invoke(impl, firstText, secondText, value);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public void cleanEnv(Activity activity) {
    try {
      // Passes the Activity to key 14 unchanged.
      methodMap.get("14").invoke(impl, activity);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public void unbindVideo(Activity activity) {
    try {
      // Java picks the most specific overload, so any argument statically typed as Activity lands
      // here and reaches key 15.
      methodMap.get("15").invoke(impl, activity);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public void syncPosition() {
    try {
      // Invokes key 16 on the module singleton with no arguments.
      methodMap.get("16").invoke(impl);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public void initVideo(Activity activity, FrameLayout container, Object object, boolean flag) {
    try {
      // The third argument can be any object, or null, because the reflected parameter type is
      // Object; flag is boxed and then unboxed to boolean.
      methodMap.get("17").invoke(impl, activity, container, object, flag);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public void stopVideo(Activity activity) {
    try {
      // Sends the Activity to the target's stopVideo at key 18.
      methodMap.get("18").invoke(impl, activity);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public void replayVideo() {
    try {
      // Invokes key 19 with no arguments.
      methodMap.get("19").invoke(impl);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public void clickCover(Activity activity, FrameLayout container, boolean firstFlag, View view, boolean secondFlag, boolean thirdFlag, ItemVideo video,
                         int firstValue, int secondValue, int thirdValue, PlayListener listener) {
    try {
      // These arguments match autoPlay's list below, so a change to one signature does not carry
      // over to the other.
      methodMap.get("20").invoke(impl, activity, container, firstFlag, view, secondFlag, thirdFlag, video, firstValue, secondValue, thirdValue, listener);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public void cleanVideo(Context context) {
    try {
      // Passes the Context to key 21.
      methodMap.get("21").invoke(impl, context);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public void autoPlay(Activity activity, FrameLayout container, boolean firstFlag, View view, boolean secondFlag, boolean thirdFlag, ItemVideo video, int firstValue,
                       int secondValue, int thirdValue, PlayListener listener) {
    try {
      // Passes the same argument order as clickCover, but through key 22.
      methodMap.get("22").invoke(impl, activity, container, firstFlag, view, secondFlag, thirdFlag, video, firstValue, secondValue, thirdValue, listener);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public void tryExitFullScreen() {
    try {
      // The target's result, if any, is discarded because this wrapper returns void.
      methodMap.get("23").invoke(impl);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public Boolean isFullScreen() {
    try {
      // A caller writing if (INSTANCE.isFullScreen()) throws NullPointerException when this
      // returns null after a failure.
      return (Boolean) methodMap.get("24").invoke(impl);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return null;
  }

  public void unbindVideo(Context context) {
    try {
      // Only reached when the argument's static type is Context rather than Activity.
      methodMap.get("25").invoke(impl, context);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public Boolean hasBind(Object object) {
    try {
      // Because object's static type is Object and not Object[], invoke wraps it as the single
      // argument, even when it is null.
      return (Boolean) methodMap.get("26").invoke(impl, object);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return null;
  }

  public void setActiveRegion(Rect region) {
    try {
      methodMap.get("27").invoke(impl, region);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public Boolean hasBind() {
    try {
      // The no-argument overload at key 28. Its Boolean result carries the same null-on-failure
      // rule as the other wrappers.
      return (Boolean) methodMap.get("28").invoke(impl);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return null;
  }

  public Boolean envSetup(Context context) {
    try {
      // The Boolean is cast from the target's result and is null if invocation throws a checked
      // reflection exception.
      return (Boolean) methodMap.get("29").invoke(impl, context);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return null;
  }

  public void adjustVideoSize(float firstValue, float secondValue, float thirdValue) {
    try {
      // Each float is boxed to Float and unboxed by invoke to match Float.TYPE.
      methodMap.get("30").invoke(impl, firstValue, secondValue, thirdValue);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public Integer getControllerState() {
    try {
      // A boxed int result is cast to Integer, and null means the call threw a checked reflection
      // exception or the target returned null.
      return (Integer) methodMap.get("31").invoke(impl);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return null;
  }

  public void hideVideoView(boolean firstFlag, boolean secondFlag) {
    try {
      // Both flags are passed in order to key 32.
      methodMap.get("32").invoke(impl, firstFlag, secondFlag);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

  public Bitmap getCurFrame() {
    try {
      // Returns whatever Bitmap the target produces, or null when a checked reflection exception
      // is caught.
      return (Bitmap) methodMap.get("33").invoke(impl);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    return null;
  }

  public void clearPlayState() {
    try {
      // Key 34 is the last index registered, so this wrapper finds its entry only if every earlier
      // lookup in the constructor succeeded.
      methodMap.get("34").invoke(impl);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }

}
