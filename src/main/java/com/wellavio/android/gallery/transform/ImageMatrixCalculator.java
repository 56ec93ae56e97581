/*
 * Builds the matrix that maps a view rectangle onto a source rectangle. It applies one uniform
 * scale about a pivot given as fractions of the view's width and height. It then translates so
 * that the pivot lands on the source's center. The two ratios set how much of the view's width and
 * height the source should span.
 */
package com.wellavio.android.gallery.transform;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.wellavio.android.common.widget.touchtileimageview.transform.RectMatrixProvider;

public class ImageMatrixCalculator implements RectMatrixProvider {
    private float widthRatio;
    private float heightRatio;
    private float pivotX;
    private float pivotY;

    public ImageMatrixCalculator(float widthRatio, float heightRatio, float pivotX, float pivotY) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    @Override
    public Matrix computeMatrix(RectF viewRectF, Rect sourceRect) {
        Matrix result = new Matrix();

        // Scale around the pivot point of the view rect, then move that pivot to the
        // center of the source rect.
        int sourceWidth = sourceRect.right - sourceRect.left;
        int sourceHeight = sourceRect.bottom - sourceRect.top;
        float viewWidth = viewRectF.right - viewRectF.left;
        float viewHeight = viewRectF.bottom - viewRectF.top;

        float translateX = (0.0f + sourceWidth) / 2.0f - pivotX * viewWidth + sourceRect.left - viewRectF.left;
        float translateY = (0.0f + sourceHeight) / 2.0f - pivotY * viewHeight + sourceRect.top - viewRectF.top;

        // A zero view size or zero ratio makes these float divisions give infinity or NaN instead
        // of throwing.
        float scaleX = sourceWidth / (widthRatio * viewWidth);
        float scaleY = sourceHeight / (heightRatio * viewHeight);
        float scaleFocusX = pivotX * viewWidth;
        float scaleFocusY = pivotY * viewHeight;

        // Taking the larger factor means both axes are covered. For example, a 200x100 source, a
        // 100x100 view and ratios of 1 give scaleX 2 and scaleY 1, so 2 is used.
        float scale = Math.max(scaleX, scaleY);
        result.setScale(scale, scale, scaleFocusX, scaleFocusY);
        // Adding 0.5 before the int cast rounds non-negative offsets to the nearest whole pixel.
        result.postTranslate((int) (translateX + 0.5f), (int) (translateY + 0.5f));
        return result;
    }
}
