/*
 * Frame layout that rounds the corners of its drawing, either by clipping children to a rounded
 * rectangle or by painting an overlay colour outside it. The rectangle comes from the first child
 * that implements RoundChildable, which may adjust its hit rect, shrunk by the four margins; with
 * no such child it is the layout's own bounds. updatePath rebuilds the path after each layout and
 * after radius or margin changes. dispatchDraw uses the path unless rounding is off, the radius is
 * not positive, or the path is marked dirty. Settings come from XML attributes in the constructor
 * and from setters, each of which returns early when the value is unchanged.
 */
package com.wellavio.android.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.wellavio.android.common.R;

public class RoundChildFrameLayout extends FrameLayout {

    private static final int ROUND_TYPE_CLIP = 1;
    private static final int ROUND_TYPE_COVER = 2;

    private final RectF rect = new RectF();
    private final Path path = new Path();
    private final Rect tempRect = new Rect();
    private boolean enableRoundCorner = true;
    private int roundType;
    private int roundRadius;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    private int overlayColor;
    private Paint overlayPaint;
    /**
     * Set when updatePath ran with rounding disabled, meaning the path is stale. dispatchDraw
     * skips rounding until the next updatePath clears the flag.
     */
    private boolean pathDirty;

    public RoundChildFrameLayout(Context context) {
        this(context, null);
    }

    public RoundChildFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundChildFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundChildFrameLayout,
                defStyleAttr, 0);
        this.roundType = a.getInt(R.styleable.RoundChildFrameLayout_roundType, ROUND_TYPE_CLIP);
        // Integer.MIN_VALUE marks a missing attribute, so only attributes that are actually set
        // overwrite the defaults. roundRadius stays 0 when none is given, which disables rounding.
        int radius = a.getDimensionPixelSize(R.styleable.RoundChildFrameLayout_roundRadius,
                Integer.MIN_VALUE);
        if (radius != Integer.MIN_VALUE) {
            this.roundRadius = radius;
        }
        int margin = a.getDimensionPixelSize(R.styleable.RoundChildFrameLayout_roundMargin,
                Integer.MIN_VALUE);
        // The shared roundMargin is applied first, so a per-side attribute read afterwards
        // overrides just its side. For example, roundMargin 8dp with roundMarginTop 0 gives left,
        // right and bottom 8dp and top 0.
        if (margin != Integer.MIN_VALUE) {
            this.marginBottom = this.marginRight = this.marginTop = this.marginLeft = margin;
        }
        margin = a.getDimensionPixelSize(R.styleable.RoundChildFrameLayout_roundMarginLeft,
                Integer.MIN_VALUE);
        if (margin != Integer.MIN_VALUE) {
            this.marginLeft = margin;
        }
        margin = a.getDimensionPixelSize(R.styleable.RoundChildFrameLayout_roundMarginTop,
                Integer.MIN_VALUE);
        if (margin != Integer.MIN_VALUE) {
            this.marginTop = margin;
        }
        margin = a.getDimensionPixelSize(R.styleable.RoundChildFrameLayout_roundMarginRight,
                Integer.MIN_VALUE);
        if (margin != Integer.MIN_VALUE) {
            this.marginRight = margin;
        }
        margin = a.getDimensionPixelSize(R.styleable.RoundChildFrameLayout_roundMarginBottom,
                Integer.MIN_VALUE);
        if (margin != Integer.MIN_VALUE) {
            this.marginBottom = margin;
        }
        // Defaults to white; a transparent colour turns the overlay off in cover mode.
        this.overlayColor = a.getColor(R.styleable.RoundChildFrameLayout_roundOverlayColor,
                Color.WHITE);
        a.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        if (!enableRoundCorner || roundRadius <= 0 || pathDirty) {
            super.dispatchDraw(canvas);
            return;
        }

        // Saving and restoring to the count keeps the clip from affecting whatever the view draws
        // after its children.
        int saveCount = canvas.save();
        if (roundType == ROUND_TYPE_CLIP) {
            // EVEN_ODD with a single rounded rectangle clips to its inside.
            path.setFillType(Path.FillType.EVEN_ODD);
            canvas.clipPath(path);
            super.dispatchDraw(canvas);
        } else if (roundType == ROUND_TYPE_COVER) {
            super.dispatchDraw(canvas);
            if (overlayColor != Color.TRANSPARENT) {
                createOverlayPaint();
                // INVERSE_EVEN_ODD fills everything outside the rounded rectangle, so the overlay
                // colour covers the children's corners.
                path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                canvas.drawPath(path, overlayPaint);
            }
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilt after every layout because the child's bounds may have moved.
        updatePath();
    }

    /**
     * With rounding disabled, the path is left unchanged and marked dirty. Enabling rounding again
     * only invalidates, so the path is rebuilt at the next layout or the next radius or margin
     * change.
     */
    private void updatePath() {
        if (!enableRoundCorner) {
            pathDirty = true;
            return;
        }
        pathDirty = false;
        path.reset();

        int childCount = getChildCount();
        View child = null;
        // Only the first RoundChildable child in index order is used.
        for (int i = 0; i < childCount; i++) {
            View currentChild = getChildAt(i);
            if (currentChild instanceof RoundChildable) {
                child = currentChild;
                break;
            }
        }

        if (child != null) {
            // getHitRect gives the child's bounds in this layout's coordinates, and applyClip may
            // then change them before the margins are applied. For example, a child at (0, 0, 300,
            // 200) with margins of 10 on every side gives the rounded rectangle (10, 10, 290,
            // 190).
            child.getHitRect(tempRect);
            ((RoundChildable) child).applyClip(tempRect);
            tempRect.left += marginLeft;
            tempRect.top += marginTop;
            tempRect.right -= marginRight;
            tempRect.bottom -= marginBottom;
            rect.set(tempRect);
            path.addRoundRect(rect, roundRadius, roundRadius, Path.Direction.CW);
        } else {
            // Without such a child the whole layout is rounded and the margins are not applied.
            tempRect.set(0, 0, getWidth(), getHeight());
            rect.set(tempRect);
            path.addRoundRect(rect, roundRadius, roundRadius, Path.Direction.CW);
        }
    }

    /**
     * Created on the first cover-mode draw; setOverlayColor updates its colour after that.
     */
    private void createOverlayPaint() {
        if (overlayPaint == null) {
            overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            overlayPaint.setColor(overlayColor);
            overlayPaint.setStyle(Paint.Style.FILL);
        }
    }

    public void setEnableRoundCorner(boolean enableRoundCorner) {
        if (this.enableRoundCorner == enableRoundCorner) {
            return;
        }
        this.enableRoundCorner = enableRoundCorner;
        invalidate();
    }

    /**
     * Only invalidates, because the path does not depend on the type.
     */
    public void setRoundType(int roundType) {
        if (this.roundType == roundType) {
            return;
        }
        this.roundType = roundType;
        invalidate();
    }

    /**
     * Rebuilds the path now, so the next draw uses the new radius without waiting for a layout.
     */
    public void setRoundRadius(int roundRadius) {
        if (this.roundRadius == roundRadius) {
            return;
        }
        this.roundRadius = roundRadius;
        updatePath();
        invalidate();
    }

    public void setRoundMargin(int roundMargin) {
        setRoundMargins(roundMargin, roundMargin, roundMargin, roundMargin);
    }

    /**
     * Compares each side, so the path is rebuilt at most once per call and not at all when nothing
     * changed.
     */
    public void setRoundMargins(int left, int top, int right, int bottom) {
        boolean needInvalidate = false;
        if (this.marginLeft != left) {
            this.marginLeft = left;
            needInvalidate = true;
        }
        if (this.marginTop != top) {
            this.marginTop = top;
            needInvalidate = true;
        }
        if (this.marginRight != right) {
            this.marginRight = right;
            needInvalidate = true;
        }
        if (this.marginBottom != bottom) {
            this.marginBottom = bottom;
            needInvalidate = true;
        }
        if (needInvalidate) {
            updatePath();
            invalidate();
        }
    }

    public void setOverlayColor(int overlayColor) {
        if (this.overlayColor == overlayColor) {
            return;
        }
        this.overlayColor = overlayColor;
        if (overlayPaint != null) {
            overlayPaint.setColor(this.overlayColor);
        }
        invalidate();
    }

    /**
     * Implemented by a child that wants to adjust the rectangle it is rounded to; applyClip edits
     * the rect in place, in this layout's coordinates.
     */
    public interface RoundChildable {
        void applyClip(Rect rect);
    }
}
