/*
 * A TextView that scales its compound drawables down to fit a maximum width and/or height taken
 * from XML attributes, keeping each drawable's aspect ratio. Every constructor reads the limits
 * and resizes the drawables already set from XML. setDrawablesWithSize applies the same scaling to
 * new drawables and then sets them. When neither limit is positive, nothing is changed, and the
 * drawables passed to setDrawablesWithSize are not set either.
 */
package com.wellavio.android.common.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.TextView
import com.wellavio.android.common.R

class CustomDrawableSizeTextView : TextView {

    /**
     * Limits in pixels; the value is -1 when the attribute is absent, and only positive values
     * take effect.
     */
    private var drawableWidth = 0
    private var drawableHeight = 0

    constructor(context: Context?) : super(context) {
        initAttributes(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initAttributes(context, attrs)
    }

    /**
     * recycle runs in finally, so the TypedArray is released even if reading a dimension throws.
     */
    private fun initAttributes(context: Context?, attrs: AttributeSet?) {
        val attributes = context?.obtainStyledAttributes(attrs, R.styleable.CustomDrawableSizeTextView)
        attributes
            ?.let {
                try {
                    drawableWidth = it.getDimensionPixelSize(R.styleable.CustomDrawableSizeTextView_drawableWidth, -1)
                    drawableHeight = it.getDimensionPixelSize(R.styleable.CustomDrawableSizeTextView_drawableHeight, -1)
                }finally {
                    it.recycle()
                }
                //init
                val drawables = compoundDrawables
                resizeDrawables(drawables)
            }
    }

    fun setDrawablesWithSize(
            left: Drawable?,
            top: Drawable?,
            right: Drawable?,
            bottom: Drawable?) {
        arrayOf(left, top, right, bottom)
                .let {
                    resizeDrawables(it)
                }
    }

    /**
     * The width cap is applied first and then the height cap, each recomputing the other side from
     * the height/width ratio. For example, a 100x50 drawable with limits of 40 wide and 10 high
     * becomes 40x20 after the width step and 20x10 after the height step. Drawables already inside
     * the limits keep their intrinsic size.
     */
    private fun resizeDrawables(originDrawables: Array<Drawable?>) {
        //重新计算
        if (drawableWidth > 0 || drawableHeight > 0) {
            for (drawable in originDrawables) {
                drawable
                        ?.let {
                            //getIntrinsicWidth() 可能是9 -1 或者其他
                            val bounds = Rect(0, 0, it.intrinsicWidth, it.intrinsicHeight)

                            val boundsRatio = bounds.height().toFloat() / bounds.width()
                            var boundsWidth = bounds.width().toFloat()
                            var boundHeight = bounds.height().toFloat()

                            if (drawableWidth > 0 && boundsWidth > drawableWidth) {
                                boundsWidth = drawableWidth.toFloat()
                                boundHeight = boundsWidth * boundsRatio
                            }

                            if (drawableHeight > 0 && boundHeight > drawableHeight) {
                                boundHeight = drawableHeight.toFloat()
                                boundsWidth = boundHeight / boundsRatio
                            }

                            bounds.right = bounds.left + Math.round(boundsWidth)
                            bounds.bottom = bounds.top + Math.round(boundHeight)

                            // Bounds are set on the drawable instance itself, so the same instance
                            // used elsewhere also changes size.
                            it.bounds = bounds
                        }
            }


            // setCompoundDrawables uses the bounds just set rather than the intrinsic ones, and it
            // runs only when a limit is positive.
            setCompoundDrawables(originDrawables[0],
                    originDrawables[1],
                    originDrawables[2],
                    originDrawables[3])
        }
    }
}
