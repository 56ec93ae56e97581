/* Stand-in for the internal debug-check library (not served): only the members this app calls. */
package com.bytedance.article.common.debug.check;

import android.util.Log;

/** Soft assertions: a failed check is logged, never thrown. */
public final class EnsureHelper {
    private static final String TAG = "EnsureHelper";

    private EnsureHelper() {
    }

    /** Logs message when condition holds (it was expected to be false); returns condition. */
    public static boolean ensureFalse(boolean condition, String message) {
        if (condition) {
            Log.w(TAG, message);
        }
        return condition;
    }
}
