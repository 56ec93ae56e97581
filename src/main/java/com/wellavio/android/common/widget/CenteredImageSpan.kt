/*
 * Draws an ImageSpan's drawable centered vertically on the text line. It translates the canvas
 * using the paint's font metrics and the drawable's bounds, then restores the canvas. When the
 * metrics are missing, the drawable is drawn with no translation.
 */
package com.wellavio.android.common.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

class CenteredImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        if (canvas != null) {
            canvas.save()
            val ascent = paint?.fontMetricsInt?.ascent
            val descent = paint?.fontMetricsInt?.descent
            if (ascent != null && descent != null) {
                // Center the drawable vertically on the text line
                val transY = (descent + y + y + ascent) / 2f - drawable.bounds.bottom / 2f
                canvas.translate(x, transY)
            }
            drawable.draw(canvas)
            canvas.restore()
        }
    }
}
