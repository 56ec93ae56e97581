/*
 * Draws a grey stroked chevron that flattens as a pull gesture goes on. A progress value from 0 to
 * 1 sets how far the middle vertex sits off the horizontal centre line, and each progress change
 * invalidates the drawable so that draw rebuilds the path. A positive direction lifts the middle
 * vertex and any other value lowers it.
 */
package com.wellavio.android.module.topic.view.TopicGroup;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.bytedance.common.utility.k;
import com.wellavio.android.common.AppContext;

public final class ChevronDrawable extends Drawable {
    private Paint paint;
    private Path path;
    private float size;
    private float arrowOffset;
    private float progress;
    private final int direction;

    public void draw(Canvas canvas) {

        path.reset();
        path.moveTo(arrowOffset, size / 2);
        // the chevron flattens into a straight line as progress reaches 1
        float maxOffset = (float) Math.tan(Math.toRadians(30)) * (size / 2 - arrowOffset);
        // Progress 0 keeps the full bend and 1 gives a straight line; at 0.5 the 3.46 example
        // drops to about 1.73.
        float offset = maxOffset * (1 - progress);
        if (direction > 0) {
            path.rLineTo(size / 2 - arrowOffset, -offset);
        } else {
            path.rLineTo(size / 2 - arrowOffset, offset);
        }
        path.lineTo(size - arrowOffset, size / 2);

        // The path is rebuilt before this check, so a null canvas only skips the painting.
        if (canvas == null) {
            return;
        }
        canvas.drawPath(path, paint);
    }

    public final void setProgress(float value) {
        // Clamps to the 0..1 range, so -0.2 becomes 0 and 1.7 becomes 1, and the bend never grows
        // past 30 degrees or flips to the other side.
        progress = Math.min(Math.max(0f, value), 1f);
        invalidateSelf();
    }

    public final void setArrowSize(float size) {
        this.size = size;
        // The inset is one sixth of the size at each end, so the chevron spans the middle two
        // thirds; until this is called, size is 0 and every point of the path collapses to the
        // origin.
        arrowOffset = (this.size * 0.16666667f);
    }

    public void setAlpha(int alpha) {

    }

    public void setColorFilter(ColorFilter colorFilter) {

    }

    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    public ChevronDrawable(int direction) {
        this.direction = direction;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        // The stroke style with round caps and joins draws the path as two rounded lines and not
        // as a filled shape.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.parseColor("#a7a8a8"));
        paint.setStrokeWidth(k.b(AppContext.getContext(), 1));
    }
}
