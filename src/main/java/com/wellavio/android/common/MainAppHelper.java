package com.wellavio.android.common;

import android.app.Activity;
import android.content.Context;

/**
 * Questions about the app's screens as a whole.
 */
public final class MainAppHelper {
    private MainAppHelper() {
    }

    /** Whether a live (not finishing) screen of the given class is open in this process. */
    public static boolean isExsitMainActivity(Context context, Class<?> mainActivityClass) {
        if (mainActivityClass == null) {
            return false;
        }
        for (Activity a = ActivityStackHelper.getTopActivity(); a != null; a = ActivityStackHelper.getPreviousActivity(a)) {
            if (mainActivityClass.isInstance(a) && !a.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
