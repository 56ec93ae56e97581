/*
 * Animator evaluator that blends two matrices entry by entry, producing a matrix partway between
 * start and end for a given fraction.
 */
package com.wellavio.android.common.widget.touchtileimageview.matrix;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public class MatrixEvaluator implements TypeEvaluator {

  /**
   * Scratch buffers and the output matrix are reused on every call, so each result overwrites the
   * previous one. A caller that keeps a result across calls must copy it.
   */
  private float[] valuesFrom = new float[9];
  private float[] valuesTo = new float[9];

  private Matrix tempMatrix = new Matrix();

  @Override
  public Object evaluate(float fraction, Object startValue, Object endValue) {
    return interpolate(fraction, (Matrix) startValue, (Matrix) endValue);
  }

  public Matrix interpolate(float fraction, Matrix from, Matrix to) {
    from.getValues(valuesFrom);
    to.getValues(valuesTo);
    for (int i = 0; i < 9; i++) {
      float delta = valuesTo[i] - valuesFrom[i];
      // Linear blend. Example: from 1 to 3 at fraction 0.5 gives 2, and fraction 0 returns the
      // start values unchanged.
      valuesTo[i] = valuesFrom[i] + delta * fraction;
    }
    tempMatrix.setValues(valuesTo);
    return tempMatrix;
  }
}
