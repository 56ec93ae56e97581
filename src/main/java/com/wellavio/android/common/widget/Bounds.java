/*
 * Immutable rectangle built from four edges, with width and height worked out once in the
 * constructor and exposed through getters.
 */
package com.wellavio.android.common.widget;

public final class Bounds {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final int width;
    private final int height;

    public final int getLeft() {
        return this.left;
    }


    public final int getTop() {
        return this.top;
    }


    public final int getWidth() {
        return this.width;
    }


    public final int getHeight() {
        return this.height;
    }


    public Bounds(int left, int top, int right, int bottom) {
        super();
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        // Width and height are plain differences and are not clamped, so reversed edges give
        // negatives: left 50, right 20 gives width -30.
        this.width = this.right - this.left;
        this.height = this.bottom - this.top;
    }


}
