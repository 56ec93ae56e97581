/*
 * An enum with one constant that forwards topic navigation calls by reflection. The constructor
 * loads the service class by name, reads its static INSTANCE into impl, and stores three Methods
 * in methodMap under the keys "0", "1" and "2". Each public method looks up its key and invokes
 * that Method on impl. Exceptions during setup are printed, not thrown, so the constant is created
 * even when resolution fails.
 */
package com.wellavio.android.auto;

import android.app.Activity;

import com.wellavio.android.auto.route.TopicRouteBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public enum TopicService_Proxy {

    INSTANCE;

    /**
     * cls, methodMap and impl are filled once by the constructor and only read afterwards.
     */
    Class<?> cls = null;
    Map<String, Method> methodMap = new HashMap<>();
    Object impl = null;

    // Resolves the topic service singleton and its methods by reflection.
    TopicService_Proxy() {
        // The steps run in order, so a failure at one lookup leaves the later keys unregistered in
        // methodMap.
        try {
            cls = Class.forName("com.wellavio.android.module.topic.view.TopicDetail.TopicService");
            Field field = cls.getDeclaredField("INSTANCE");
            // The field is static, so the argument passed to get is ignored.
            impl = field.get(cls);
            // getMethod finds only public methods whose parameter types match exactly, including
            // primitive types such as Integer.TYPE.
            Method goToTopicDetailActivity = cls.getMethod("goToTopicDetailActivity", new Class[] {TopicRouteBuilder.class});
            methodMap.put("0", goToTopicDetailActivity);
            Method goToTopicGroupActivity = cls.getMethod("goToTopicGroupActivity", new Class[] {Activity.class, Integer.TYPE, String.class, String.class, Integer.TYPE, Boolean.TYPE, Long.TYPE, Boolean.TYPE});
            methodMap.put("1", goToTopicGroupActivity);
            Method goToTopicNewestActivity = cls.getMethod("goToTopicNewestActivity", new Class[] {Activity.class, String.class, String.class});
            methodMap.put("2", goToTopicNewestActivity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void goToTopicDetailActivity(TopicRouteBuilder routeBuilder)  {
        try {
            // An exception thrown by the target method arrives wrapped in
            // InvocationTargetException and is only printed, so the caller returns normally. If
            // key "0" was never registered, get returns null and the resulting
            // NullPointerException is not caught here.
            methodMap.get("0").invoke(impl, routeBuilder);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void goToTopicGroupActivity(Activity activity, int type, String title, String url, int count, boolean partallyDebug, long topic_id, boolean jumpFromMongolia)  {
        try {
            // The primitive arguments are autoboxed into the varargs array and unboxed by invoke.
            // Their order must match the parameter types resolved for key "1".
            methodMap.get("1").invoke(impl, activity, type, title, url, count, partallyDebug, topic_id, jumpFromMongolia);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void goToTopicNewestActivity(Activity activity, String title, String url)  {
        try {
            methodMap.get("2").invoke(impl, activity, title, url);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

}
