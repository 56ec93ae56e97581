/*
 * Draws a horizontal page indicator: count marks are spaced by padding and centered in the view.
 * The mark at currentPosition is drawn with a bitmap and every other mark is a filled square of
 * dotSize. setCountAndPosition changes the layout, while setCurrentPosition only redraws. With
 * wrap_content, onMeasure sizes the view from the bitmap and the count.
 */
package com.wellavio.android.gallery.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.common.utility.k;
import com.wellavio.android.common.AppContext;
import com.wellavio.android.gallery.R;

public class DotIndicatorView extends View {
    /**
     * Static, so it is computed once when the class loads from the application context and is
     * shared by every instance.
     */
    private static float dotSize = k.b(AppContext.getContext(), 5.0f);
    private int count = 0;
    private int padding = 0;
    private int currentPosition = 0;
    private Bitmap indicatorBitmap = null;
    private Rect indicatorRect = null;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    private Paint paint = new Paint(1);

    public DotIndicatorView(Context context) {
        this(context, (AttributeSet)null);
    }

    public DotIndicatorView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DotIndicatorView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.paint.setColor(Color.parseColor("#ccffffff"));
        // Decoded once per view; its size drives both measuring and drawing of the current mark.
        this.indicatorBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.indicator_rectangle);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.DotIndicatorView);
        this.padding = typedArray.getDimensionPixelSize(R.styleable.DotIndicatorView_dotPadding, (int) k.b(context, 8.0F));
        typedArray.recycle();
    }

    /**
     * A new count asks for a new measure, since a wrap_content width follows the count.
     */
    public void setCountAndPosition(int count, int position) {
        this.count = count;
        this.currentPosition = position;
        this.requestLayout();
        this.invalidate();
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
        this.invalidate();
    }

    public int getCurrentPosition() {
        return this.currentPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        int width;
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // The constant equals MeasureSpec.AT_MOST, the mode a wrap_content size usually produces.
        if(heightMode == -2147483648) {
            height = this.indicatorBitmap.getHeight() + 1;
        } else {
            height = heightSize;
        }

        if(widthMode == -2147483648) {
            // Each slot is sized by the bitmap's height. With 3 marks, a 10px bitmap and padding
            // 8, the width is 3*10 + 2*8 = 46.
            width = this.indicatorBitmap.getHeight() * this.count + (this.count - 1) * this.padding;
        } else {
            width = widthSize;
        }

        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(this.count <= 0) {
            return;
        }
        float dotTotalWidth = dotSize * (float)this.count + (float)(this.padding * (this.count - 1));
        // Centers the row. For example, a measured width of 100 and a row 40 wide start at x = 30.
        float dotStartX = ((float)this.getMeasuredWidth() - dotTotalWidth) / 2.0F;
        // Integer division, so an odd height centers half a pixel high.
        float bottom = (float)(this.getMeasuredHeight() / 2);
        float dotCenterX = dotStartX + dotSize / 2.0F;
        for(int i = 0; i < this.count; ++i) {
            float currentDotCenterX = dotCenterX + (float)i * (dotSize + (float)this.padding);
            // A position outside 0..count-1 matches no index, so every mark is drawn as a square.
            if(i == this.getCurrentPosition()) {
                canvas.drawBitmap(this.indicatorBitmap, currentDotCenterX - (float)(this.indicatorBitmap.getWidth() / 2), bottom - (float)(this.indicatorBitmap.getHeight() / 2), this.paint);
            } else {
                canvas.drawRect(currentDotCenterX - dotSize / 2.0F, bottom - dotSize / 2.0F, currentDotCenterX + dotSize / 2.0F, bottom + dotSize / 2.0F, this.paint);
            }
        }
    }
}
