/*
 * Reads the x scale out of a matrix and compares two matrices entry by entry using the coarse
 * tolerance.
 */
package com.wellavio.android.common.widget.touchtileimageview.matrix;

import android.graphics.Matrix;

public class MatrixUtil {
  public static float getScaleX(Matrix matrix) {
    float[] values = new float[9];
    matrix.getValues(values);
    // Only MSCALE_X is returned; the y value read beside it does not affect the result.
    float scaleX = values[Matrix.MSCALE_X];
    float scaleY = values[Matrix.MSCALE_Y];
    return scaleX;
  }

  public static boolean matricesEqual(Matrix a, Matrix b) {
    float[] arrayA = new float[9];
    a.getValues(arrayA);
    float[] arrayB = new float[9];
    b.getValues(arrayB);
    for (int i = 0; i < arrayA.length; i++) {
      // Uses the under-1 tolerance on every entry. For example, scale entries 1.0 and 1.9 still
      // count as equal.
      if (!FloatComparator.isNearlyEqual(arrayA[i], arrayB[i])) {
        return false;
      }
    }
    return true;
  }
}
