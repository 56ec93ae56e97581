package com.wellavio.android.common.utils;

import android.content.Context;
import android.content.res.Configuration;

/** Screen facts read from the configuration. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** True on large and extra-large screens (tablets); false for a null context. */
    public static boolean isTablet(Context context) {
        if (context == null) {
            return false;
        }
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
