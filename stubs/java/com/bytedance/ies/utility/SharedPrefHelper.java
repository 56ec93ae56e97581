/* Stand-in for the internal utility library com.bytedance.ies.utility (not served): only the members this app calls.
 * A SharedPreferences file ("app_shared_pref" unless named), in the two styles the code uses:
 * a(ctx).a(key, default) / b(key, value) / a(key).a() (remove), and from(ctx[, name]).getX/putX/put. */
package com.bytedance.ies.utility;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefHelper {
    private static final String DEFAULT_NAME = "app_shared_pref";

    private final SharedPreferences prefs;

    private SharedPrefHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static SharedPrefHelper from(Context context, String name) {
        return new SharedPrefHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public static SharedPrefHelper from(Context context) {
        return from(context, DEFAULT_NAME);
    }

    public static SharedPrefHelper getInstance(Context context) {
        return from(context, DEFAULT_NAME);
    }

    public static SharedPrefHelper a(Context context) {
        return from(context, DEFAULT_NAME);
    }

    // ---- short style ----

    public boolean a(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int a(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long a(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public String a(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public SharedPrefHelper b(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
        return this;
    }

    public SharedPrefHelper b(String key, int value) {
        prefs.edit().putInt(key, value).apply();
        return this;
    }

    public SharedPrefHelper b(String key, long value) {
        prefs.edit().putLong(key, value).apply();
        return this;
    }

    public SharedPrefHelper b(String key, String value) {
        prefs.edit().putString(key, value).apply();
        return this;
    }

    /** Starts removing key; a() on the result applies it. */
    public Removal a(String key) {
        return new Removal(prefs.edit().remove(key));
    }

    public static final class Removal {
        private final SharedPreferences.Editor editor;

        Removal(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public void a() {
            editor.apply();
        }
    }

    // ---- named style ----

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public SharedPrefHelper putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
        return this;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public SharedPrefHelper putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
        return this;
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public SharedPrefHelper putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
        return this;
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public SharedPrefHelper putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
        return this;
    }

    /** Stores a Boolean, Integer, Long, Float or String; other values as their text. */
    public SharedPrefHelper put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
        return this;
    }
}
