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

    PersonService_Proxy() {
        try {
            cls = Class.forName("com.wellavio.android.module.person.PersonService");
            Field instanceField = cls.getDeclaredField("INSTANCHE");
            impl = instanceField.get(cls);
            methodMap.put("0", cls.getMethod("getMyUserId"));
            methodMap.put("1", cls.getMethod("isLogin"));
            methodMap.put("2", cls.getMethod("mySelf"));
            methodMap.put("3", cls.getMethod("mySelfLite"));
            methodMap.put("4", cls.getMethod("updateMySelf"));
            methodMap.put("5", cls.getMethod("getUserFragment"));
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
            methodMap.put("28", cls.getMethod("openFavoriteList", Activity.class, long.class, int.class, int.class, LogDataWrapper.class));
            methodMap.put("29", cls.getMethod("openFavoriteList", Activity.class, long.class, int.class, LogDataWrapper.class));
            methodMap.put("30", cls.getMethod("init", Context.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getMyUserId() {
        try {
            return (Long) methodMap.get("0").invoke(impl);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    public boolean isLogin() {
        try {
            return (Boolean) methodMap.get("1").invoke(impl);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    public User mySelf() {
        try {
            return (User) methodMap.get("2").invoke(impl);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public LiteUser mySelfLite() {
        try {
            return (LiteUser) methodMap.get("3").invoke(impl);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateMySelf() {
        try {
            methodMap.get("4").invoke(impl);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public TabItem getUserFragment() {
        try {
            return (TabItem) methodMap.get("5").invoke(impl);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isArticleFragment(BaseFragment fragment) {
        try {
            return (Boolean) methodMap.get("6").invoke(impl, fragment);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void getUserInfo(long userId, DataCallback<User> callback) {
        try {
            methodMap.get("7").invoke(impl, userId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void canSaveUserInfo(DataCallback<String> callback) {
        try {
            methodMap.get("8").invoke(impl, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void saveUserInfo(DataCallback<User> callback, Map<String, String> pairs) {
        try {
            methodMap.get("9").invoke(impl, callback, pairs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void follow(long userId, DataCallback<Long> callback) {
        try {
            methodMap.get("10").invoke(impl, userId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void cancelFollow(long userId, DataCallback<Long> callback) {
        try {
            methodMap.get("11").invoke(impl, userId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void subscribeTopic(long topicId, DataCallback<Boolean> callback) {
        try {
            methodMap.get("12").invoke(impl, topicId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void unSubscribeTopic(long topicId, DataCallback<Boolean> callback) {
        try {
            methodMap.get("13").invoke(impl, topicId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void addFavorite(String bizId, String userId, String itemId, DataCallback<Boolean> callback) {
        try {
            methodMap.get("14").invoke(impl, bizId, userId, itemId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void removeFavorite(String bizId, String userId, String itemId, DataCallback<Boolean> callback) {
        try {
            methodMap.get("15").invoke(impl, bizId, userId, itemId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void addFavoritePoi(String bizId, String userId, String itemId, DataCallback<Boolean> callback) {
        try {
            methodMap.get("16").invoke(impl, bizId, userId, itemId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void removeFavoritePoi(String bizId, String userId, String itemId, DataCallback<Boolean> callback) {
        try {
            methodMap.get("17").invoke(impl, bizId, userId, itemId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void like(long itemId, boolean inDetailPage, long userId, String source, long sourceId, DataCallback<Pair<Boolean, String>> callback) {
        try {
            methodMap.get("18").invoke(impl, itemId, inDetailPage, userId, source, sourceId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void unLike(long itemId, boolean inDetailPage, long userId, String source, long sourceId, DataCallback<Pair<Boolean, String>> callback) {
        try {
            methodMap.get("19").invoke(impl, itemId, inDetailPage, userId, source, sourceId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void delete(long itemId, DataCallback<Boolean> callback) {
        try {
            methodMap.get("20").invoke(impl, itemId, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void report(long reportId, UserReportRequest.ReportType reportType, UserReportRequest.ReportSource reportSource, DataCallback<Boolean> callback) {
        try {
            methodMap.get("21").invoke(impl, reportId, reportType, reportSource, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void reportAction(long itemId, long userId, int action, DataCallback<Boolean> callback) {
        try {
            methodMap.get("22").invoke(impl, itemId, userId, action, callback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void openProfile(LogDataWrapper logData, Context context, String userId, int position) {
        try {
            methodMap.get("23").invoke(impl, logData, context, userId, position);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void openProfileWithFollow(LogDataWrapper logData, Context context, String userId, int position, boolean autoFollow) {
        try {
            methodMap.get("24").invoke(impl, logData, context, userId, position, autoFollow);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void openFans(Context context, long userId) {
        try {
            methodMap.get("25").invoke(impl, context, userId);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void openFollowing(Context context, long userId) {
        try {
            methodMap.get("26").invoke(impl, context, userId);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void openTopicList(Context context, long userId) {
        try {
            methodMap.get("27").invoke(impl, context, userId);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void openFavoriteList(Activity activity, long userId, int skuCount, int poiCount, LogDataWrapper logData) {
        try {
            methodMap.get("28").invoke(impl, activity, userId, skuCount, poiCount, logData);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void openFavoriteList(Activity activity, long userId, int tabIndex, LogDataWrapper logData) {
        try {
            methodMap.get("29").invoke(impl, activity, userId, tabIndex, logData);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void init(Context context) {
        try {
            methodMap.get("30").invoke(impl, context);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
