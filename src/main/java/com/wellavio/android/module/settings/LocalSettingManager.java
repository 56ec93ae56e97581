/*
 * Keeps the app's settings in memory as two JSON objects and persists them to SharedPreferences.
 * The full cache lives in "app_setting", and the subset for registered necessary keys lives in
 * "necessary_app_setting". Reads for necessary keys go to the subset, and writes to them are
 * mirrored there. Keys registered as local survive clearAntiLocalSettings. The call order matters:
 * register the keys, then load both objects, then read, write and save. Before loadLocalSettings
 * runs, mCacheJson is null, so setValue ignores writes. A changing write sets mNeedSave, and save
 * clears it.
 */
package com.wellavio.android.module.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

// 本地应用级默认设置管理
public enum LocalSettingManager {
    INSTANCE;
    /**
     * Both preference files keep their whole JSON object as one string under this single key.
     */
    private static final String KEY_SETTING = "settings";
    private static final String TAG = "LocalSettingManager";
    private static final String SP_APP_SETTING = "app_setting";
    private static final String SP_NECESSARY_APP_SETTING = "necessary_app_setting";
    /**
     * Keys registered through addNecessarySettingKey; getValue answers these only from
     * mNecessarySettings, and setValue copies them there.
     */
    private final static HashSet<String> NECESSARY_SETTING_KEYS = new HashSet<>();
    /**
     * Keys registered through addLocalSettingKey; clearAntiLocalSettings keeps these and deletes
     * every other key.
     */
    private final static HashSet<String> LOCAL_SETTING_KEYS = new HashSet<>();

    /**
     * Guards the toString, put and opt calls on the JSON objects in the places that take it.
     */
    Object lock = new Object();
    // 读写全局变量
    private org.json.JSONObject mCacheJson;
    // necessary_app_setting
    private org.json.JSONObject mNecessarySettings;

    /**
     * Set by setValue only when a stored value really changes, and cleared at the end of save, so
     * save and saveAsync do nothing when nothing is new.
     */
    private AtomicBoolean mNeedSave = new AtomicBoolean(false);

    /**
     * fetch SP清单 必须字段
     */
    public void loadNecessarySettings(Context context) {
        SharedPreferences sp1 = context.getSharedPreferences(SP_NECESSARY_APP_SETTING, Context.MODE_PRIVATE);
        // A missing entry gives the empty string, which the JSONObject constructor rejects, so a
        // first run or corrupt data falls back to an empty object. Calling this again replaces the
        // in-memory object and drops unsaved changes.
        String necessarySetting = sp1.getString(KEY_SETTING, "");
        try {
            mNecessarySettings = new org.json.JSONObject(necessarySetting);
        } catch (org.json.JSONException e) {
            mNecessarySettings = new org.json.JSONObject();
        }
        b.a.a_2.a(TAG).c("loadNecessarySettings: cache = " + mNecessarySettings.toString());
    }

    /**
     * 加载本地缓存的设置
     */
    public void loadLocalSettings(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_APP_SETTING, Context.MODE_PRIVATE);
        String tssetting = sp.getString(KEY_SETTING, "");
        try {
            // Same empty-object fallback as loadNecessarySettings; until this runs, getValue
            // returns null for every non-necessary key.
            mCacheJson = new org.json.JSONObject(tssetting);
        } catch (org.json.JSONException e) {
            mCacheJson = new org.json.JSONObject();
        }
        String jsonCache;
        synchronized (lock) {
            jsonCache = mCacheJson.toString();
        }
        b.a.a_2.a(TAG).c("loadLocalSettings: CacheJson = " + jsonCache);
    }

    public void addNecessarySettingKey(String key) {
        NECESSARY_SETTING_KEYS.add(key);
    }

    public void addLocalSettingKey(String key) {
        LOCAL_SETTING_KEYS.add(key);
    }


    public void clearAntiLocalSettings() {
        synchronized (lock) {

            if (mCacheJson != null) {
                // Removes every cached key not registered as local, through the key iterator; e.g.
                // cache {a:1,b:2} with LOCAL_SETTING_KEYS {a} leaves {a:1}. mNeedSave is not set
                // here, so the removal reaches disk only with the next save that has changes.
                Iterator<String> keys = mCacheJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!LOCAL_SETTING_KEYS.contains(key)) {
                        keys.remove();
                    }
                }
                b.a.a_2.a(TAG).c("loadLocalSettings:clearAntiLocalSettings: CacheJson = " + mCacheJson.toString());
            }
        }


        // The necessary object is filtered against the same LOCAL_SETTING_KEYS set. It is
        // dereferenced directly, so loadNecessarySettings must have run first.
        Iterator<String> keys = mNecessarySettings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!LOCAL_SETTING_KEYS.contains(key)) {
                keys.remove();
            }
        }

    }

    public void saveAsync(final Context context) {
        // Returns before handing work off when no setValue call changed anything; save checks the
        // flag again when it runs.
        if (!mNeedSave.get()) {
            return;
        }
        new com.bytedance.common.utility.b.e(new Runnable() {
            @Override
            public void run() {
                save(context);
            }
        }, "LocalSettingManagerSaveThread", true).start();
    }

    public void save(Context context) {
        if (!mNeedSave.get()) {
            return;
        }
        if (mCacheJson != null) {
            String cache;
            // The string is built under the lock and written outside it. apply updates the
            // preferences in memory at once and writes them to disk in the background.
            synchronized (lock) {
                cache = mCacheJson.toString();
            }
            SharedPreferences.Editor editor = context.getSharedPreferences(SP_APP_SETTING, Context.MODE_PRIVATE).edit();
            editor.putString(KEY_SETTING, cache);
            editor.apply();
            b.a.a_2.a(TAG).c("save: cache = " + cache);
        }
        if (mNecessarySettings != null) {
            String necessaryCache;
            synchronized (lock) {
                necessaryCache = mNecessarySettings.toString();
            }
            SharedPreferences.Editor editor = context.getSharedPreferences(SP_NECESSARY_APP_SETTING, Context.MODE_PRIVATE).edit();
            editor.putString(KEY_SETTING, necessaryCache);
            editor.apply();
            b.a.a_2.a(TAG).c("save: necessary cache = " + necessaryCache);
        }
        // Cleared only after both objects were written, so a later changing setValue flags the
        // next save again.
        mNeedSave.set(false);
    }

    public <T> void setValue(String key, T value) {
        if (mCacheJson == null) return;
        if (value instanceof org.json.JSONObject) {
            // JSON objects are compared by their string form with whatever getValue returns, which
            // for necessary keys is the necessary copy. For example, storing {"x":1} over an
            // identical {"x":1} changes nothing and leaves mNeedSave alone.
            if (TextUtils.equals(value.toString(), (getValue(key) == null ? null : getValue(key).toString())) )return;
            try {
                synchronized (lock) {
                    mCacheJson.put(key, value);
                }
                // Necessary keys are written to both objects so the separate necessary file
                // matches the cache.
                if (NECESSARY_SETTING_KEYS.contains(key)) {
                    b.a.a_2.a(TAG).c("put key " + key + " value " + value);
                    synchronized (lock) {
                        mNecessarySettings.put(key, value);
                    }
                }
                mNeedSave.set(true);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        // Other values use equals, so the type matters: Integer 5 over a stored Integer 5 is
        // skipped, but Long 5 over Integer 5 is written and flags a save.
        if (!value.equals(getValue(key))) {
            try {
                synchronized (lock) {
                    // 使用缓存即可，后台异步写入文件
                    mCacheJson.put(key, value);
                }
                if (NECESSARY_SETTING_KEYS.contains(key)) {
                    b.a.a_2.a(TAG).c("put key " + key + " value " + value);
                    synchronized (lock) {
                        mNecessarySettings.put(key, value);
                    }
                }
                mNeedSave.set(true);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public <T> T getValue(String key) {
        if (NECESSARY_SETTING_KEYS.iterator().hasNext()) {
            b.a.a_2.a(TAG).b(NECESSARY_SETTING_KEYS.iterator().next());
        }
        // Necessary keys never fall back to the cache, and a key found nowhere gives null. The
        // cast is unchecked, so a wrong T fails only where the caller uses the result.
        if (NECESSARY_SETTING_KEYS.contains(key)) {
            b.a.a_2.a(TAG).c("get key " + key + " from necessary settings");
            return (T) mNecessarySettings.opt(key);
        } else if (mCacheJson != null) {
            synchronized (lock) {
                return (T) mCacheJson.opt(key);
            }
        }
        return null;
    }

}
