/* Stand-in for the internal monitor library (not served): only the members this app calls. */
package com.bytedance.article.common.a.h;

import android.util.Log;

/** Assertion helper: a(condition, message) logs the message when the condition fails. */
public final class b_2 {
    private b_2() {
    }

    public static void a(boolean condition, String message) {
        if (!condition) {
            Log.w("Ensure", String.valueOf(message));
        }
    }
}
