/*
 * Forwards three calls to a singleton reached by reflection. The enum's single constant loads the
 * named class, reads its static INSTANCE field, and caches the startUpload, cancel and config
 * methods under the keys "0", "1" and "2". Each public method fetches its key from the map and
 * invokes the cached method on that instance. Reflection failures are printed and swallowed, so
 * callers get neither a result nor an error back.
 */
package com.wellavio.android.auto;

import com.wellavio.android.auto.upload.UploadCallback;
import com.wellavio.android.model.upload.UploadTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public enum UploadService_Proxy {
    INSTANCE;
    Class<?> cls = null;
    Map<String, Method> methodMap = new HashMap<>();
    Object impl = null;
    /**
     * Runs once, when INSTANCE is first initialised. An exception at any step is printed and ends
     * the block, leaving the later fields and map keys unset.
     */
    UploadService_Proxy() {
        try {
            cls = Class.forName("com.wellavio.android.module.upload.UploadService");
            // INSTANCE is read as a static field, so the argument passed to get is ignored.
            impl = cls.getDeclaredField("INSTANCE").get(cls);
            // startUpload
            Method startUploadMethod = cls.getMethod("startUpload", UploadTask.class, UploadCallback.class);
            methodMap.put("0", startUploadMethod);
            // cancel
            Method cancelMethod = cls.getMethod("cancel");
            methodMap.put("1", cancelMethod);
            // config
            Method configMethod = cls.getMethod("config", String.class, String.class, String.class, String.class);
            methodMap.put("2", configMethod);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // startUpload
    public void startUpload(UploadTask uploadTask, UploadCallback uploadCallback) {
        try {
            // Arguments are passed in the order of the reflected signature (UploadTask,
            // UploadCallback). An exception thrown by the target arrives wrapped in
            // InvocationTargetException and, like an access error, is only printed.
            methodMap.get("0").invoke(impl, uploadTask, uploadCallback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    // cancel
    public void cancel() {
        try {
            // No arguments, matching the zero-parameter cancel looked up under key "1".
            methodMap.get("1").invoke(impl);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    // config
    public void config(String first, String second, String third, String fourth) {
        try {
            // The four strings are forwarded positionally to the target's config(String, String,
            // String, String).
            methodMap.get("2").invoke(impl, first, second, third, fourth);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
