/*
 * Forwards user, social and navigation calls to the person module's enum singleton by reflection.
 * The constructor resolves the class, its constant and thirty-one methods once. Each public method
 * then fetches its Method by key and invokes it on impl with its own arguments. Methods with a
 * result cast or unbox what invoke returns, and fall back to 0L, false or null when invoke throws
 * IllegalAccessException or InvocationTargetException. The other methods pass results only through
 * the DataCallback they hand along.
 */
package com.wellavio.android.auto;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.bytedance.ies.uikit.base.BaseFragment;
import com.wellavio.android.common.ui.tab.TabItem;
import com.wellavio.android.moblog.LogDataWrapper;
import com.wellavio.android.model.LiteUser;
import com.wellavio.android.model.share.UserReportRequest;
import com.wellavio.android.model.thrift.pack_user.User;
import com.wellavio.android.tcache.callback.DataCallback;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Enum singleton that calls com.wellavio.android.module.person.PersonService through reflection.
 * The service's constant is INSTANCHE, and so is this one. Its methods are keyed in methodMap by
 * the strings "0" to "30".
 */
public enum PersonService_Proxy {
    INSTANCHE;
    Class<?> cls = null;
    Map<String, Method> methodMap = new HashMap<>();
    Object impl = null;

    /**
     * Runs once, when INSTANCHE is first touched, so every lookup and its cost come before the
     * first forwarded call.
     */
    PersonService_Proxy() {
        try {
            // Class.forName also runs the service class's static initialization, so its constant
            // exists before get reads it.
            cls = Class.forName("com.wellavio.android.module.person.PersonService");
            Field instanceField = cls.getDeclaredField("INSTANCHE");
            // The constant is static, so get ignores its argument and impl becomes the service's
            // single instance.
            impl = instanceField.get(cls);
            // The lookups run in key order, and the first one that throws ends the block. For
            // example, if "follow" is absent, keys "0" to "9" stay mapped and "10" to "30" do not.
            methodMap.put("0", cls.getMethod("getMyUserId"));
            methodMap.put("1", cls.getMethod("isLogin"));
            methodMap.put("2", cls.getMethod("mySelf"));
            methodMap.put("3", cls.getMethod("mySelfLite"));
            methodMap.put("4", cls.getMethod("updateMySelf"));
            methodMap.put("5", cls.getMethod("getUserFragment"));
            // getMethod matches exact parameter types, so the service's isArticleFragment must
            // declare BaseFragment itself, not a subclass or a supertype.
            methodMap.put("6", cls.getMethod("isArticleFragment", BaseFragment.class));
            methodMap.put("7", cls.getMethod("getUserInfo", long.class, DataCallback.class));
            methodMap.put("8", cls.getMethod("canSaveUserInfo", DataCallback.class));
            methodMap.put("9", cls.getMethod("saveUserInfo", DataCallback.class, Map.class));
            methodMap.put("10", cls.getMethod("follow", long.class, DataCallback.class));
            methodMap.put("11", cls.getMethod("cancelFollow", long.class, DataCallback.class));
            methodMap.put("12", cls.getMethod("subscribeTopic", long.class, DataCallback.class));
            methodMap.put("13", cls.getMethod("unSubscribeTopic", long.class, DataCallback.class));
            methodMap.put("14", cls.getMethod("addFavorite", String.class, String.class, String.class, DataCallback.class));
            methodMap.put("15", cls.getMethod("removeFavorite", String.class, String.class, String.class, DataCallback.class));
            methodMap.put("16", cls.getMethod("addFavoritePoi", String.class, String.class, String.class, DataCallback.class));
            methodMap.put("17", cls.getMethod("removeFavoritePoi", String.class, String.class, String.class, DataCallback.class));
            // like and unLike share one six-parameter list (long, boolean, long, String, long,
            // DataCallback), so a change to either signature in the service needs the matching
            // change here.
            methodMap.put("18", cls.getMethod("like", long.class, boolean.class, long.class, String.class, long.class, DataCallback.class));
            methodMap.put("19", cls.getMethod("unLike", long.class, boolean.class, long.class, String.class, long.class, DataCallback.class));
            methodMap.put("20", cls.getMethod("delete", long.class, DataCallback.class));
            methodMap.put("21", cls.getMethod("report", long.class, UserReportRequest.ReportType.class, UserReportRequest.ReportSource.class, DataCallback.class));
            methodMap.put("22", cls.getMethod("reportAction", long.class, long.class, int.class, DataCallback.class));
            methodMap.put("23", cls.getMethod("openProfile", LogDataWrapper.class, Context.class, String.class, int.class));
            methodMap.put("24", cls.getMethod("openProfileWithFollow", LogDataWrapper.class, Context.class, String.class, int.class, boolean.class));
            methodMap.put("25", cls.getMethod("openFans", Context.class, long.class));
            methodMap.put("26", cls.getMethod("openFollowing", Context.class, long.class));
            methodMap.put("27", cls.getMethod("openTopicList", Context.class, long.class));
            // Both openFavoriteList overloads share a name. Key "28" takes separate sku and poi
            // counts, key "29" takes one tab index, and only their parameter lists tell them
            // apart.
            methodMap.put("28", cls.getMethod("openFavoriteList", Activity.class, long.class, int.class, int.class, LogDataWrapper.class));
            methodMap.put("29", cls.getMethod("openFavoriteList", Activity.class, long.class, int.class, LogDataWrapper.class));
            methodMap.put("30", cls.getMethod("init", Context.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getMyUserId() {
        // The Method is read from the map on every call; the map is filled once in the constructor
        // and only read afterwards.
        Method targetMethod = methodMap.get("0");
        try {
            // The service's long comes back boxed as a Long, and this cast unboxes it for the
            // return.
            return (Long) targetMethod.invoke(impl);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached only after one of the two caught exceptions has been printed.
        return 0L;
    }

    public boolean isLogin() {
        Method targetMethod = methodMap.get("1");
        try {
            // invoke returns a boxed Boolean, which is unboxed here. A failed invocation also
            // returns false, so callers cannot tell a failure from a false answer.
            return (Boolean) targetMethod.invoke(impl);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    public User mySelf() {
        Method targetMethod = methodMap.get("2");
        try {
            // invoke returns Object, which is cast to User; a failed call yields null.
            return (User) targetMethod.invoke(impl);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public LiteUser mySelfLite() {
        Method targetMethod = methodMap.get("3");
        try {
            // Follows the same pattern as mySelf but with LiteUser, and gives null after a
            // failure.
            return (LiteUser) targetMethod.invoke(impl);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateMySelf() {
        Method targetMethod = methodMap.get("4");
        try {
            // Any value invoke returns is dropped.
            targetMethod.invoke(impl);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public TabItem getUserFragment() {
        Method targetMethod = methodMap.get("5");
        try {
            // The service's TabItem is returned unchanged, or null after a failure.
            return (TabItem) targetMethod.invoke(impl);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isArticleFragment(BaseFragment fragment) {
        Method targetMethod = methodMap.get("6");
        try {
            // The fragment is the single argument, the boxed Boolean is unboxed, and a failure
            // yields false.
            return (Boolean) targetMethod.invoke(impl, fragment);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void getUserInfo(long userId, DataCallback<User> callback) {
        Method targetMethod = methodMap.get("7");
        try {
            // userId is boxed to Long for the varargs array and unboxed by invoke for the long
            // parameter. The user arrives only through callback, never as a return value.
            targetMethod.invoke(impl, userId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void canSaveUserInfo(DataCallback<String> callback) {
        Method targetMethod = methodMap.get("8");
        try {
            // The proxy itself never calls callback, so when invoke fails the callback hears
            // nothing from this side.
            targetMethod.invoke(impl, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void saveUserInfo(DataCallback<User> callback, Map<String, String> pairs) {
        Method targetMethod = methodMap.get("9");
        try {
            // callback comes first and the map of field pairs second, matching the parameter order
            // of key "9".
            targetMethod.invoke(impl, callback, pairs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void follow(long userId, DataCallback<Long> callback) {
        Method targetMethod = methodMap.get("10");
        try {
            // follow and cancelFollow take the same arguments and differ only by key, "10" versus
            // "11".
            targetMethod.invoke(impl, userId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void cancelFollow(long userId, DataCallback<Long> callback) {
        Method targetMethod = methodMap.get("11");
        try {
            targetMethod.invoke(impl, userId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void subscribeTopic(long topicId, DataCallback<Boolean> callback) {
        Method targetMethod = methodMap.get("12");
        try {
            // topicId fills the long parameter, and the Boolean result comes only through
            // callback.
            targetMethod.invoke(impl, topicId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void unSubscribeTopic(long topicId, DataCallback<Boolean> callback) {
        Method targetMethod = methodMap.get("13");
        try {
            // Mirrors subscribeTopic under key "13".
            targetMethod.invoke(impl, topicId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void addFavorite(String bizId, String userId, String itemId, DataCallback<Boolean> callback) {
        Method targetMethod = methodMap.get("14");
        try {
            // The three strings go in declared order, bizId, userId and itemId, followed by
            // callback. Swapping two of them still matches the signature, so nothing checks this
            // order.
            targetMethod.invoke(impl, bizId, userId, itemId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void removeFavorite(String bizId, String userId, String itemId, DataCallback<Boolean> callback) {
        Method targetMethod = methodMap.get("15");
        try {
            // Uses the same argument order as addFavorite and differs only by key "15".
            targetMethod.invoke(impl, bizId, userId, itemId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void addFavoritePoi(String bizId, String userId, String itemId, DataCallback<Boolean> callback) {
        Method targetMethod = methodMap.get("16");
        try {
            // The Poi variants use the same four-parameter list as addFavorite but have their own
            // keys, "16" and "17".
            targetMethod.invoke(impl, bizId, userId, itemId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void removeFavoritePoi(String bizId, String userId, String itemId, DataCallback<Boolean> callback) {
        Method targetMethod = methodMap.get("17");
        try {
            targetMethod.invoke(impl, bizId, userId, itemId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void like(long itemId, boolean inDetailPage, long userId, String source, long sourceId, DataCallback<Pair<Boolean, String>> callback) {
        Method targetMethod = methodMap.get("18");
        try {
            // Six arguments, in order. The long, boolean and long primitives are boxed for the
            // varargs array and unboxed again by invoke.
            targetMethod.invoke(impl, itemId, inDetailPage, userId, source, sourceId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void unLike(long itemId, boolean inDetailPage, long userId, String source, long sourceId, DataCallback<Pair<Boolean, String>> callback) {
        Method targetMethod = methodMap.get("19");
        try {
            // Uses the same argument list as like; only key "19" selects the other service method.
            targetMethod.invoke(impl, itemId, inDetailPage, userId, source, sourceId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void delete(long itemId, DataCallback<Boolean> callback) {
        Method targetMethod = methodMap.get("20");
        try {
            // The result of the deletion comes only through callback, and the proxy returns
            // nothing.
            targetMethod.invoke(impl, itemId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void report(long reportId, UserReportRequest.ReportType reportType, UserReportRequest.ReportSource reportSource, DataCallback<Boolean> callback) {
        Method targetMethod = methodMap.get("21");
        try {
            // The two enum values pass through unchanged, and reportId is boxed for invoke.
            targetMethod.invoke(impl, reportId, reportType, reportSource, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void reportAction(long itemId, long userId, int action, DataCallback<Boolean> callback) {
        Method targetMethod = methodMap.get("22");
        try {
            // action is an int and both ids are longs, and invoke unboxes each to the primitive
            // type that key "22" declares.
            targetMethod.invoke(impl, itemId, userId, action, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void openProfile(LogDataWrapper logData, Context context, String userId, int position) {
        Method targetMethod = methodMap.get("23");
        try {
            // position is an int passed after userId, which here is a String rather than the long
            // used by the other methods.
            targetMethod.invoke(impl, logData, context, userId, position);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void openProfileWithFollow(LogDataWrapper logData, Context context, String userId, int position, boolean autoFollow) {
        Method targetMethod = methodMap.get("24");
        try {
            // Takes the same arguments as openProfile plus autoFollow, under the separate key
            // "24".
            targetMethod.invoke(impl, logData, context, userId, position, autoFollow);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void openFans(Context context, long userId) {
        Method targetMethod = methodMap.get("25");
        try {
            // openFans, openFollowing and openTopicList share the parameter list (Context, long),
            // so they differ from one another only by key.
            targetMethod.invoke(impl, context, userId);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void openFollowing(Context context, long userId) {
        Method targetMethod = methodMap.get("26");
        try {
            targetMethod.invoke(impl, context, userId);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void openTopicList(Context context, long userId) {
        Method targetMethod = methodMap.get("27");
        try {
            targetMethod.invoke(impl, context, userId);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void openFavoriteList(Activity activity, long userId, int skuCount, int poiCount, LogDataWrapper logData) {
        Method targetMethod = methodMap.get("28");
        try {
            // The two int counts go before logData. Swapping skuCount and poiCount still matches
            // the signature, so nothing checks their order.
            targetMethod.invoke(impl, activity, userId, skuCount, poiCount, logData);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void openFavoriteList(Activity activity, long userId, int tabIndex, LogDataWrapper logData) {
        Method targetMethod = methodMap.get("29");
        try {
            // These four arguments select the overload of key "29", where tabIndex takes the place
            // of the two counts.
            targetMethod.invoke(impl, activity, userId, tabIndex, logData);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void init(Context context) {
        // "30" is the last key mapped, so it is lost whenever any earlier lookup fails.
        Method targetMethod = methodMap.get("30");
        try {
            // As in the other void methods, a failure is only printed and init returns normally,
            // so the caller is not told that the service call failed.
            targetMethod.invoke(impl, context);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
