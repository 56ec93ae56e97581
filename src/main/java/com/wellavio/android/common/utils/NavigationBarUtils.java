package com.wellavio.android.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * Whether the device shows an on-screen navigation bar.
 */
public final class NavigationBarUtils {
    private NavigationBarUtils() {
    }

    /**
     * The system's config_showNavigationBar when it has one; otherwise a device without a menu key
     * and without a back key has the bar.
     */
    public static boolean hasNavigationBar(Context context) {
        if (context == null) {
            return false;
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }
}
