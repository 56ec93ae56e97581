package com.wellavio.android.common.widget.touchtileimageview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.wellavio.android.common.widget.touchtileimageview.drawable.DrawableHolder;
import com.wellavio.android.common.widget.touchtileimageview.matrix.MatrixBuilder;

/**
 * Pairs a decoded image (or thumbnail) drawable with the matrix that places it in the image rect.
 * A drawable of the image's own shape fills the rect; a thumbnail of another shape is fitted
 * inside it, centred or along the top, as the position type says.
 */
class ImageDrawableHolder {

    final DrawableHolder<Drawable> drawable;
    final Matrix baseMatrix;

    ImageDrawableHolder(Drawable image, View view, RectF imageRect, ThumbnailRelativePositionType positionType) {
        this.drawable = new DrawableHolder<>(image);
        // The view is the holder's callback, so animated drawables redraw it.
        this.drawable.setCallback(view);
        if (image.getIntrinsicWidth() <= 0 || image.getIntrinsicHeight() <= 0) {
            // No intrinsic size (e.g. a colour): it simply covers the image rect.
            this.drawable.setBounds(0, 0, Math.round(imageRect.width()), Math.round(imageRect.height()));
            this.baseMatrix = new Matrix();
            this.baseMatrix.setTranslate(imageRect.left, imageRect.top);
        } else {
            this.baseMatrix = computeBaseMatrix(positionType, new RectF(imageRect));
        }
    }

    private Matrix computeBaseMatrix(ThumbnailRelativePositionType positionType, RectF viewRect) {
        RectF bounds = MatrixBuilder.getDrawableBounds(drawable);
        if (positionType == ThumbnailRelativePositionType.CENTER) {
            return MatrixBuilder.createFitMatrix(bounds, viewRect);
        }
        if (positionType == ThumbnailRelativePositionType.TOP) {
            Matrix matrix = MatrixBuilder.createFitMatrix(bounds, viewRect);
            RectF mapped = new RectF();
            matrix.mapRect(mapped, bounds);
            matrix.postTranslate(0, viewRect.top - mapped.top);
            return matrix;
        }
        return MatrixBuilder.createFillMatrix(bounds, viewRect);
    }
}
