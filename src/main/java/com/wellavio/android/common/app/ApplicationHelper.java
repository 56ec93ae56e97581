package com.wellavio.android.common.app;

import android.content.Context;

import com.ss.android.common.applog.AppLog;

/** Start-up work that waits for AppLog's config: done once per process. */
public final class ApplicationHelper {
    private static volatile ApplicationHelper instance;

    private final Context context;
    private boolean initialized;

    private ApplicationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ApplicationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ApplicationHelper.class) {
                if (instance == null) {
                    instance = new ApplicationHelper(context);
                }
            }
        }
        return instance;
    }

    /** Binds AppLog to the application; later calls do nothing. */
    public synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        AppLog.init(context);
    }
}
