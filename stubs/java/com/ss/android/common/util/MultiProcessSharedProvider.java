/* Stand-in for the internal common library (not served): only the members this app calls. */
package com.ss.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Shared settings (one preferences file here): b(ctx).a(key, def) reads, a(ctx) gives an editor. */
public final class MultiProcessSharedProvider {
    /**
     * Reads and edits share one private preferences file: b(context) wraps it for typed reads, and
     * a(context) opens an editor whose chained puts take effect only when b() applies them
     * asynchronously.
     */
    private static final String NAME = "multi_process_config";

    private MultiProcessSharedProvider() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static b_2 b(Context context) {
        return new b_2(prefs(context));
    }

    public static a_2 a(Context context) {
        return new a_2(prefs(context).edit());
    }

    /** Reader. */
    public static final class b_2 {
        private final SharedPreferences prefs;

        b_2(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String a(String key, String defaultValue) {
            return prefs.getString(key, defaultValue);
        }

        public int a(String key, int defaultValue) {
            return prefs.getInt(key, defaultValue);
        }
    }

    /** Editor: b() applies the edits. */
    public static final class a_2 {
        private final SharedPreferences.Editor editor;

        a_2(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public a_2 a(String key, Integer value) {
            editor.putInt(key, value);
            return this;
        }

        public a_2 a(String key, Long value) {
            editor.putLong(key, value);
            return this;
        }

        public a_2 a(String key, Float value) {
            editor.putFloat(key, value);
            return this;
        }

        public a_2 a(String key, Boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        public a_2 a(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public void b() {
            editor.apply();
        }
    }
}
