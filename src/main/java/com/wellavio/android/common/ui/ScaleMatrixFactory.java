/*
 * Builds a matrix that scales an image rectangle uniformly so that it covers a container
 * rectangle. It then moves a chosen point of the image, given as fractions of the image's width
 * and height, to the container's centre. scaleX and scaleY reduce the image size used in the cover
 * ratio, so values above 1 zoom further in. The translation is rounded so the image lands on whole
 * pixels.
 */
package com.wellavio.android.common.ui;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.wellavio.android.common.widget.touchtileimageview.transform.RectMatrixProvider;

public class ScaleMatrixFactory implements RectMatrixProvider {

    /**
     * 最终缩放比例
     */
    private float scaleX;
    private float scaleY;
    /**
     * 缩放位置
     */
    private float pivotX;
    private float pivotY;

    public ScaleMatrixFactory(float scaleX, float scaleY, float pivotX, float pivotY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    @Override
    public Matrix computeMatrix(RectF imageSrc, Rect containerRect) {
        Matrix matrix = new Matrix();

        final float dx, dy;
        final float scale;

        final int cw = containerRect.right - containerRect.left;
        final int ch = containerRect.bottom - containerRect.top;

        final float sw = imageSrc.right - imageSrc.left;
        final float sh = imageSrc.bottom - imageSrc.top;

        final float dw = cw;
        final float dh = ch;

        // 取场景中点作为对齐点
        final float px = 0F;
        final float py = 0F;
        final float pcx = (dw + px) / 2F;
        final float pcy = (dh + py) / 2F;

        // Pivot in image coordinates; it stays fixed while scaling, then the translation carries
        // it to the container centre.
        final float dp_x = sw * pivotX;
        final float dp_y = sh * pivotY;

        //计算平移量
        dx = pcx - dp_x + containerRect.left - imageSrc.left;
        dy = pcy - dp_y + containerRect.top - imageSrc.top;

        //计算缩放倍数
        float scale_w = dw / (sw * scaleX);
        float scale_h = dh / (sh * scaleY);
        // Taking the larger ratio makes the image cover both dimensions. Example: a 100x200
        // container and a 50x50 image, both at the origin, with scale factors 1 and pivot 0.5.
        // Then scale_w is 2, scale_h is 4, and scale is 4. The pivot (25, 25) stays fixed, and dx
        // 25, dy 75 move it to the centre (50, 100).
        scale = Math.max(scale_w, scale_h);
        matrix.setScale(scale, scale, dp_x, dp_y);
        //加0.5f的偏移，解决float转int丢失精度问题
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        return matrix;
    }
}
