package com.wellavio.android.common.widget.touchtileimageview.drawable;

/**
 * The visible part of the image, aligned to the tile grid, in image pixels, and the sample size
 * tiles are decoded at. Immutable, so decode workers can read it without locking.
 */
final class Viewport {
    final int left;
    final int top;
    final int right;
    final int bottom;
    final int scale;

    Viewport(int left, int top, int right, int bottom, int scale) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.scale = scale;
    }
}
