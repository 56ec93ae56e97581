/*
 * Frame layout that clips its children to a rectangle. On Lollipop and later it uses
 * View.setClipBounds; on older versions it clips the canvas in dispatchDraw. The clip can be given
 * as an absolute Rect, or as edge insets held in ClipBounds. updateClipBounds turns the insets
 * into a rectangle from the current size each time the size changes. clipRect holds the rectangle
 * used by the older-version clip and is rewritten from either source.
 */
package com.wellavio.android.common.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ClipSupportFrameLayout extends FrameLayout {

    private static final boolean supportsNativeClip = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    private Rect clipRect = new Rect();
    /**
     * Holds insets from each edge, not coordinates; all zero means no inset.
     */
    private ClipBounds clipBounds = new ClipBounds(0, 0, 0, 0);

    public ClipSupportFrameLayout(Context context) {
        super(context);
    }

    public ClipSupportFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipSupportFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClipSupportFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // On newer versions the view's clip bounds already restrict drawing, so no canvas clip is
        // added. On older versions an empty clipRect means no clip at all.
        if (supportsNativeClip) {
            super.dispatchDraw(canvas);
        } else if (!clipRect.isEmpty()) {
            canvas.save();
            canvas.clipRect(clipRect);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateClipBounds();
    }

    /**
     * Resets the insets, so the next size change replaces this rectangle with the full view
     * bounds. A null rectangle removes the clip.
     */
    public void setClipBoundsCompatibility(Rect clipBounds) {
        this.clipBounds.reset();
        setClipBoundsCompatibilityInternal(clipBounds);
    }

    /**
     * Stores a copy of the insets, or resets them for null, and recomputes the clip at once.
     */
    public void setClipBoundsRelativeCompatibility(ClipBounds clipBoundsRelative) {
        if (clipBoundsRelative != null) {
            clipBounds.copyFrom(clipBoundsRelative);
        } else {
            clipBounds.reset();
        }
        updateClipBounds();
    }

    private void updateClipBounds() {
        int width = getWidth();
        int height = getHeight();

        // Zero size means the view is not laid out yet; onSizeChanged calls this again once it has
        // a size.
        if (width == 0 || height == 0) {
            return;
        }

        // For example, a 200 by 100 view with insets left 10, top 5, right 20 and bottom 0 gets
        // clipRect (10, 5, 180, 100). With no insets the clip is the whole view.
        if (!clipBounds.isEmpty()) {
            clipRect.set(
                    clipBounds.left,
                    clipBounds.top,
                    width - clipBounds.right,
                    height - clipBounds.bottom
            );
        } else {
            clipRect.set(
                    0,
                    0,
                    width,
                    height
            );
        }
        setClipBoundsCompatibilityInternal(clipRect);
    }

    private void setClipBoundsCompatibilityInternal(Rect clipBounds) {
        if (clipBounds != null) {
            clipRect.set(clipBounds);
        }
        if (supportsNativeClip) {
            setClipBounds(clipBounds);
        } else {
            if (clipBounds != null) {
                clipRect.set(clipBounds);
            } else {
                clipRect.set(0, 0, 0, 0);
            }
            invalidate();
        }
    }

    /**
     * Mutable holder for insets. The layout keeps its own instance and copies fields from callers,
     * so later changes to the caller's object have no effect until it is passed in again.
     */
    public static class ClipBounds {

        public int left;
        public int top;
        public int right;
        public int bottom;

        public ClipBounds(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public void set(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public void copyFrom(ClipBounds source) {
            this.left = source.left;
            this.top = source.top;
            this.right = source.right;
            this.bottom = source.bottom;
        }

        /**
         * All four values at zero count as empty, which updateClipBounds treats as clipping to the
         * full view.
         */
        public boolean isEmpty() {
            return left == 0 && top == 0 && right == 0 && bottom == 0;
        }

        public void reset() {
            set(0, 0, 0, 0);
        }
    }
}
