/*
 * Builds scale-and-translate matrices that map a source rect onto a destination rect, either
 * covering it (fill) or fitting inside it (fit), plus a rect taken from a drawable's intrinsic
 * size.
 */
package com.wellavio.android.common.widget.touchtileimageview.matrix;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class MatrixBuilder {

  public static Matrix createFillMatrix(RectF src, RectF dst) {
    // Max of the two ratios makes the scaled source cover both destination dimensions. Example:
    // src 100x50 into dst 200x200 gives ratios 2 and 4, so scale 4 yields 400x200, cropping the
    // width.
    float scale = Math.max(dst.width() / src.width(), dst.height() / src.height());
    Matrix matrix = new Matrix();
    // The scale is pivoted on the source centre, so the following translation by the centre
    // difference lands the source centre exactly on the destination centre.
    matrix.setScale(scale, scale, src.centerX(), src.centerY());
    matrix.postTranslate(dst.centerX() - src.centerX(), dst.centerY() - src.centerY());
    return matrix;
  }

  public static Matrix createFitMatrix(RectF src, RectF dst) {
    float scale = Math.min(dst.width() / src.width(), dst.height() / src.height());
    Matrix matrix = new Matrix();
    matrix.setScale(scale, scale, src.centerX(), src.centerY());
    matrix.postTranslate(dst.centerX() - src.centerX(), dst.centerY() - src.centerY());
    return matrix;
  }

  public static Matrix createFitTopLeftMatrix(RectF src, RectF dst) {
    float scale = Math.min(dst.width() / src.width(), dst.height() / src.height());
    Matrix matrix = new Matrix();
    // The pivot is the origin and there is no translation, so the origin stays fixed while the
    // scale is the same fit ratio as above.
    matrix.setScale(scale, scale, 0, 0);
    return matrix;
  }

  public static RectF getDrawableBounds(Drawable drawable) {
    return new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
  }
}
