/* Stand-in for the internal copy of Chromium's base ThreadUtils (not served): only the members this app calls. */
package com.bytedance.org.chromium.base;

import android.os.Handler;
import android.os.Looper;

/** Posts work to the main (UI) thread. */
public final class ThreadUtils {
    private static final Handler UI = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    public static void postOnUiThreadDelayed(Runnable task, long delayMillis) {
        UI.postDelayed(task, delayMillis);
    }
}
