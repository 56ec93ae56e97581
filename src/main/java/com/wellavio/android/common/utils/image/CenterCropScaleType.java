/*
 * Supplies a Fresco ScaleType whose transform, when both focus coordinates and both ratios are
 * above 1e-06, scales the child uniformly about its focus point and then shifts that point to the
 * middle of the parent; in every other case it returns FOCUS_CROP's transform unchanged.
 */
package com.wellavio.android.common.utils.image;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Scales the child so that its widthRatio by heightRatio share still covers the parent, with the
 * focus point centred; otherwise defers to FOCUS_CROP.
 */
public class CenterCropScaleType implements ScalingUtils.ScaleType {
    private float heightRatio;
    private float widthRatio;

    /**
     * Takes the height ratio before the width ratio.
     */
    public CenterCropScaleType(float heightRatio, float widthRatio) {
        this.heightRatio = heightRatio;
        this.widthRatio = widthRatio;
    }

    /**
     * Returns true for anything below 1e-06, negatives included, so a negative focus or ratio also
     * selects FOCUS_CROP.
     */
    private boolean isNearZero(float value) {
        return value - 0.0f < 1e-06;
    }

    @Override
    public Matrix getTransform(Matrix outTransform, Rect parentBounds, int childWidth, int childHeight, float focusX, float focusY) {
        if (!isNearZero(focusX) && !isNearZero(focusY) && !isNearZero(widthRatio) && !isNearZero(heightRatio)) {
            int parentWidth = parentBounds.right - parentBounds.left;
            int parentHeight = parentBounds.bottom - parentBounds.top;
            float parentWidthF = (float) parentWidth;
            float childWidthF = (float) childWidth;
            float pivotX = focusX * childWidthF;
            float parentHeightF = (float) parentHeight;
            float childHeightF = (float) childHeight;
            float pivotY = focusY * childHeightF;
            // Takes the larger scale so both sides cover their share: parent 200x100, child
            // 100x100 and both ratios 0.5 give max(200 / 50, 100 / 50) = 4; scaling about the
            // pivot keeps the focus point fixed for the translate below.
            float scale = Math.max(parentWidthF / (childWidthF * this.widthRatio), parentHeightF / (childHeightF * this.heightRatio));
            outTransform.setScale(scale, scale, pivotX, pivotY);
            // move the focus point to the center of the parent bounds
            outTransform.postTranslate((float) ((int) ((parentWidthF + 0.0F) / 2.0F - pivotX + 0.5F)), (float) ((int) ((0.0F + parentHeightF) / 2.0F - pivotY + 0.5F)));
            return outTransform;
        } else {
            return ScalingUtils.ScaleType.FOCUS_CROP.getTransform(outTransform, parentBounds, childWidth, childHeight, focusX, focusY);
        }
    }
}
