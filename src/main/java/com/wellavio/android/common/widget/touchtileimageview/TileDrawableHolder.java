/*
 * Pairs a region tile drawable, wrapped in a drawable holder whose callback is the hosting view,
 * with a base matrix computed once at construction that stretches the drawable's bounds to fill
 * the given rectangle.
 */
package com.wellavio.android.common.widget.touchtileimageview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import com.wellavio.android.common.widget.touchtileimageview.drawable.DrawableHolder;
import com.wellavio.android.common.widget.touchtileimageview.drawable.RegionTileDrawable;
import com.wellavio.android.common.widget.touchtileimageview.matrix.MatrixBuilder;

class TileDrawableHolder {

    final DrawableHolder<RegionTileDrawable> drawable;
    final Matrix baseMatrix;


    TileDrawableHolder(RegionTileDrawable drawable, View view, RectF rectF) {
        this.drawable = new DrawableHolder<>(drawable);
        this.drawable.setCallback(view);
        baseMatrix = computeBaseMatrix(rectF);
    }

    private Matrix computeBaseMatrix(RectF viewRect) {
        // The rectangle is copied before it reaches the builder, so the builder never receives the
        // caller's own object.
        return MatrixBuilder.createFillMatrix(MatrixBuilder.getDrawableBounds(drawable), new RectF(viewRect));
    }

    void startDecoding() {
        // Decoding is delegated unchanged to the wrapped tile drawable.
        drawable.getWrapped().startDecoding();
    }



}
