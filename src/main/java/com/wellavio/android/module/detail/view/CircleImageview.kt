/*
 * Draws the image view's bitmap clipped to a circle, over a background rectangle and inside a
 * stroked ring. onMeasure fixes the view size and the inner radius, and onDraw then rebuilds a
 * clamped bitmap shader on every frame, so drawing relies on onMeasure having run first. The
 * drawable must be a BitmapDrawable whenever it is non-null, because updateShader casts it.
 */
package com.wellavio.android.module.detail.view

import android.content.Context
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.wellavio.android.common.R

class CircleImageview(context: Context?, attrs: AttributeSet?, defStyle: Int) : ImageView(context, attrs, defStyle) {
    private var imagePaint: Paint? = Paint(Paint.ANTI_ALIAS_FLAG)
    private var borderPaint: Paint? = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private var backgroundPaint: Paint? = Paint()
    private var shader: BitmapShader? = null
    private var shaderMatrix: Matrix? = Matrix()

    private var viewWidth: Int = 0
    private var viewHeight: Int = 0

    private var radius: Float = 0.toFloat()

    private var borderWidth: Float = 0.toFloat()

    var attrs: AttributeSet? = attrs

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    private fun updateShader() {
        val bitmap = (drawable as BitmapDrawable).bitmap
        shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // Scaling compares only the shorter bitmap side with the view width: a 200x300 bitmap in a
        // 100 px wide view gives scale 0.5, so it is drawn at 100x150 from the top-left corner
        // before the circle clips it.
        val bitmapSize = Math.min(bitmap.height, bitmap.width)
        // scale the shorter side of the bitmap to the view width
        val scale = viewWidth * 1.0f / bitmapSize
        shaderMatrix?.setScale(scale, scale)
        shader?.setLocalMatrix(shaderMatrix)
        imagePaint?.shader = shader
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // An ImageView has no children, so findViewById only finds this view when its own id is
        // circle_view; otherwise the size falls back to width and height from the last layout,
        // which are 0 before the first one.
        viewWidth = Math.max(findViewById<SimpleDraweeView>(R.id.circle_view)?.measuredWidth ?: 0, width)
        viewHeight = Math.max(findViewById<SimpleDraweeView>(R.id.circle_view)?.measuredHeight ?: 0, height)
        // min/2 is integer division before the border is subtracted, so a 101x120 view gives 50
        // minus borderWidth.
        radius = (Math.min(viewHeight, viewWidth) / 2 - borderWidth).toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        if (drawable == null) return
        updateShader()
        canvas.drawRect(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat(), backgroundPaint!!)
        // The ring is centred half a border width outside the image circle, so the stroke sits
        // just around the image.
        canvas.drawCircle((viewWidth / 2).toFloat(), (viewHeight / 2).toFloat(), radius + borderWidth / 2, borderPaint!!)
        canvas.drawCircle((viewWidth / 2).toFloat(), (viewHeight / 2).toFloat(), radius, imagePaint!!)
    }

}
