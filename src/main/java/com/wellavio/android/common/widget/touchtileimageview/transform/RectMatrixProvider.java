/*
 * Contract for supplying the matrix that maps a float source rect onto an integer destination
 * rect.
 */
package com.wellavio.android.common.widget.touchtileimageview.transform;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public interface RectMatrixProvider {
  Matrix computeMatrix(RectF src, Rect dst);
}
