package com.wellavio.android.common;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Questions about the app's screens as a whole.
 */
public final class MainAppHelper {
    private MainAppHelper() {
    }

    private static WeakReference<Activity> mainActivityRef;

    /** Remembers the main screen (weakly) for the calls below. */
    public static void onMainActivityCreate(Activity mainActivity) {
        mainActivityRef = new WeakReference<>(mainActivity);
    }

    /** Back on the main screen leaves the app: the main screen closes. */
    public static void onBackPressed() {
        Activity mainActivity = mainActivityRef == null ? null : mainActivityRef.get();
        if (mainActivity != null && !mainActivity.isFinishing()) {
            mainActivity.finish();
        }
    }

    public static void onDestroy() {
        mainActivityRef = null;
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
