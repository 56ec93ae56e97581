/*
 * Stateless singleton, reached through INSTANCE, giving a view's rectangle; both methods return
 * null for a null view or one not attached to a window.
 */
package com.wellavio.android.common.utils.view;

import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.view.View;

public final class ViewRects {

    public static final ViewRects INSTANCE = new ViewRects();

    private ViewRects() {
    }

    /**
     * Uses the full size at the window position, ignoring clipping: at (10, 20) with size 100x50
     * it returns (10, 20, 110, 70).
     */
    public final Rect getViewRect(View view) {
        if (view == null) return null;
        if (!ViewCompat.isAttachedToWindow(view)) return null;

        int[] location = new int[2];
        view.getLocationInWindow(location);
        int startX = location[0];
        int startY = location[1];
        int width = view.getWidth();
        int height = view.getHeight();
        int endX = startX + width;
        int endY = startY + height;
        return new Rect(startX, startY, endX, endY);
    }

    public final Rect getVisibleRect(View view) {
        if (view == null) return null;
        if (!ViewCompat.isAttachedToWindow(view)) return null;

        Rect visibleRect = new Rect();
        view.getGlobalVisibleRect(visibleRect);
        return visibleRect;
    }
}
