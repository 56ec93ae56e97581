/*
 * Strategy for vertically centred content: the vertical offset between content centre and viewport
 * centre drives both scale and alpha. Only a downward drag past 10% of the height allows
 * dismissal.
 */
package com.wellavio.android.common.widget.touchtileimageview.matrix.strategy;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.wellavio.android.common.widget.touchtileimageview.PullDownToDismissStyle;
import com.wellavio.android.common.widget.touchtileimageview.matrix.FloatComparator;
import com.wellavio.android.common.widget.touchtileimageview.matrix.MatrixUtil;
import com.wellavio.android.common.widget.touchtileimageview.matrix.ScaleStrategy;

public class VerticalCenterStrategy extends ScaleStrategy {

  private float baseScale = 0f;

  public VerticalCenterStrategy(Matrix matrix) {
    super(matrix);
    baseScale = MatrixUtil.getScaleX(matrix);
  }

  @Override
  public float computeScale(float currentScale, float maxScale, RectF imageRect, RectF drawableRect) {
    float moveRatio = 0.3f;
    // The offset is measured against 30% of the height and capped at 1. Example: height 1000 and
    // offset 150 give factor 0.5, halfway from baseScale to maxScale. Direction does not matter
    // here.
    float factor = Math.min(1f, Math.abs(imageRect.centerY() - drawableRect.centerY()) / (drawableRect.height() * moveRatio));
    return baseScale + (maxScale - baseScale) * factor;
  }

  @Override
  public float computeAlpha(float currentScale, float maxScale, RectF imageRect, RectF drawableRect) {
    float moveRatio = 0.3f;
    // Alpha is 1 minus the same factor, so it reaches 0 exactly when the scale reaches maxScale.
    return 1f - Math.min(1f, Math.abs(imageRect.centerY() - drawableRect.centerY()) / (drawableRect.height() * moveRatio));
  }

  @Override
  public boolean canDismiss(PullDownToDismissStyle style, float currentScale, RectF imageRect, RectF drawableRect) {
    float dragRatio = 0.1f;
    // The offset is signed, so only a content centre below the viewport centre counts. Example:
    // height 1000 requires at least 100 down, and 99.1 also passes under the coarse tolerance.
    return FloatComparator.isGreaterOrNearlyEqual(imageRect.centerY() - drawableRect.centerY(),
        drawableRect.height() * dragRatio);
  }
}
