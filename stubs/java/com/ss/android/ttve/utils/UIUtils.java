/* Stand-in for the VE SDK's screen utilities (not served): only the members this app calls. */
package com.ss.android.ttve.utils;

import android.content.Context;

public final class UIUtils {
    private UIUtils() {
    }

    public static float dip2Px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
