package com.wellavio.android.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Holds the application context for code that has none at hand. The Application calls
 * {@link #init(Application)} once in onCreate; from then on it also tracks the resumed activity and
 * whether any activity of the app is started (foreground).
 */
public final class AppContext {

    private static volatile AppContext instance;

    private final Application application;
    private final AppInfo appInfo;
    private boolean debug;
    private boolean showServerMessage = true;
    private int startedActivities;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private AppContext(Application application) {
        this.application = application;
        this.appInfo = new AppInfo(application);
        ApplicationInfo info = application.getApplicationInfo();
        this.debug = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        application.registerActivityLifecycleCallbacks(new LifecycleTracker());
    }

    /** Sets the holder up; later calls with the same application are ignored. */
    public static synchronized AppContext init(Application application) {
        if (instance == null || instance.application != application) {
            instance = new AppContext(application);
        }
        return instance;
    }

    /**
     * The holder. If the Application has not called init yet, the running process's application is
     * taken (ActivityThread.currentApplication()).
     */
    public static AppContext getInstance() {
        AppContext current = instance;
        if (current == null) {
            Application application = currentApplication();
            if (application == null) {
                throw new IllegalStateException("AppContext.init(Application) has not been called");
            }
            current = init(application);
        }
        return current;
    }

    private static Application currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Application) app;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static Context getContext() {
        return getInstance().application;
    }

    public static Context getApplicationContext() {
        return getInstance().application;
    }

    public static Context getGlobalContext() {
        return getInstance().application;
    }

    public static Application getApplication() {
        return getInstance().application;
    }

    /** The application as a Context that also serves the network library's app-info interface. */
    public static AppInfo getAppContext() {
        return getInstance().appInfo;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isDebugMode() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** True while at least one activity of the app is started. */
    public boolean isForeground() {
        return startedActivities > 0;
    }

    /** Toasts are shown only while the app is in the foreground. */
    public boolean canShowToast() {
        return isForeground();
    }

    /** Whether messages sent by the server may be shown to the user as they are. */
    public boolean canShowServerMessage() {
        return showServerMessage;
    }

    public void setShowServerMessage(boolean showServerMessage) {
        this.showServerMessage = showServerMessage;
    }

    /** The last resumed activity that is not yet destroyed, or null. */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /** The application context, as the network library expects it. */
    public static final class AppInfo extends ContextWrapper
            implements com.ss.android.common.a_2, com.ss.android.common.AppInfo {
        private final Application application;

        AppInfo(Application application) {
            super(application);
            this.application = application;
        }

        @Override
        public Application c() {
            return application;
        }

        @Override
        public Context f() {
            return application;
        }

        @Override
        public String getAppName() {
            return String.valueOf(application.getApplicationInfo().loadLabel(application.getPackageManager()));
        }

        @Override
        public int getVersionCode() {
            try {
                return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode;
            } catch (Exception e) {
                return 0;
            }
        }

        /** Settings.Secure.ANDROID_ID, or "" when there is none. */
        @Override
        public String getDeviceIdFallback() {
            String id = android.provider.Settings.Secure.getString(application.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        }
    }

    private final class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedActivities > 0) {
                startedActivities--;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }
    }
}
