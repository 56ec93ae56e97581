/*
 * A horizontal progress bar painted directly on the canvas: the whole area in the background
 * color, then a left-anchored rectangle in the progress color whose width is the progress out of
 * 10000. Colors come from setColor and the size from onLayout.
 */
package com.wellavio.android.module.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GifClipView extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mProgressColor;
    private int mBgColor;

    private int mProgress;

    private int mWidth;
    private int mHeight;

    public GifClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int progressColor, int bgColor) {
        mProgressColor = progressColor;
        mBgColor = bgColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            return;
        }
        mPaint.setColor(mBgColor);
        canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
        mPaint.setColor(mProgressColor);
        // Progress 2500 on a 400 px width fills 100 px; before the first layout width and height
        // are zero, so nothing shows.
        canvas.drawRect(0, 0, mWidth * 1.0f * mProgress / 10000, mHeight, mPaint);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        // Clamped to 0..10000, so -5 becomes 0 and 12000 becomes 10000; invalidate then schedules
        // a redraw.
        mProgress = Math.max(Math.min(10000, progress), 0);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = right - left;
        mHeight = bottom - top;
    }
}
