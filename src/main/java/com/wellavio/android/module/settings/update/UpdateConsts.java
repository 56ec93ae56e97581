package com.wellavio.android.module.settings.update;

import com.wellavio.android.auto.listener.OnVersionRefreshListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide update state: whether a newer version is known, whether version info has been
 * refreshed, and who wants to hear about it.
 */
public final class UpdateConsts {
    public static boolean mUpdateEnabled = true;
    public static final List<OnVersionRefreshListener> mOnVersionRefreshListenerList =
            new CopyOnWriteArrayList<>();
    private static volatile boolean versionRefreshed;
    private static volatile boolean hasUpdate;

    private UpdateConsts() {
    }

    public static void setVersionRefreshed(boolean refreshed) {
        versionRefreshed = refreshed;
    }

    public static boolean isVersionRefreshed() {
        return versionRefreshed;
    }

    public static Boolean getHasUpdate() {
        return hasUpdate;
    }

    public static void setHasUpdate(boolean value) {
        hasUpdate = value;
    }
}
