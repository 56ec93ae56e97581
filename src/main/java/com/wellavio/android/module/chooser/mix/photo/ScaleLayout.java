/*
 * A RelativeLayout whose height follows its width: when scale is positive, onMeasure replaces the
 * height spec with width times scale plus offsetY. The scale comes from XML attributes, read only
 * by the two-argument constructor, or from setWidthAndHeightScale.
 */
package com.wellavio.android.module.chooser.mix.photo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.wellavio.android.module.choose.R;

public class ScaleLayout extends RelativeLayout {

    public float scale;
    private float offsetY;

    public ScaleLayout(Context context) {
        super(context);
    }

    public ScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.ScaleLayout);
        // -1 marks an absent scale attribute; only then is the ratio derived as scaleProvideY over
        // scaleProvideX, for example 9 over 16 gives 0.5625, and only then is offsetY read. A zero
        // or negative size leaves scale at -1, so measuring falls back to the normal path.
        scale = a.getFloat(R.styleable.ScaleLayout_scale, -1);
        if (scale == -1) {
            float x = a.getFloat(R.styleable.ScaleLayout_scaleProvideX, -1);
            float y = a.getFloat(R.styleable.ScaleLayout_scaleProvideY, -1);
            offsetY = a.getDimensionPixelOffset(R.styleable.ScaleLayout_offsetY, 0);
            if (x > 0 && y > 0) {
                scale = y / x;
            }
        }
        a.recycle();
    }

    public ScaleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScaleLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (scale > 0) {
            // A width of 1080 with scale 0.5625 and offsetY 20 gives 607.5 + 20 = 627.5, truncated
            // to 627; the new height spec reuses the width spec's mode.
            int measuredHeight = (int) (MeasureSpec.getSize(widthMeasureSpec) * scale + offsetY);
            int hSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.getMode(widthMeasureSpec));
            super.onMeasure(widthMeasureSpec, hSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Takes effect the next time onMeasure runs.
     */
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
        invalidate();
    }

    public void setWidthAndHeightScale(float widthAndHeightScale) {
        this.scale = widthAndHeightScale;
        invalidate();
    }
}
