/*
 * Gives process-wide access to SharedPreferences files through the context from AppContext, and
 * stores lists as Gson JSON strings. The lazily created singleton holds no state of its own, and
 * each call looks up the named preferences file again.
 */
package com.wellavio.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.common.utility.Logger;
import com.google.gson.Gson;
import com.wellavio.android.common.AppContext;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PreferenceCache {

    private static PreferenceCache instance;

    /**
     * Being synchronized means only one instance is created even when several threads call at
     * once.
     */
    public static synchronized PreferenceCache getInstance() {
        if (instance == null) {
            instance = new PreferenceCache();
        }
        return instance;
    }

    private PreferenceCache() {
    }

    public SharedPreferences getPrefs(String prefsName) {
        // A null or empty file name falls back to "main_app".
        if (TextUtils.isEmpty(prefsName)) {
            prefsName = "main_app";
        }
        return AppContext.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEditor(String prefsName) {
        return getPrefs(prefsName).edit();
    }

    public long getLong2(String prefsName, String key, long defaultValue) {
        return getPrefs(prefsName).getLong(buildKey(prefsName, key), defaultValue);
    }

    /**
     * Returns key unchanged in every case, so getLong2 reads the plain key; putList and getList do
     * not call it.
     */
    public static String buildKey(String prefsName, String key) {
        if (TextUtils.isEmpty(key) || key.contains("@")) {
            return key;
        }
        return key;
    }

    public <T> void putList(String prefsName, String key, List<T> list) {
        // A null list is stored as "[]", so getList later returns an empty list for it.
        String jsString = list == null ? "[]" : new Gson().toJson(list);
        SharedPreferences.Editor editor = getEditor(prefsName);
        editor.putString(key, jsString);
        editor.apply();
    }

    /**
     * type must describe the whole list, such as a Gson TypeToken for List<T>. A missing key or
     * unparsable JSON gives a new empty list.
     */
    public <T> List<T> getList(String prefsName, String key, Type type) {
        List<T> emptyDataList = new ArrayList<>();
        String jsString = getPrefs(prefsName).getString(key, null);
        if (jsString == null) {
            return emptyDataList;
        }
        Gson gson = new Gson();
        try {
            return gson.fromJson(jsString, type);
        } catch (Exception e) {
            Logger.d("SharedPrefHelper", Log.getStackTraceString(e));
            return emptyDataList;
        }
    }
}
