/*
 * Gives callers typed calls into a gallery service class reached only through reflection, with no
 * compile-time reference to it. The single INSTANCE loads that class by name, reads its static
 * INSTANCE field as the target object, and caches three Method handles under the keys "0", "1" and
 * "2". Each public method fetches its handle by key and invokes it on the target, passing its
 * arguments through unchanged. Exceptions from lookup or invocation are printed and not rethrown.
 */
package com.wellavio.android.auto;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.wellavio.android.model.FocusPoint;
import com.wellavio.android.model.IGalleryAnimListener;
import com.wellavio.android.model.Image;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public enum GalleryService_Proxy {

    INSTANCE;

    Class<?> cls = null;
    /**
     * The two crop overloads differ only in their first parameter type (Activity or Fragment), so
     * each gets its own key.
     */
    Map<String, Method> methodMap = new HashMap<>();
    Object impl = null;

    // Looks up the gallery module's singleton and its methods by reflection.
    GalleryService_Proxy() {
        try {
            cls = Class.forName("com.wellavio.android.gallery.GalleryService");
            Field field = cls.getDeclaredField("INSTANCE");
            // For a static field the argument to get is ignored, so passing the Class object still
            // reads the static INSTANCE value.
            impl = field.get(cls);

            // getMethod matches public methods by exact parameter types. The classes listed here,
            // including int.class and the nested Stub type, must equal the target's declared
            // signature.
            Method method1 = cls.getMethod("goToGalleryActivity",Activity.class,Bundle.class
                                                                     ,ArrayList.class,ArrayList.class
                                                                     ,ArrayList.class,int.class
                                                                      ,IGalleryAnimListener.Stub.class);
            methodMap.put("0",method1);

            Method method2 = cls.getMethod("goToCropImageActivityForResult",Activity.class,int.class,int.class,int.class,
                    String.class,String.class,String.class,boolean.class);
            methodMap.put("1",method2);

            Method method3 = cls.getMethod("goToCropImageActivityForResult",Fragment.class,int.class,int.class,int.class,
                    String.class,String.class,String.class,boolean.class);
            methodMap.put("2",method3);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches through handle "0". invoke autoboxes pickImageCountLimit and unboxes it for the
     * target's int parameter.
     */
    public void goToGalleryActivity(Activity context, Bundle bundle
            , ArrayList<Image> absolutelysortPickedImages
            , ArrayList<Image> selectedImages
            , ArrayList<FocusPoint> focusPoints
            , int pickImageCountLimit, IGalleryAnimListener.Stub ppImagePickListener) {

        try {
            Method method = methodMap.get("0");
            method.invoke(impl,context,bundle,absolutelysortPickedImages,selectedImages,focusPoints,pickImageCountLimit,
                    ppImagePickListener);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * Activity overload, dispatched through handle "1" with the arguments in the same order as the
     * target signature.
     */
    public void goToCropImageActivityForResult(Activity activity, int action, int x, int y, String image
            , String resultImagePath, String ratio, boolean preserve_origin) {

        try {
            Method method = methodMap.get("1");
            method.invoke(impl,activity,action,x,y,image,resultImagePath,ratio,preserve_origin);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fragment overload, dispatched through handle "2". The argument order is the same as in the
     * Activity version.
     */
    public void goToCropImageActivityForResult(Fragment activity, int action, int x, int y, String image
            , String resultImagePath, String ratio, boolean preserve_origin) {

        try {
            Method method = methodMap.get("2");
            method.invoke(impl,activity,action,x,y,image,resultImagePath,ratio,preserve_origin);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

}
