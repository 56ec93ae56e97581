package com.wellavio.android.common.ui;

import android.content.Context;
import android.content.res.Configuration;

/** Whether the app is shown in the system's dark (night) or light (day) mode. */
public final class StatusBarModeUtils {
    private StatusBarModeUtils() {
    }

    public static boolean isDarkMode(Context context) {
        if (context == null) {
            return false;
        }
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isLightMode(Context context) {
        return !isDarkMode(context);
    }
}
