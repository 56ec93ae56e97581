package com.wellavio.android.life.core.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Thread checks for the cache layer: isEnabled() tells whether the caller is on the main thread
 * (where network work must be moved to a worker thread); runOnUiThread posts to the main thread,
 * or runs at once when already there.
 */
public class DebugFlags {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean isEnabled() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnUiThread(Runnable runnable) {
        if (isEnabled()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
