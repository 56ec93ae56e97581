/*
 * Default strategy around the fit matrix. Alpha is full at or above the reference scale and zero
 * at or below a floor, with a linear ramp between. Dismissal uses the base 80% rule.
 */
package com.wellavio.android.common.widget.touchtileimageview.matrix.strategy;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.wellavio.android.common.widget.touchtileimageview.PullDownToDismissStyle;
import com.wellavio.android.common.widget.touchtileimageview.matrix.FloatComparator;
import com.wellavio.android.common.widget.touchtileimageview.matrix.MatrixUtil;
import com.wellavio.android.common.widget.touchtileimageview.matrix.ScaleStrategy;

public class EdgeScaleStrategy extends ScaleStrategy {

  private float baseScale;
  /**
   * Floor for the alpha ramp: half the reference scale.
   */
  private float minScale;

  public EdgeScaleStrategy(Matrix matrix) {
    super(matrix);
    this.baseScale = MatrixUtil.getScaleX(matrix);
    this.minScale = baseScale * 0.5f;
  }

  @Override
  public float computeAlpha(float currentScale, float maxScale, RectF imageRect, RectF drawableRect) {
    // The ramp ends at whichever is larger, half the base scale or maxScale. Example: base 1 and
    // maxScale 0.3 give toScale 0.5, so a current scale of 0.75 yields alpha 0.5.
    float toScale = Math.max(minScale, maxScale);
    if (FloatComparator.isLessOrPreciseEqual(currentScale, toScale)) {
      return 0f;
    }

    // At or above base, or within the coarse tolerance of it, alpha is full.
    if (FloatComparator.isGreaterOrNearlyEqual(currentScale, baseScale)) {
      return 1f;
    }
    return Math.abs((currentScale - toScale) / toScale);
  }

  @Override
  public boolean canDismiss(PullDownToDismissStyle style, float currentScale, RectF imageRect, RectF drawableRect) {
    return super.canDismiss(style, currentScale, imageRect, drawableRect);
  }
}
