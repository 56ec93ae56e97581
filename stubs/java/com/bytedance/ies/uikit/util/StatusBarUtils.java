/* Stand-in for the internal UI kit library (not served): only the members this app calls. */
package com.bytedance.ies.uikit.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/** Status bar helpers: its height, and the colour of one activity's status bar. */
public class StatusBarUtils {
    private final Activity activity;

    public StatusBarUtils(Activity activity) {
        this.activity = activity;
    }

    /** Height of the status bar in pixels, from the framework dimension (0 when absent). */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Paints the activity's status bar with the colour. */
    public void applyStatusBarColor(int color) {
        if (activity == null || Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** Lets the activity draw under a transparent status bar (any non-zero mode); 0 restores it. */
    public void setStatusBarMode(int mode) {
        if (activity == null || Build.VERSION.SDK_INT < 21 || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        if (mode != 0) {
            window.getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        } else {
            window.getDecorView().setSystemUiVisibility(0);
        }
    }

    /** Shows (VISIBLE) or hides the painted status bar strip; hidden, the page draws under a transparent bar. */
    public void setVisibility(int visibility) {
        setStatusBarMode(visibility == android.view.View.VISIBLE ? 0 : 1);
    }
}
