/*
 * A record button view that draws a filled circle, a rounded square over it and, while recording,
 * a progress arc around the edge. startRecording works only from idle with no morph running. It
 * plays a 250 ms morph of color, corner radius and square size, and alongside it a three-step
 * circle-radius sequence. When the morph ends, the state becomes recording and a linear 0 to 1000
 * animator runs over maxDuration, redrawing the arc and reporting to the caller's listener. reset
 * cancels every animator and restores the idle geometry and color.
 */
package com.wellavio.android.module.publish.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.wellavio.android.module.publish.R
import com.wellavio.android.module.publish.draft.ImageHelper

class CameraRecordButton(context: Context, attrs: AttributeSet) : View(context, attrs) {
    companion object {
        /**
         * Shared by every instance through the companion, and each constructor overwrites it with
         * the resource color, so this hex value holds only until the first button is built.
         */
        var progressColor = Color.parseColor("#4687d7")
    }

    private val colorWhite = Color.parseColor("#ffffff")
    private val colorSemiWhite = Color.parseColor("#80ffffff")
    private val colorTransparent = Color.parseColor("#00ffffff")

    /**
     * Used as the final circle radius of the shape sequence, not as a square size.
     */
    private val squareSize = ImageHelper.dp2px(55.0f)
    private val expandedSize = ImageHelper.dp2px(56.0f)
    /**
     * The morph shrinks the square from expandedSize to this, 56 dp to 36 dp in 250 ms.
     */
    private val shrunkSize = ImageHelper.dp2px(36.0f)
    /**
     * Only used as the end value of the corner-radius animation.
     */
    private val strokeWidth = ImageHelper.dp2px(5.2f)
    // inner progress ring dimension
    private val ringStrokeWidth = ImageHelper.dp2px(3.0f)

    // circle in the center of button
    private var circleRadius = ImageHelper.dp2px(33.0f)


    private var currentSquareSize = expandedSize

    // corner
    private var cornerRadius = 180.0f

    private var currentColor = colorWhite

    private val paint: Paint

    private val morphAnimator = AnimatorSet()

    private val shapeAnimator = AnimatorSet()

    /**
     * Moves idle to started in startRecording, then to recording when the morph ends, and back to
     * idle only through reset.
     */
    private var state = RecordState.idle

    private var viewWidth = 0
    private var viewHeight = 0

    private var progress = 0
    private val progressRect = RectF()
    private var squareRect: RectF? = null



    /**
     * True from the morph's start until its end or a reset; it blocks a second startRecording
     * while set.
     */
    private var animating = false

    private var maxDuration = 0L

    /**
     * The 0 to 1000 range maps to degrees through 360/1000, so 500 draws 180°.
     */
    private var progressAnimator = ValueAnimator.ofInt(0, 1000)

    init {
        setBackgroundResource(0)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.isDither = true
        progressColor = context.resources.getColor(R.color.life_common_green)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        viewWidth = measuredWidth
        viewHeight = measuredHeight
        // The 5 dp inset plus half the ring stroke keeps the whole stroke inside the view.
        val offset = ImageHelper.dp2px(5.0f) + ringStrokeWidth / 2
        // A square of side viewWidth centred on the view; with width 100, height 120 and offset 8
        // it spans 8,18 to 92,102.
        progressRect.set(
                viewWidth / 2 - viewWidth / 2 + offset, viewHeight / 2 - viewWidth / 2 + offset,
                viewWidth / 2 + viewWidth / 2 - offset, viewHeight / 2 + viewWidth / 2 - offset
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // draw circle
        paint.color = currentColor
        paint.style = Paint.Style.FILL
        val r = circleRadius
        canvas.drawCircle((viewWidth / 2).toFloat(), (viewHeight / 2).toFloat(), r, paint)

        // Created once on the first frame and reused afterwards.
        if (null == squareRect) squareRect = RectF()
        // Both axes use viewWidth, so the square is centred only when the view is square; width
        // 100 and size 56 give 22 to 78 on each axis.
        val width = (viewWidth - currentSquareSize) / 2
        squareRect!!.set(width, width, width + currentSquareSize, width + currentSquareSize)

        paint.color = progressColor

        canvas.drawRoundRect(squareRect!!, cornerRadius, cornerRadius, paint)

        // draw progress when recording
        if (RecordState.recording == state) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = ringStrokeWidth

            // Progress 250 gives 90°, drawn clockwise from the top.
            val d = progress * (360 / 1000f)

            paint.color = progressColor
            canvas.drawArc(progressRect, -90f, d, false, paint)
            // The remainder arc is drawn fully transparent, so nothing shows past the progress.
            paint.color = colorTransparent
            canvas.drawArc(progressRect, (-90 + d), 360 - d, false, paint)
        }
    }

    fun reset() {
        state = RecordState.idle
        circleRadius = ImageHelper.dp2px(33.0f)
        currentSquareSize = expandedSize
        cornerRadius = 180.0f

        // The morph's listener goes first: cancelling would end the morph and start the recording
        // ring, and the next startRecording adds a listener of its own. A cut morph is over, too.
        morphAnimator.removeAllListeners()
        morphAnimator.cancel()
        animating = false
        // Cancelling stops updates without jumping to end values, so the idle values set above
        // stay.
        shapeAnimator.cancel()
        progressAnimator.cancel()
        currentColor = colorWhite
        invalidate()
    }

    /**
     * The listener gets the progress animator's events. Its end fires after maxDuration, and a
     * reset also reports cancel then end to it.
     */
    fun startRecording(listener: Animator.AnimatorListener) {
        if (RecordState.idle == state && !animating) {
            // Fades white to semi-white, shrinks the corners from their current value to
            // strokeWidth and shrinks the square from 56 dp to 36 dp.
            playMorphAnimation(colorWhite, colorSemiWhite, cornerRadius, strokeWidth, circleRadius, squareSize, expandedSize, shrunkSize, listener)
            state = RecordState.started
        }
    }

    /**
     * Read only when the progress animator starts, so it must be set before the morph ends.
     */
    fun setMaxDuration(duration: Long) {
        maxDuration = duration
    }

    /**
     * Equal values are skipped to avoid a redundant redraw.
     */
    private fun setProgress(progress: Int) {
        if (this.progress == progress) {
            return
        }
        this.progress = progress
        invalidate()
    }

    private fun playMorphAnimation(fromColor: Int, toColor: Int, fromCorner: Float, toCorner: Float, circleRadius: Float, squareSize: Float, fromSquare: Float, toSquare: Float, listener: Animator.AnimatorListener) {
        animating = true

        morphAnimator.playTogether(
                createColorAnimator(fromColor, toColor),
                createRadiusAnimator(fromCorner, toCorner),
                createSquareAnimator(fromSquare, toSquare)
        )
        // When the morph finishes, control passes to the progress ring.
        morphAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                animating = false
                state = RecordState.recording

                startProgressAnimator(listener)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {

            }
        })
        morphAnimator.start()

        // Runs beside the morph rather than after it, taking 170 + 170 + 70 = 410 ms. The circle
        // therefore keeps changing after the 250 ms morph has switched to recording.
        playShapeSequence()
    }

    private fun createColorAnimator(fromColor: Int, toColor: Int): ValueAnimator {
        val valueAnimator = ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor)
        valueAnimator.duration = 250
        valueAnimator.addUpdateListener {
            // This is the only morph or shape update that invalidates. Radius, square and circle
            // changes show up on these frames or on progress redraws.
            currentColor = it.animatedValue as Int
            invalidate()
        }
        return valueAnimator
    }

    private fun createRadiusAnimator(fromCorner: Float, toCorner: Float): ValueAnimator {
        val valueAnimator = ValueAnimator.ofFloat(fromCorner, toCorner)
        valueAnimator.duration = 250
        valueAnimator.addUpdateListener {
            cornerRadius = it.animatedValue as Float
        }
        return valueAnimator
    }

    private fun playShapeSequence() {
        // Grows the circle from 33 dp to 60 dp, then settles it at 53 dp and finally at 55 dp.
        val expand = ValueAnimator.ofFloat(ImageHelper.dp2px(33.0f), ImageHelper.dp2px(60.0f))
        expand.duration = 170L
        expand.addUpdateListener {
            circleRadius = it.animatedValue as Float
        }

        val reduce = ValueAnimator.ofFloat(ImageHelper.dp2px(60.0f), ImageHelper.dp2px(53.0f))
        reduce.duration = 170L
        reduce.interpolator = DecelerateInterpolator()
        reduce.addUpdateListener {
            circleRadius = it.animatedValue as Float
        }

        val inflate = ValueAnimator.ofFloat(ImageHelper.dp2px(53.0f), squareSize)
        inflate.duration = 70L
        inflate.interpolator = DecelerateInterpolator()
        inflate.addUpdateListener {
            circleRadius = it.animatedValue as Float
        }

        shapeAnimator.playSequentially(expand, reduce, inflate)
        shapeAnimator.start()
    }

    private fun createSquareAnimator(fromSquare: Float, toSquare: Float): ValueAnimator {
        val valueAnimator = ValueAnimator.ofFloat(fromSquare, toSquare)
        valueAnimator.duration = 250
        valueAnimator.addUpdateListener {
            currentSquareSize = it.animatedValue as Float
        }
        return valueAnimator
    }
    private fun startProgressAnimator(listener: Animator.AnimatorListener) {
        with(progressAnimator) {
            // A zero maxDuration makes the ring finish at once.
            duration = maxDuration
            // Listeners from an earlier recording are dropped, so each end is heard once.
            removeAllUpdateListeners()
            removeAllListeners()
            addUpdateListener {
                val i = it.animatedValue as Int
                setProgress(i)
            }
            // The caller's listener hears the ring's start and end, not the morph's.
            addListener(listener)
            interpolator = LinearInterpolator()
            start()
        }
    }
    /**
     * Plain Int constants compared with ==, not an enum.
     */
    interface RecordState {
        companion object {
            val idle = 0
            val started = 1
            val recording = 2
        }
    }
}
