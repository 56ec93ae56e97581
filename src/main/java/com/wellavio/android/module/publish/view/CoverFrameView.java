/*
 * Draws a rounded-rectangle outline that serves as the selection frame over the cover thumbnails;
 * its size is set from outside through setFrameSize. onMeasure always reports the stored frame
 * width and height, regardless of the parent's constraints. The stroke is inset by half its width
 * so it stays inside those bounds.
 */
package com.wellavio.android.module.publish.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.bytedance.common.utility.k;

public class CoverFrameView extends View {

	private RectF rect;
	private Paint paint;
	private float strokeWidth;
	private int frameWidth;
	private int frameHeight;
	private final static int DEFAULT_COLOR = Color.parseColor("#4687d7");

	public CoverFrameView(Context context) {
		this(context, 0, 0);
	}

	public CoverFrameView(Context context, int frameWidth, int frameHeight) {
		super(context);
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(DEFAULT_COLOR);
		// This value sets the inset in setFrameSize and the corner radius in onDraw.
		// setStrokeWidth changes only the paint, not this field.
		strokeWidth = dpToPx(2);
		paint.setStrokeWidth(strokeWidth);
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void setStrokeWidth(int width) {
		paint.setStrokeWidth(width);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(frameWidth, frameHeight);
	}

	public void setFrameSize(int width, int height) {
		this.frameWidth = width;
		this.frameHeight = height;
		// For example, with a 4 px stroke and a size of 154, the rect spans 2 to 152 on both axes,
		// so the stroke's outer edge meets the view's bounds.
		rect = new RectF(strokeWidth / 2, strokeWidth/ 2, width - strokeWidth/ 2, height - strokeWidth/ 2);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRoundRect(rect, strokeWidth, strokeWidth, paint);
	}

	private float dpToPx(int value) {
		return k.b(getContext(), value);
	}
}
