/*
 * Draws one rectangle the size of the image rect, anchored at 0,0, so the caller's matrix has to
 * move it into place. The intrinsic size rounds that rectangle, so a 100.4 by 50.6 rect reports
 * 100 by 51.
 */
package com.wellavio.android.common.widget.touchtileimageview.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * A plain colour filling the image rect, shown until the image arrives.
 */
public class PlaceholderDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect;

    public PlaceholderDrawable(int color, RectF imageRect) {
        paint.setColor(color);
        // Only the width and height of imageRect are kept. Its left and top offset is dropped.
        rect = new RectF(0, 0, imageRect.width(), imageRect.height());
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRect(rect, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        // The paint changes without new bounds, so the drawable asks its callback for a redraw
        // itself.
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The result is always TRANSLUCENT, whatever the colour or alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return Math.round(rect.width());
    }

    @Override
    public int getIntrinsicHeight() {
        return Math.round(rect.height());
    }
}
