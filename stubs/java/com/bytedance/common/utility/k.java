/* Stand-in for the internal utility library com.bytedance.common.utility (not served): only the members this app calls. */
package com.bytedance.common.utility;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Toast;

/** UI helpers: screen size, dp/sp conversions, status bar height, toasts, full screen. */
public final class k {
    private k() {
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** Screen width in px. */
    public static int a(Context context) {
        return context == null ? 0 : metrics(context).widthPixels;
    }

    /** Screen height in px. */
    public static int b(Context context) {
        return context == null ? 0 : metrics(context).heightPixels;
    }

    /** dp to px. */
    public static float b(Context context, float dp) {
        return context == null ? dp : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context));
    }

    /** sp to px. */
    public static float a(Context context, float sp) {
        return context == null ? sp : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context));
    }

    /** px to dp, rounded. */
    public static int c(Context context, float px) {
        if (context == null) {
            return (int) px;
        }
        return (int) (px / metrics(context).density + 0.5f);
    }

    public static int c(Context context, int px) {
        return c(context, (float) px);
    }

    /** Status bar height in px (0 when the system gives none). */
    public static int e(Context context) {
        if (context == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Shows a short toast with the string resource. */
    public static void a(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /** Shows a short toast with the text. */
    public static void a(Context context, String text) {
        if (context != null && text != null && !text.isEmpty()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /** Turns the activity's full-screen window flag on or off. */
    public static void a(Activity activity, boolean fullScreen) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
