/*
 * Strategy for top-aligned content: as the content's top edge moves down from the viewport top,
 * the scale moves toward maxScale and the alpha fades. Dismissal depends on the pull-down style.
 */
package com.wellavio.android.common.widget.touchtileimageview.matrix.strategy;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.wellavio.android.common.widget.touchtileimageview.PullDownToDismissStyle;
import com.wellavio.android.common.widget.touchtileimageview.matrix.FloatComparator;
import com.wellavio.android.common.widget.touchtileimageview.matrix.MatrixUtil;
import com.wellavio.android.common.widget.touchtileimageview.matrix.ScaleStrategy;

public class TopAlignStrategy extends ScaleStrategy {

  private float baseScale;

  public TopAlignStrategy(Matrix matrix) {
    super(matrix);
    this.baseScale = MatrixUtil.getScaleX(matrix);
  }

  @Override
  public float computeScale(float currentScale, float maxScale, RectF imageRect, RectF drawableRect) {
    float ratio = 1f;
    RectF rect = new RectF(imageRect);
    // RectF.intersect leaves rect unchanged when the two do not overlap, so the top used is then
    // the content's own top.
    rect.intersect(drawableRect);
    // The ratio stays 1, which gives maxScale, once the clipped top passes the upper half.
    // Example: height 1000 and top 250 give ratio 0.5, so base 0.5 and max 1.5 yield 1.0. A top of
    // 0 keeps baseScale.
    if (rect.top <= drawableRect.height() * 0.5f) {
      ratio = rect.top / (drawableRect.height() * 0.5f);
    }
    return baseScale + (maxScale - baseScale) * ratio;
  }

  @Override
  public float computeAlpha(float currentScale, float maxScale, RectF imageRect, RectF drawableRect) {
    // Fully opaque while the top is at or above 0. Otherwise alpha fades over 30% of the height,
    // so a top of 150 on a height of 1000 gives 0.5.
    if (imageRect.top <= 0) {
      return 1f;
    }
    float moveRatio = 0.3f;
    return 1f - Math.min(1f, imageRect.top / (drawableRect.height() * moveRatio));
  }

  @Override
  public float computeFitScale(RectF imageRect, RectF drawableRect) {
    // Same target box as the bottom-aligned case: 40%x25% portrait, 25%x40% landscape, 40%x40%
    // square. The scale is the larger of the box-to-content ratios.
    float width = drawableRect.width();
    float height = drawableRect.height();

    float targetWidth = 0f;
    float targetHeight = 0f;

    if (height > width) {
      targetWidth = width * 0.4f;
      targetHeight = height * 0.25f;
    } else if (height < width) {
      targetWidth = width * 0.25f;
      targetHeight = height * 0.4f;
    } else {
      targetWidth = width * 0.4f;
      targetHeight = height * 0.4f;
    }

    float scale = Math.max(targetWidth / imageRect.width(), targetHeight / imageRect.height());
    return scale;
  }

  @Override
  public boolean canDismiss(PullDownToDismissStyle style, float currentScale, RectF imageRect, RectF drawableRect) {
    // TransitionAndScale uses the 80% scale rule. Transition needs the top moved down to 20% of
    // the viewport centre Y, for example 100 when centreY is 500; 99.5 also passes under the
    // coarse tolerance. Any other value, null included, throws.
    if (style == PullDownToDismissStyle.TransitionAndScale) {
      return super.canDismiss(style, currentScale, imageRect, drawableRect);
    } else if (style == PullDownToDismissStyle.Transition) {
      return FloatComparator.isGreaterOrNearlyEqual(imageRect.top, 0.2f * drawableRect.centerY());
    }
    throw new IllegalArgumentException("unknown PullDownToDismissStyle");
  }
}
