/*
 * Base for strategies that, for a reference matrix, turn the content's position into a target
 * scale, an overlay alpha, a fit scale and a dismiss decision.
 */
package com.wellavio.android.common.widget.touchtileimageview.matrix;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.wellavio.android.common.widget.touchtileimageview.PullDownToDismissStyle;

public abstract class ScaleStrategy {

  /**
   * Reference matrix. Subclasses read their base scale from it.
   */
  public Matrix matrix;

  public ScaleStrategy(Matrix matrix) {
    this.matrix = matrix;
  }

  public float computeScale(float currentScale, float maxScale, RectF imageRect, RectF drawableRect) {
    // Default target scale for subclasses that do not override.
    return 1;
  }

  public float computeFitScale(RectF imageRect, RectF drawableRect) {
    // -1 signals that this strategy supplies no fit scale.
    return -1;
  }

  public abstract float computeAlpha(float currentScale, float maxScale, RectF imageRect,
      RectF drawableRect);

  public boolean canDismiss(PullDownToDismissStyle style, float currentScale, RectF imageRect, RectF drawableRect) {
    // Dismissable once the scale drops to 80% of the reference scale or below. Example: a
    // reference scale of 0.5 gives a threshold of 0.4.
    return FloatComparator.isLessOrPreciseEqual(currentScale, 0.8f * MatrixUtil.getScaleX(matrix));
  }
}
