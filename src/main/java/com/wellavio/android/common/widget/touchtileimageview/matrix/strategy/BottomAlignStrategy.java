/*
 * Strategy for bottom-aligned content: as the content's bottom edge rises above the viewport's,
 * the scale moves from the reference scale toward maxScale and the alpha fades. It never permits
 * dismissal.
 */
package com.wellavio.android.common.widget.touchtileimageview.matrix.strategy;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.wellavio.android.common.widget.touchtileimageview.PullDownToDismissStyle;
import com.wellavio.android.common.widget.touchtileimageview.matrix.MatrixUtil;
import com.wellavio.android.common.widget.touchtileimageview.matrix.ScaleStrategy;

public class BottomAlignStrategy extends ScaleStrategy {

  private float baseScale;

  public BottomAlignStrategy(Matrix matrix) {
    super(matrix);
    this.baseScale = MatrixUtil.getScaleX(matrix);
  }

  @Override
  public float computeScale(float currentScale, float maxScale, RectF imageRect, RectF drawableRect) {
    float value = 0f;
    // While the content bottom is at or below the viewport bottom, the scale stays at baseScale.
    // Otherwise the gap is measured against half the viewport height and capped at 1. Example:
    // height 1000 and gap 250 give 0.5, so base 0.5 and max 2 yield 1.25.
    if (imageRect.bottom >= drawableRect.bottom) {
      value = 0f;
    } else {
      float moveRatio = 0.5f;
      value = Math.min(1f, (drawableRect.bottom - imageRect.bottom) / (drawableRect.height() * moveRatio));
    }
    return baseScale + (maxScale - baseScale) * value;
  }

  @Override
  public float computeAlpha(float currentScale, float maxScale, RectF imageRect, RectF drawableRect) {
    if (imageRect.bottom >= drawableRect.bottom) {
      return 1f;
    }
    float moveRatio = 0.3f;
    // Fades over 30% of the height. A gap of 150 on a height of 1000 gives alpha 0.5, and gaps of
    // 300 or more give 0.
    return 1f - Math.min(1f, (drawableRect.bottom - imageRect.bottom) / (drawableRect.height() * moveRatio));
  }

  @Override
  public float computeFitScale(RectF imageRect, RectF drawableRect) {
    // The target box is 40% by 25% of the viewport for portrait, 25% by 40% for landscape, and 40%
    // by 40% for square. Taking the max ratio makes both content dimensions reach the box.
    // Example: viewport 1000x2000 gives a box of 400x500, and content 1000x4000 gives ratios 0.4
    // and 0.125, so the result is 0.4.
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
    return false;
  }
}
