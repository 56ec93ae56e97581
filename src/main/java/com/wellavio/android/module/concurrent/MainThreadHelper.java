/*
 * Posts runnables to the main looper, either at once or after a delay, through one Handler that is
 * created on first use and shared by both methods.
 */
package com.wellavio.android.module.concurrent;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHelper {

    private static Handler mainHandler;

    public static void runOnMainThread(Runnable runnable) {

        // The lock ensures the handler is created only once even when several threads call at the
        // same time. The post itself happens outside the lock.
        synchronized (MainThreadHelper.class) {

            if (null == mainHandler) {

                // create a Handler associated with application main looper
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }

        mainHandler.post(runnable);
    }

    public static void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        synchronized (MainThreadHelper.class) {

            if (null == mainHandler) {

                // create a Handler associated with application main looper
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }

        // postDelayed measures the delay on the uptime clock and runs the runnable on the main
        // thread after at least delayMillis.
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
