/*
 * Precomputes, from one content rect (imageRect) and one viewport rect (drawableRect), the
 * candidate matrices used when displaying and pinch-scaling content. The candidates are fit,
 * fit-to-width, width with bottoms aligned, and cover. It also picks the default matrix per scale
 * type. It hands out ScaleStrategy objects that parallel getAllMatrices index by index. Tall
 * content gets three candidates and other content gets one. currentMatrix is the only state that
 * changes after create; updateCurrentMatrix replaces it, and getMinScaleMatrix reads it.
 */
package com.wellavio.android.common.widget.touchtileimageview.matrix;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.util.Pair;

import com.wellavio.android.common.widget.touchtileimageview.DefaultScaleType;
import com.wellavio.android.common.widget.touchtileimageview.matrix.strategy.BottomAlignStrategy;
import com.wellavio.android.common.widget.touchtileimageview.matrix.strategy.EdgeScaleStrategy;
import com.wellavio.android.common.widget.touchtileimageview.matrix.strategy.TopAlignStrategy;
import com.wellavio.android.common.widget.touchtileimageview.matrix.strategy.VerticalCenterStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MatrixSet {

  public Matrix fitMatrix;
  private Matrix widthMatrix;
  private Matrix topAlignedMatrix;
  private Matrix coverMatrix;
  private Matrix baseMatrix;
  private Matrix currentMatrix;

  private RectF contentRect;
  private DefaultScaleType scaleType;

  private boolean tallImage = false;

  /**
   * Example used below: image (0,0,1000,2000) and drawable (0,0,500,500).
   */
  public static MatrixSet create(RectF drawableRect, RectF imageRect, DefaultScaleType scaleType) {
    MatrixSet matrixSet = new MatrixSet();
    matrixSet.scaleType = scaleType;


    // The ratios are 0.5 and 0.25, and the min is 0.25. Pivoting on the image centre and then
    // shifting by the centre difference gives a 250x500 image centred in the drawable.
    float scale = Math.min(drawableRect.width() / imageRect.width(), drawableRect.height() / imageRect.height());
    float dx = drawableRect.centerX() - imageRect.centerX();
    float dy = drawableRect.centerY() - imageRect.centerY();

    Matrix matrix = new Matrix();
    matrix.setScale(scale, scale, imageRect.centerX(), imageRect.centerY());
    matrix.postTranslate(dx, dy);
    matrixSet.fitMatrix = matrix;

    matrix = new Matrix();
    // Scales to the drawable width about the origin with no shift: 0.5 gives 500x1000 starting at
    // the origin.
    matrix.setScale(drawableRect.width() / imageRect.width(), drawableRect.width() / imageRect.width(), 0, 0);
    matrixSet.widthMatrix = matrix;

    matrix = new Matrix();
    matrix.setScale(drawableRect.width() / imageRect.width(), drawableRect.width() / imageRect.width(), 0, 0);
    RectF scaleImagRect = new RectF();
    matrix.mapRect(scaleImagRect, imageRect);
    // Shifts the width-scaled image so its bottom meets the drawable bottom. In the example the
    // scaled bottom is 1000, so tranY is 500 - 1000 = -500.
    float tranY = drawableRect.bottom - scaleImagRect.bottom;
    matrix.postTranslate(0, tranY);
    matrixSet.topAlignedMatrix = matrix;

    // The max of the same two ratios gives 0.5 here, so cover never scales below fit.
    scale = Math.max(drawableRect.width() / imageRect.width(), drawableRect.height() / imageRect.height());
    matrix = new Matrix();
    matrix.setScale(scale, scale, imageRect.centerX(), imageRect.centerY());
    matrix.postTranslate(dx, dy);
    matrixSet.coverMatrix = matrix;

    // Unscaled and only centred. The same matrix seeds baseMatrix, which stays fixed as the
    // reference for updateCurrentMatrix.
    matrix = new Matrix();
    matrix.postTranslate(dx, dy);
    matrixSet.currentMatrix = matrix;
    matrixSet.baseMatrix = new Matrix(matrix);
    matrixSet.contentRect = new RectF(imageRect);

    // Counts as tall when the image's height-to-width ratio exceeds the drawable's. In the
    // example, 2 > 1.
    if (imageRect.height() / imageRect.width() > drawableRect.height() / drawableRect.width()) {
      matrixSet.tallImage = true;
    }
    return matrixSet;
  }

  public Matrix getDefaultMatrix() {
    // AUTO shows tall images fitted to width and others fitted whole. Any other type falls back to
    // fitMatrix.
    if (scaleType == DefaultScaleType.AUTO) {
      return tallImage ? widthMatrix : fitMatrix;
    }

    if (scaleType == DefaultScaleType.FIT_CENTER) {
      return fitMatrix;
    }

    if (scaleType == DefaultScaleType.FIT_WIDTH_TOP) {
      return widthMatrix;
    }
    return fitMatrix;
  }

  /**
   * The order here must match createStrategies: fit to VerticalCenter, width to TopAlign,
   * bottom-aligned to BottomAlign.
   */
  public Matrix[] getAllMatrices() {
    if (!tallImage) {
      return new Matrix[]{fitMatrix};
    }
    return new Matrix[]{fitMatrix, widthMatrix, topAlignedMatrix};
  }

  public ScaleStrategy createDefaultStrategy() {
    return new EdgeScaleStrategy(fitMatrix);
  }

  public ScaleStrategy[] createStrategies() {
    if (!tallImage) {
      return new ScaleStrategy[]{new VerticalCenterStrategy(fitMatrix)};
    }

    return new ScaleStrategy[]{new VerticalCenterStrategy(fitMatrix),
        new TopAlignStrategy(widthMatrix),
        new BottomAlignStrategy(topAlignedMatrix)
    };
  }

  /**
   * Applies the inverse of the user matrix's x scale to baseMatrix about the content centre.
   * Example: a user scale of 2 gives currentMatrix scale 0.5.
   */
  public void updateCurrentMatrix(Matrix user) {
    float scaleX = MatrixUtil.getScaleX(user);
    final float scaleFactor = 1f / scaleX;
    Matrix matrix = new Matrix(baseMatrix);
    matrix.preScale(scaleFactor, scaleFactor, contentRect.centerX(), contentRect.centerY());
    currentMatrix = matrix;
  }

  /**
   * Picks the candidate with the smallest x scale. currentMatrix competes only when its scale
   * exceeds fit's.
   */
  public Matrix getMinScaleMatrix() {

    float scale1 = MatrixUtil.getScaleX(fitMatrix);
    float scale2 = MatrixUtil.getScaleX(coverMatrix);
    float scale3 = MatrixUtil.getScaleX(currentMatrix);

    List<Pair<Float, Matrix>> matrixList = new ArrayList<Pair<Float, Matrix>>();
    matrixList.add(Pair.create(scale1, fitMatrix));
    matrixList.add(Pair.create(scale2, coverMatrix));
    if (scale3 > scale1) {
      matrixList.add(Pair.create(scale3, currentMatrix));
    }

    // Sorts ascending by scale, so index 0 is the smallest. Collections.sort is stable, so on a
    // tie the earlier-added entry (fit first) wins.
    Collections.sort(matrixList, new Comparator<Pair<Float, Matrix>>() {
      @Override
      public int compare(Pair<Float, Matrix> lhs, Pair<Float, Matrix> rhs) {
        return compareByScale(lhs, rhs);
      }

      public int compareByScale(Pair<Float, Matrix> lhs, Pair<Float, Matrix> rhs) {
        if (lhs.first > rhs.first) {
          return 1;
        }
        if (lhs.first < rhs.first) {
          return -1;
        }
        return 0;
      }
    });
    return matrixList.get(0).second;
  }
}
