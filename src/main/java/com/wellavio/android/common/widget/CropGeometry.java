package com.wellavio.android.common.widget;

import android.graphics.RectF;

/** Handle points of a crop rectangle, as x,y pairs. */
public final class CropGeometry {
    private CropGeometry() {
    }

    /** Corners clockwise from the top-left: top-left, top-right, bottom-right, bottom-left. */
    public static float[] getCorners(RectF rect) {
        return new float[]{
                rect.left, rect.top,
                rect.right, rect.top,
                rect.right, rect.bottom,
                rect.left, rect.bottom
        };
    }

    /** Edge midpoints clockwise from the top: top, right, bottom, left. */
    public static float[] getEdgeMidpoints(RectF rect) {
        return new float[]{
                rect.centerX(), rect.top,
                rect.right, rect.centerY(),
                rect.centerX(), rect.bottom,
                rect.left, rect.centerY()
        };
    }
}
